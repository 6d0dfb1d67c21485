package com.zalvivan.internetshop.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Volley JSON array request that hands the response headers to the listener along with the parsed
 * array.
 */
public class JsonArrayHeaderReturnRequest extends JsonArrayRequest {

    /**
     * The same listener is passed to super. It is kept here to call its header-aware form, which
     * super does not know about.
     */
    private HeaderReturnListener<JSONArray> customListener;
    /**
     * Set in parseNetworkResponse and read in deliverResponse. Stays null until a response has
     * been parsed.
     */
    private Map<String, String> customHeaders;

    /**
     * Creates a new request.
     *
     * @param method        the HTTP method to use
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A request body string to send with the request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public JsonArrayHeaderReturnRequest(int method, String url, String jsonRequest, HeaderReturnListener<JSONArray> listener, Response.ErrorListener errorListener) {
        // Every constructor stores the listener after calling super. deliverResponse depends on
        // it, so a new constructor must do the same.
        super(method, url, jsonRequest, listener, errorListener);
        customListener = listener;
    }

    /**
     * Make a GET request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public JsonArrayHeaderReturnRequest(String url, HeaderReturnListener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        customListener = listener;
    }

    /**
     * Creates a new request.
     *
     * @param method        the HTTP method to use
     * @param url           URL to fetch the JSON at
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public JsonArrayHeaderReturnRequest(int method, String url, HeaderReturnListener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        customListener = listener;
    }

    /**
     * Creates a new request.
     *
     * @param method        the HTTP method to use
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link JSONArray} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public JsonArrayHeaderReturnRequest(int method, String url, JSONArray jsonRequest, HeaderReturnListener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        customListener = listener;
    }

    /**
     * Creates a new request.
     *
     * @param method        the HTTP method to use
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link org.json.JSONObject} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public JsonArrayHeaderReturnRequest(int method, String url, JSONObject jsonRequest, HeaderReturnListener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        customListener = listener;
    }

    /**
     * Creates a new request.
     *
     * @param url           URL of the request to make
     * @param jsonRequest   A {@link JSONArray} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public JsonArrayHeaderReturnRequest(String url, JSONArray jsonRequest, HeaderReturnListener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        customListener = listener;
    }

    /**
     * Creates a new request.
     *
     * @param url           URL of the request to make
     * @param jsonRequest   A {@link org.json.JSONObject} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public JsonArrayHeaderReturnRequest(String url, JSONObject jsonRequest, HeaderReturnListener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        customListener = listener;
    }

    /**
     * Runs on a Volley worker thread before delivery. The headers are saved here because
     * deliverResponse receives only the parsed array.
     */
    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        customHeaders = response.headers;
        return super.parseNetworkResponse(response);
    }

    /**
     * Volley calls this on the main thread only after a successful parse, so customHeaders is
     * already set.
     */
    @Override
    protected void deliverResponse(JSONArray response) {
        // super calls the listener's one-argument onResponse, which is a no-op; the real delivery
        // is the next line.
        super.deliverResponse(response);
        customListener.onResponse(response, customHeaders);
    }
}
