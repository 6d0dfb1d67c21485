/*
 * Form for editing the user's name, postcode, address and phone. onViewCreated binds the fields,
 * colors them from ColorConfig, keeps Save disabled and calls load. load requests the profile, and
 * on success it fills the fields and enables Save; on error Save stays disabled. A Save click
 * disables the button and posts the URL-encoded fields to the same URL. Either outcome re-enables
 * the button and shows a snackbar. onDestroy cancels both requests.
 */
package com.zalvivan.internetshop.screens;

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
import com.zalvivan.internetshop.loaders.VolleyLoader;
import com.zalvivan.internetshop.utils.ColorUtils;
import com.zalvivan.internetshop.utils.JsonObjectHeaderReturnRequest;
import com.zalvivan.internetshop.utils.L;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.VolleyCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class UserProfileScreen extends ScreenFragment {

    private EditText name;
    private EditText postcode;
    private EditText address;
    private EditText phone;
    private CardView saveButton;
    private JsonObjectHeaderReturnRequest userInfoRequest;
    private JsonObjectHeaderReturnRequest saveRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_info, container, false);
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        name = (EditText) view.findViewById(R.id.user_info_name);
        postcode = (EditText) view.findViewById(R.id.user_info_postcode);
        address = (EditText) view.findViewById(R.id.user_info_address);
        phone = (EditText) view.findViewById(R.id.user_info_phone);

        saveButton = (CardView) view.findViewById(R.id.lk_save_user_info);
        // Disabled until load succeeds, so the form cannot be posted before the stored values are
        // filled in.
        saveButton.setEnabled(false);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled while the post is in flight to prevent duplicate saves; both callbacks
                // enable it again.
                saveButton.setEnabled(false);

                saveRequest = RestAPI.postRequest(getUrl(), new VolleyCallback<UserInfo>() {
                    @Override
                    public void success(Map<String, String> headers, UserInfo entity) {
                        saveButton.setEnabled(true);
                        Snackbar.make(UserProfileScreen.this.
                                getView(), R.string.lk_update_user_info_success, Snackbar.LENGTH_SHORT).show();
                    }

                    @Override
                    public void error(VolleyError error) {
                        saveButton.setEnabled(true);
                        Snackbar.make(UserProfileScreen.this.getView(),
                                R.string.lk_error, Snackbar.LENGTH_SHORT).show();
                    }
                }, UserInfo.class, getBody(), getContext());
            }
        });

        ColorConfig colorConfig = ColorConfig.getInstance(getContext());
        saveButton.setCardBackgroundColor(colorConfig.lk_user_info_button_background);
        ((TextView) view.findViewById(R.id.lk_save_user_info_text)).setTextColor(colorConfig.lk_user_info_button_text);

        name.setTextColor(colorConfig.lk_user_info_text);
        postcode.setTextColor(colorConfig.lk_user_info_text);
        address.setTextColor(colorConfig.lk_user_info_text);
        phone.setTextColor(colorConfig.lk_user_info_text);

        ColorUtils.setInputLayoutHintColor((TextInputLayout) view.findViewById(R.id.user_info_name_input),
                colorConfig.lk_user_info_hint);
        ColorUtils.setInputLayoutHintColor((TextInputLayout) view.findViewById(R.id.user_info_postcode_input),
                colorConfig.lk_user_info_hint);
        ColorUtils.setInputLayoutHintColor((TextInputLayout) view.findViewById(R.id.user_info_address_input),
                colorConfig.lk_user_info_hint);
        ColorUtils.setInputLayoutHintColor((TextInputLayout) view.findViewById(R.id.user_info_phone_input),
                colorConfig.lk_user_info_hint);

        load();
    }

    /**
     * Joins the four fields as form pairs, each value URL-encoded in UTF-8. For example, "a b&c"
     * becomes "a+b%26c", so an "&" typed in a field cannot split a pair.
     */
    private String getBody() {
        String body = "";
        try {
            body = "name=" + URLEncoder.encode(name.getText().toString(), "utf-8") +
                    "&postcode=" + URLEncoder.encode(postcode.getText().toString(), "utf-8") +
                    "&address=" + URLEncoder.encode(address.getText().toString(), "utf-8") +
                    "&phone=" + URLEncoder.encode(phone.getText().toString(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            L.e(e);
        }
        return body;
    }

    public void load() {
        // Captured once, so the callbacks write into the view that existed when load was called.
        final View view = getView();
        userInfoRequest = RestAPI.sendRequest(VolleyLoader.getInstance(getActivity()).getRequestQueue(),
                getUrl(), new VolleyCallback<UserInfo>() {
                    @Override
                    public void success(Map<String, String> headers, UserInfo entity) {
                        // Enabling Save here is what makes the form submittable.
                        saveButton.setEnabled(true);

                        ((TextView) view.findViewById(R.id.user_info_name)).setText(entity.name);
                        ((TextView) view.findViewById(R.id.user_info_postcode)).setText(entity.postcode);
                        ((TextView) view.findViewById(R.id.user_info_address)).setText(entity.address);
                        ((TextView) view.findViewById(R.id.user_info_phone)).setText(entity.phone);
                    }

                    @Override
                    public void error(VolleyError error) {
                        // Within this class only onViewCreated calls load, so after a failed load
                        // Save stays disabled for the life of this view.
                        saveButton.setEnabled(false);
                    }
                }, UserInfo.class, getContext());
    }

    private String getUrl() {
        // load and save use the same endpoint: load through sendRequest, save through postRequest.
        return RestAPI.assembleUrl(getActivity(), getActivity().getString(R.string.post_users_editprofile));
    }

    @Override
    public String getTAG() {
        // Shares LkScreen's tag, like the orders screen, so the activity treats it as part of the
        // personal account.
        return LkScreen.TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.lk_title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The load and the save are cancelled, so no answer reaches a screen that has gone.
        if (userInfoRequest != null) {
            userInfoRequest.cancel();
        }
        if (saveRequest != null) {
            saveRequest.cancel();
        }
    }
}
