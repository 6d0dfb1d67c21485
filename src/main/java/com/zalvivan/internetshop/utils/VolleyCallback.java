/*
 * Receives either a parsed entity with its response headers, or a request error.
 */
package com.zalvivan.internetshop.utils;

import com.android.volley.VolleyError;

import java.util.Map;

public interface VolleyCallback <T> {

    void success(Map<String,String> headers, T entity);

    void error(VolleyError error);
}
