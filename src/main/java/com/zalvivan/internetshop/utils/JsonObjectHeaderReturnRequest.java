package com.zalvivan.internetshop.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import org.json.JSONObject;

/**
 * Volley JSON object request that hands the response headers to the listener along with the parsed
 * object.
 */
public class JsonObjectHeaderReturnRequest extends JsonObjectRequest {

    /**
     * The same listener is passed to super and kept here for its header-aware form.
     */
    private HeaderReturnListener<JSONObject> customListener;
    /**
     * Written on the worker thread during parsing and read on delivery; null until a response is
     * parsed.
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
    public JsonObjectHeaderReturnRequest(int method, String url, String jsonRequest, HeaderReturnListener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        // Every constructor must store the listener, or deliverResponse would call a null
        // listener.
        customListener = listener;
    }

    /**
     * Make a GET request and return a parsed object from JSON.
     *
     * @param url URL of the request to make
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public JsonObjectHeaderReturnRequest(String url, HeaderReturnListener<JSONObject> listener, Response.ErrorListener errorListener) {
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
    public JsonObjectHeaderReturnRequest(int method, String url, HeaderReturnListener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        customListener = listener;
    }

    /**
     * Creates a new request.
     *
     * @param method        the HTTP method to use
     * @param url           URL to fetch the JSON at
     * @param jsonRequest   A {@link JSONObject} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public JsonObjectHeaderReturnRequest(int method, String url, JSONObject jsonRequest, HeaderReturnListener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        customListener = listener;
    }

    /**
     * Creates a new request.
     *
     * @param url           URL of the request to make
     * @param jsonRequest   A {@link JSONObject} to post with the request. Null is allowed and
     *                      indicates no parameters will be posted along with request.
     * @param listener      Listener to receive the JSON response
     * @param errorListener Error listener, or null to ignore errors.
     */
    public JsonObjectHeaderReturnRequest(String url, JSONObject jsonRequest, HeaderReturnListener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        customListener = listener;
    }

    /**
     * Captures the headers before parsing, because deliverResponse receives only the body.
     */
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        customHeaders = response.headers;
        return super.parseNetworkResponse(response);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        // The one-argument callback run by super is a no-op; the two-argument call carries the
        // result.
        super.deliverResponse(response);
        customListener.onResponse(response, customHeaders);
    }
}
