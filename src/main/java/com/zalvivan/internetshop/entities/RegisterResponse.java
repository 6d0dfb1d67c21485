/*
 * A server reply parsed from JSON, with a success flag and error text.
 */
package com.zalvivan.internetshop.entities;

import android.content.Context;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.utils.TextUtils;
import com.zalvivan.internetshop.utils.annotations.JsonField;

public class RegisterResponse {
    @JsonField(key = "success")
    public Integer success;
    @JsonField(key = "error")
    public String error;
    @JsonField(key = "error_text_ru")
    public String errorTextRu;

    /**
     * True only when success equals 1; null or any other value means failure.
     */
    public boolean isSuccess() {
        return new Integer(1).equals(success);
    }

    /**
     * Returns the server's error text when it is not empty, otherwise the localized lk_error
     * string.
     */
    public String getError(Context context) {
        if (TextUtils.isNotEmpty(errorTextRu)) {
            return errorTextRu;
        } else {
            return context.getString(R.string.lk_error);
        }
    }
}
