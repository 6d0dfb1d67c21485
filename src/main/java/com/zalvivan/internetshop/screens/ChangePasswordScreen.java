/*
 * A form that changes the user's password. It checks the old password against the locally stored
 * one, requires a new password of at least 6 characters, and requires the confirmation to match.
 * Only then does it post a form-encoded body to the edit-profile endpoint. While the request is
 * pending the inputs are disabled. On success the new password replaces the stored one and the
 * fields are cleared; on error a message appears. The colours come from ColorConfig.
 */
package com.zalvivan.internetshop.screens;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.entities.UserInfo;
import com.zalvivan.internetshop.utils.ColorUtils;
import com.zalvivan.internetshop.utils.L;
import com.zalvivan.internetshop.utils.Prefs;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.VolleyCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class ChangePasswordScreen extends ScreenFragment {

    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmNewPassword;
    private CardView saveButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_password, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        oldPassword = (EditText) view.findViewById(R.id.change_password_old);
        newPassword = (EditText) view.findViewById(R.id.change_password_new);
        confirmNewPassword = (EditText) view.findViewById(R.id.change_password_confirm);
        saveButton = (CardView) view.findViewById(R.id.change_password_save);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old password is checked against the value stored in Prefs, not with the
                // server.
                if (!oldPassword.getText().toString().equals(Prefs.getString(getContext(), getString(R.string.key_authorized_pass)))) {
                    oldPassword.setError(getString(R.string.lk_error_old_password_wrong));
                } else if (newPassword.getText().toString().length() < 6) {
                    newPassword.setError(getString(R.string.lk_error_too_short));
                } else if (!newPassword.getText().toString().equals(confirmNewPassword.getText().toString())) {
                    confirmNewPassword.setError(getString(R.string.lk_error_passwords_mismatch));
                } else {
                    // Disables input so that a second submit cannot start while this one is
                    // pending; both callbacks enable it again when the view still exists.
                    setAllEnabled(false);
                    // The new password is saved even when the screen has gone before the answer.
                    final Context context = getContext();
                    // The password is captured before the request, so what gets stored is exactly
                    // what was sent.
                    final String password = newPassword.getText().toString();

                    RestAPI.postRequest(getUrl(), new VolleyCallback<UserInfo>() {
                                @Override
                                public void success(Map<String, String> headers, UserInfo entity) {
                                    Prefs.saveString(context, context.getString(R.string.key_authorized_pass), password);
                                    // The password is stored first; the UI work after this point
                                    // needs a live view, so it is skipped when the view is gone.
                                    if (getView() == null) {
                                        return;
                                    }
                                    setAllEnabled(true);
                                    oldPassword.setText("");
                                    newPassword.setText("");
                                    confirmNewPassword.setText("");
                                    Snackbar.make(getView(), R.string.lk_update_user_info_success, Snackbar.LENGTH_SHORT).show();
                                }

                                @Override
                                public void error(VolleyError error) {
                                    // There is nothing to restore when the view is gone.
                                    if (getView() == null) {
                                        return;
                                    }
                                    setAllEnabled(true);
                                    Snackbar.make(getView(), R.string.lk_error, Snackbar.LENGTH_SHORT).show();
                                }
                            },
                            UserInfo.class, getBody(), getContext());
                }
            }
        });

        ColorConfig colorConfig = ColorConfig.getInstance(getContext());


        saveButton.setCardBackgroundColor(colorConfig.lk_user_info_button_background);
        ((TextView) view.findViewById(R.id.change_password_save_text)).setTextColor(colorConfig.lk_user_info_button_text);

        oldPassword.setTextColor(colorConfig.lk_user_info_text);
        newPassword.setTextColor(colorConfig.lk_user_info_text);
        confirmNewPassword.setTextColor(colorConfig.lk_user_info_text);

        ColorUtils.setInputLayoutHintColor((TextInputLayout) view.findViewById(R.id.change_password_old_input), colorConfig.lk_user_info_hint);
        ColorUtils.setInputLayoutHintColor((TextInputLayout) view.findViewById(R.id.change_password_new_input), colorConfig.lk_user_info_hint);
        ColorUtils.setInputLayoutHintColor((TextInputLayout) view.findViewById(R.id.change_password_confirm_input), colorConfig.lk_user_info_hint);
    }

    private void setAllEnabled(boolean enabled) {
        oldPassword.setEnabled(enabled);
        newPassword.setEnabled(enabled);
        confirmNewPassword.setEnabled(enabled);
        saveButton.setEnabled(enabled);
    }

    /**
     * Builds "pass=" plus the UTF-8 URL-encoded new password, e.g. "a b&c" becomes "pass=a+b%26c".
     * If the encoding is unavailable it logs the error and returns the empty string.
     */
    private String getBody() {
        String body = "";

        try {

            body = "pass=" + URLEncoder.encode(newPassword.getText().toString(), "utf-8");

        } catch (UnsupportedEncodingException e) {
            L.e(e);
        }

        return body;
    }

    /**
     * Resolves the edit-profile path into a full URL through RestAPI.
     */
    private String getUrl() {
        return RestAPI.assembleUrl(getActivity(), getActivity().getString(R.string.post_users_editprofile));
    }

    /**
     * Returns LkScreen's tag rather than a tag of its own.
     */
    @Override
    public String getTAG() {
        return LkScreen.TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.lk_title);
    }
}
