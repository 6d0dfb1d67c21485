/*
 * Builds and sends the shop's HTTP requests through a Volley request queue, parses the JSON
 * answers into entity objects with ParseUtils, and hands the results to a VolleyCallback together
 * with the response headers. The GET helpers sendRequest and sendRequestForArray and the POST
 * helper postRequest share one pattern. Each adds the session cookie and selected city from Prefs
 * when its headers are built, may save the raw JSON to a file, and on a "need_auth" error goes
 * through isUnauthorizedRequest, which logs in again through makeAuthRequest and then resends the
 * same request. The receive methods and placeOrder only assemble URLs and bodies for those
 * helpers. loadImageFromUrl is a blocking download into a file cache, so it must run off the main
 * thread.
 */
package com.zalvivan.internetshop.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.android.volley.AuthFailureError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.banner.BannerConfigItem;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.entities.City;
import com.zalvivan.internetshop.entities.CustomDetailsItem;
import com.zalvivan.internetshop.entities.Order;
import com.zalvivan.internetshop.entities.RegisterResponse;
import com.zalvivan.internetshop.loaders.ImageCacheLoader;
import com.zalvivan.internetshop.loaders.VolleyLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestAPI {

    /**
     * Names of the paging headers that a caller can look up in the header map handed to
     * VolleyCallback.success.
     */
    public static final String PAGINATION_CURRENT_PAGE = "X_pagination_current_page";
    public static final String PAGINATION_PAGE_COUNT = "X_pagination_page_count";
    public static final String PAGINATION_PER_PAGE = "X_pagination_per_page";
    public static final String PAGINATION_TOTAL_COUNT = "X_pagination_total_count";

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private RestAPI() {
    }

    /**
     * Sends a GET for a JSON array, parses every element into clazz and gives the list to the
     * callback. The returned request is only the first attempt, because a re-login retry builds
     * and queues a new Request object.
     */
    public static <T> JsonArrayHeaderReturnRequest sendRequestForArray(RequestQueue queue, final String url,
                                                                       final VolleyCallback<List<T>> volleyCallback,
                                                                       final Class<? extends T> clazz, final File file, final Context context) {

        JsonArrayHeaderReturnRequest jsonObjectRequest = new JsonArrayHeaderReturnRequest(Request.Method.GET, url,
                new HeaderReturnListener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response,
                                           Map<String, String> header) {
                        L.e(url + "\n" + response.toString());
                        List<T> list = ParseUtils.parseJSONArray(response, clazz);
                        // The raw response text, not the parsed list, goes to the file when one is
                        // given, so whatever reads that file must parse it again.
                        if (file != null) {
                            Utils.saveStringToFile(file, response.toString());
                        }
                        if (volleyCallback != null) {
                            volleyCallback.success(header, list);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e("sendRequestForArray " + url + "  error: " + error.getMessage());
                // When isUnauthorizedRequest returns true it has taken over the outcome: the
                // callback is told later by the retry or by the failed login, so error must not
                // also be reported here.
                if (!isUnauthorizedRequest(context, error, new Runnable() {
                    @Override
                    public void run() {
                        sendRequestForArray(queue, url, volleyCallback, clazz, file, context);
                    }
                }, volleyCallback)) {
                    if (volleyCallback != null) {
                        volleyCallback.error(error);
                    }
                }
            }
        }) {
            // Headers are built each time Volley asks for them, so a cookie saved by a re-login is
            // picked up by the retried request.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                addHeaders(context, params);
                return params;
            }
        };

        queue.add(jsonObjectRequest);
        return jsonObjectRequest;
    }

    /**
     * Same array GET, with no file saved.
     */
    public static <T> JsonArrayHeaderReturnRequest sendRequestForArray(RequestQueue queue, final String url,
                                                                       final VolleyCallback<List<T>> volleyCallback,
                                                                       final Class<? extends T> clazz, final Context context) {
        return sendRequestForArray(queue, url, volleyCallback, clazz, null, context);
    }

    /**
     * Same object GET, with no file saved.
     */
    public static <T> JsonObjectHeaderReturnRequest sendRequest(RequestQueue queue, final String url,
                                                                final VolleyCallback<T> volleyCallback, final Class<T> clazz, final Context context) {
        return sendRequest(queue, url, volleyCallback, clazz, null, context);
    }

    /**
     * Sends a GET for a single JSON object and parses it into clazz. The file, if given, is
     * written only after the parse succeeds, so a response that fails to parse never replaces a
     * saved copy.
     */
    public static <T> JsonObjectHeaderReturnRequest sendRequest(RequestQueue queue, final String url,
                                                                final VolleyCallback<T> volleyCallback, final Class<T> clazz,
                                                                final File file, final Context context) {
        final JsonObjectHeaderReturnRequest jsonObjectRequest = new JsonObjectHeaderReturnRequest(Request.Method.GET, url,
                new HeaderReturnListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, Map<String, String> header) {
                        T t = null;
                        try {
                            t = ParseUtils.parseJSON(response, clazz);
                            if (file != null) {
                                Utils.saveStringToFile(file, response.toString());
                            }
                        } catch (IllegalAccessException | InstantiationException | JSONException e) {
                            L.e(e);
                            // A response that does not parse is reported as an error, not as success.
                            if (volleyCallback != null) {
                                volleyCallback.error(new ParseError(e));
                            }
                            return;
                        }
                        if (volleyCallback != null) {
                            volleyCallback.success(header, t);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e("sendRequest " + url + "  error: " + error.getMessage());
                if (!isUnauthorizedRequest(context, error, new Runnable() {
                    @Override
                    public void run() {
                        sendRequest(queue, url, volleyCallback, clazz, file, context);
                    }
                }, volleyCallback)) {
                    if (volleyCallback != null) {
                        volleyCallback.error(error);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                addHeaders(context, params);
                return params;
            }
        };

        queue.add(jsonObjectRequest);
        return jsonObjectRequest;
    }

    /**
     * Adds the session cookie only for a logged-in user, and the city header only when a city was
     * chosen. The -1 default means no city is stored, so with neither set the map stays empty.
     */
    private static void addHeaders(Context context, Map<String, String> params) {
        if (Prefs.isAuthorized(context)) {
            params.put("Cookie", Prefs.getString(context, context.getString(R.string.key_cookie)));
        }
        int selectedCityId = Prefs.getInt(context, context.getString(R.string.key_selected_city_id), -1);
        if (selectedCityId != -1) {
            params.put("X-CITY-NUMBER", String.valueOf(selectedCityId));
        }
    }

    /**
     * Builds a form body that lists each cart product and its count in matching order, appends the
     * customer fields that are not empty, and POSTs it. The cart must hold at least one product,
     * because the trailing "&" is cut with substring, and an empty string would call substring(0,
     * -1).
     */
    public static JsonObjectHeaderReturnRequest placeOrder(Context context, VolleyCallback<Order> volleyCallback, final Order info) {
        String body;
        String ids = "";
        String counts = "";
        for (int i = 0; i < info.cart.getSize(); i++) {
            CatalogProduct product = info.cart.getProduct(i);
            ids += ("objid[]=" + product.id + "&");
            counts += ("count[]=" + product.getBasketCount() + "&");
            // A related product is sent as its own entry, with the same basket count as the
            // product it belongs to.
            if (product.relatedProduct != null) {
                ids += ("objid[]=" + (product.relatedProduct.id) + "&");
                counts += ("count[]=" + product.getBasketCount() + "&");
            }
        }
        // Example: product 5 with count 2 and related product 7 give ids "objid[]=5&objid[]=7" and
        // counts "count[]=2&count[]=2" once the last "&" is dropped, so the body becomes
        // "objid[]=5&objid[]=7&count[]=2&count[]=2".
        ids = ids.substring(0, ids.length() - 1);
        counts = counts.substring(0, counts.length() - 1);
        body = ids + "&" + counts;

        // User-typed text is URL-encoded because it goes straight into the form body, while the
        // numeric fields below are appended as they are.
        if (TextUtils.isNotEmpty(info.person)) {
            body += ("&user[person]=" + encode(info.person));
        }

        if (TextUtils.isNotEmpty(info.phone)) {
            body += ("&user[phone]=" + encode(info.phone));
        }
        if (TextUtils.isNotEmpty(info.mail)) {
            body += ("&user[mail]=" + encode(info.mail));
        }

        if (TextUtils.isNotEmpty(info.address)) {
            body += ("&user[address]=" + encode(info.address));
        }
        if (TextUtils.isNotEmpty(info.date)) {
            body += ("&user[date_delivery]=" + encode(info.date));
        }

        if (TextUtils.isNotEmpty(info.time)) {
            body += ("&user[time_delivery]=" + encode(info.time));
        }

        if (TextUtils.isNotEmpty(info.comment)) {
            body += ("&user[text]=" + encode(info.comment));
        }

        // The delivery and payment fields are always sent, even when every user field above was
        // empty.
        body += ("&user[tp_deliv]=" + info.deliveryTypeId);
        body += ("&user[tp_pay]=8");

        String url = assembleUrl(context, context.getString(R.string.post_orders));
        return postRequest(url, volleyCallback, Order.class, body, context);

    }

    /**
     * Sends a POST with a form-encoded body on the shared queue from VolleyLoader. The body is
     * sent as given, so callers must encode values themselves, as placeOrder and getAuthBody do.
     * Unlike the GET helpers, nothing is saved to a file.
     */
    public static <T> JsonObjectHeaderReturnRequest postRequest(final String url, final VolleyCallback<T> volleyCallback, final Class<T> clazz,
                                                                final String body, final Context context) {
        RequestQueue queue = VolleyLoader.getInstance(context).getRequestQueue();
        final JsonObjectHeaderReturnRequest jsonRequest = new JsonObjectHeaderReturnRequest(Request.Method.POST, url, body,
                new HeaderReturnListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, Map<String, String> header) {
                        L.e("POST SUCCESS: " + url);
                        // A null callback skips parsing altogether. A parse failure becomes a
                        // ParseError rather than a success with null.
                        if (volleyCallback != null) {
                            T t = null;

                            try {
                                t = ParseUtils.parseJSON(response, clazz);
                            } catch (Exception e) {
                                L.e(e);
                                volleyCallback.error(new ParseError(e));
                                return;
                            }
                            volleyCallback.success(header, t);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                L.e("POST ERROR: " + url + " " + error.getMessage());
                if (!isUnauthorizedRequest(context, error, new Runnable() {
                    @Override
                    public void run() {
                        postRequest(url, volleyCallback, clazz, body, context);
                    }
                }, volleyCallback)) {
                    if (volleyCallback != null) {
                        volleyCallback.error(error);
                    }
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                L.e("getHeaders");
                Map<String, String> params = new HashMap<>();
                // Declares the body as form-encoded UTF-8, which matches how placeOrder, encode
                // and getAuthBody build it.
                params.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                addHeaders(context, params);
                return params;
            }
        };
        queue.add(jsonRequest);
        return jsonRequest;
    }

    // When the server reports "need_auth" for a logged-in user, log in again with the
    // saved credentials and retry the original request.
    private static <T> boolean isUnauthorizedRequest(final Context context, final VolleyError error, final Runnable runnable, final VolleyCallback<T> volleyCallback) {
        // All three checks must hold: the user is logged in, Volley failed to parse the body as
        // JSON, and the error message contains the quoted "need_auth" token. Any other error
        // returns false and is reported by the caller.
        if (Prefs.isAuthorized(context)
                && (error.getCause() instanceof JSONException)
                && error.getMessage() != null && error.getMessage().contains("\"need_auth\"")) {
            // The saved email and password are reused. The login runs asynchronously, so true is
            // returned at once while the outcome arrives later through the runnable or the
            // callback.
            makeAuthRequest(context, Prefs.getString(context, context.getString(R.string.key_authorized_email)),
                    Prefs.getString(context, context.getString(R.string.key_authorized_pass)), new VolleyCallback<RegisterResponse>() {
                        @Override
                        public void success(Map<String, String> headers, RegisterResponse entity) {
                            if (entity.isSuccess()) {
                                // The runnable resends the original request as a new Request
                                // object, whose headers are rebuilt from the cookie that
                                // makeAuthRequest has just saved.
                                runnable.run();
                            } else if (volleyCallback != null) {
                                // The login was refused: the original request fails with its own error.
                                volleyCallback.error(error);
                            }
                        }

                        @Override
                        public void error(VolleyError error) {
                            volleyCallback.error(error);
                        }
                    });
            return true;
        }
        return false;

    }

    /**
     * URL-encodes a form value as UTF-8, so "a b&c" becomes "a+b%26c".
     */
    private static String encode(String string) {
        try {
            return URLEncoder.encode(string, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            L.e(e.getMessage());
            string = string.replace("\\s+", "");
        }
        return string;
    }

    /**
     * Fetches the color config and only stores its raw JSON in the app files directory. success
     * always receives null as the entity, so the caller reads the saved file instead. This request
     * sends no cookie or city header and makes no re-login attempt, and volleyCallback must not be
     * null.
     */
    public static void receiveColorConfig(final Context context, final VolleyCallback<ColorConfig> volleyCallback) {
        RequestQueue queue = VolleyLoader.getInstance(context).getRequestQueue();
        final JsonObjectHeaderReturnRequest jsonObjectRequest = new JsonObjectHeaderReturnRequest(assembleUrl(context,
                context.getString(R.string.remote_color_config)),
                new HeaderReturnListener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response, Map<String, String> header) {
                        L.e(response.toString());
                        Utils.saveStringToFile(new File(context.getFilesDir(), context.getString(R.string.color_config)), response.toString());
                        volleyCallback.success(header, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                volleyCallback.error(error);
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Fetches the city list without caching it to a file.
     */
    public static void receiveCities(Context context, VolleyCallback<List<City>> volleyCallback) {
        RequestQueue queue = VolleyLoader.getInstance(context).getRequestQueue();
        sendRequestForArray(queue, assembleUrl(context, context.getString(R.string.get_cities)), volleyCallback, City.class, context);
    }

    /**
     * Fetches the app config and keeps its raw JSON in the config file in the app files directory.
     */
    public static void receiveConfig(Context context, VolleyCallback<Config> volleyCallback) {
        RequestQueue queue = VolleyLoader.getInstance(context).getRequestQueue();
        sendRequest(queue, assembleUrl(context, context.getString(R.string.remote_config)),
                volleyCallback, Config.class, new File(context.getFilesDir(), context.getString(R.string.config)), context);
    }

    /**
     * Fetches the main banner items without caching them to a file.
     */
    public static void receiveMainBanner(Context context, VolleyCallback<List<BannerConfigItem>> volleyCallback) {
        RequestQueue queue = VolleyLoader.getInstance(context).getRequestQueue();
        sendRequestForArray(queue, assembleUrl(context, context.getString(R.string.remote_banner)), volleyCallback, BannerConfigItem.class, context);
    }


    /**
     * The path comes from formatting get_section_items with the side menu section index from
     * Config, then takes the same protocol and domain prefix as assembleUrl. The raw list is saved
     * to the section items file.
     */
    public static void receiveMenuItemList(RequestQueue queue, Context context, VolleyCallback<List<CustomDetailsItem>> volleyCallback) {
        String url = context.getString(R.string.protocol_http) + getDomain(context) +
                String.format(context.getString(R.string.get_section_items), Config.getInstance(context).getSideMenuSectionIndex());
        sendRequestForArray(queue, url, volleyCallback, CustomDetailsItem.class,
                new File(context.getFilesDir(), context.getString(R.string.section_items)), context);
    }


    public static void receiveMenuItemList(Context context, VolleyCallback<List<CustomDetailsItem>> volleyCallback) {
        RequestQueue queue = VolleyLoader.getInstance(context).getRequestQueue();
        receiveMenuItemList(queue, context, volleyCallback);
    }

    /**
     * Joins the protocol string, the domain and the path with nothing inserted between them, so
     * each piece must carry its own separators.
     */
    public static String assembleUrl(Context context, String url) {
        return context.getString(R.string.protocol_http) + getDomain(context) + url;
    }

    /**
     * Returns the image for url from a file cache, downloading it first when it is missing. The
     * cache file is named after the last path segment, so two URLs ending in the same name share
     * one file.
     */
    public static Bitmap loadImageFromUrl(ImageCacheLoader.ImageType type, String url, File cacheDir, AsyncTask<Void, Void, Bitmap> asyncTask) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            if (type == ImageCacheLoader.ImageType.BIG) {
                // Large images are kept in a "big" subfolder of the cache directory, and mkdir
                // does nothing when that folder already exists.
                cacheDir = new File(cacheDir, "big");
                cacheDir.mkdir();
            }

            String fileName = extractFileName(url);
            File file = new File(cacheDir, fileName);
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;

            if (!file.exists()) {
                try {
                    URL imageUrl = new URL(url);
                    connection = (HttpURLConnection) imageUrl.openConnection();
                    connection.connect();

                    // A non-200 answer returns null before any file is created, so nothing is
                    // cached.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        L.e("Server returned HTTP " + connection.getResponseCode()
                                + " " + connection.getResponseMessage());
                        return null;
                    }

                    input = connection.getInputStream();
                    output = new FileOutputStream(file);

                    byte data[] = new byte[4096];

                    int count;

                    // Copies in 4096-byte chunks and checks for cancellation before each write,
                    // deleting the partial file so a half-downloaded image is not left in the
                    // cache.
                    while ((count = input.read(data)) != -1) {
                        if (asyncTask != null && asyncTask.isCancelled()) {
                            file.delete();
                            return null;
                        }
                        output.write(data, 0, count);
                    }
                } catch (Exception e) {
                    // Any failure also deletes the partial file before returning null.
                    file.delete();
                    L.e(e.getMessage());
                    return null;
                } finally {
                    // Streams and connection are released on every path, including the early
                    // returns above.
                    Utils.close(output);
                    Utils.close(input);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            } else {
                // Touch the cached file so it counts as recently used.
                file.setLastModified(Calendar.getInstance().getTimeInMillis());
            }
            // A cached file that does not decode is removed, so the next call downloads it again
            // instead of failing on the same file.
            bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap == null) {
                file.delete();
            }
        }
        return bitmap;
    }

    public static String extractFileName(String url) {
        return extractFileName(url, "/");
    }

    public static String extractFileName(String url, String delimiter) {
        return url.substring(url.lastIndexOf(delimiter) + 1);
    }

    /**
     * Logs in with the given credentials, and on success saves the cookie from the Set-Cookie
     * header together with the email and password that isUnauthorizedRequest later reuses. The
     * callback gets success even when the login was refused, so callers must check isSuccess. A
     * "user_not_found" answer also clears the saved login through Prefs.logout.
     */
    public static void makeAuthRequest(final Context context, final String login, final String password, final VolleyCallback<RegisterResponse> callback) {
        String url = assembleUrl(context, context.getString(R.string.post_users_auth));
        String body = getAuthBody(login, password);
        postRequest(url, new VolleyCallback<RegisterResponse>() {
            @Override
            public void success(Map<String, String> headers, RegisterResponse entity) {
                if (entity.isSuccess()) {
                    Prefs.saveString(context, context.getString(R.string.key_cookie), TextUtils.extractCookie(headers.get("Set-Cookie")));
                    Prefs.saveString(context, context.getString(R.string.key_authorized_email), login);
                    Prefs.saveString(context, context.getString(R.string.key_authorized_pass), password);
                } else if ("user_not_found".equals(entity.error)) {
                    Prefs.logout(context);
                }
                callback.success(headers, entity);
            }

            @Override
            public void error(VolleyError error) {
                callback.error(error);
            }
        }, RegisterResponse.class, body, context);
    }

    /**
     * Builds the login form body: login "a@b" and password "x y" give "login=a%40b&pass=x+y". An
     * empty string comes back only if the UTF-8 encoding is reported as unsupported.
     */
    public static String getAuthBody(String login, String password) {
        try {
            return "login=" + URLEncoder.encode(login, "utf-8") +
                    "&pass=" + URLEncoder.encode(password, "utf-8");
        } catch (UnsupportedEncodingException e) {
            L.e(e);
        }
        return "";
    }

    /**
     * Builds the recovery form body with the email URL-encoded, the same way as getAuthBody.
     */
    public static String getRecoverBody(String login) {
        try {
            return "email=" + URLEncoder.encode(login, "utf-8");
        } catch (UnsupportedEncodingException e) {
            L.e(e);
        }
        return "";
    }

    /**
     * The host comes from a string resource, so every URL built here points at the same domain.
     */
    public static String getDomain(Context context) {
        return context.getString(R.string.domain);
    }

}
