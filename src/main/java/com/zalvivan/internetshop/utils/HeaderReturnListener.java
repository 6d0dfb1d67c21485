/*
 * Volley listener whose one-argument callback does nothing; header-aware requests call the
 * two-argument form.
 */
package com.zalvivan.internetshop.utils;

import com.android.volley.Response;

import java.util.Map;

public abstract class HeaderReturnListener<T> implements Response.Listener<T> {

    @Override
    public void onResponse(T response) {
    }

    abstract void onResponse(T response, Map<String, String> headers);
}
