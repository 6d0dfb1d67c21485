/*
 * Dialog that either registers a new user or, when EXTRA_RECOVER is true in the arguments, asks
 * for password recovery for a login. onViewCreated wires the fields and, in recovery mode, swaps
 * the title and success text and hides both password fields. The submit button validates only in
 * registration mode, then makeRegRequest posts a body and endpoint chosen by the same flag. A
 * successful response hides the form and shows the success message, while any failure shows an
 * error under the form.
 */
package com.zalvivan.internetshop.screens;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.entities.RegisterResponse;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.VolleyCallback;

import java.util.Map;

/**
 * Screen to register new user
 * can be used for recovering password
 */
public class LkRegScreen extends AbstractLkScreen {
  public static final String TAG = "com.zalvivan.internetshop.screens.LkRegScreen";
  public static final String EXTRA_RECOVER = "com.zalvivan.internetshop.screens.LkRegScreen.EXTRA_RECOVER";
  private EditText login;
  private EditText password;
  private EditText confirm;
  /**
   * Hidden until a request fails or is rejected.
   */
  private TextView errorMessage;

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_lk_reg, container, false);
  }

  @Override
  public EditText getLogin() {
    return login;
  }

  @Override
  public EditText getPassword() {
    return password;
  }

  @Override
  public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
    login = (EditText) view.findViewById(R.id.auth_login);
    password = (EditText) view.findViewById(R.id.auth_password);
    confirm = (EditText) view.findViewById(R.id.auth_password_confirm);

    errorMessage = (TextView) view.findViewById(R.id.lk_reg_error_message);
    errorMessage.setVisibility(View.GONE);

    TextView title = (TextView) view.findViewById(R.id.lk_reg_title);
    TextView successMessage = (TextView) view.findViewById(R.id.lk_reg_success_message);
    // Recovery needs only the login, so both password fields are hidden.
    if (isRecover()) {
      title.setText(R.string.lk_reg_auth_recover);
      successMessage.setText(R.string.lk_recover_success);
      password.setVisibility(View.GONE);
      confirm.setVisibility(View.GONE);
    }
    // The success message block stays hidden until a request succeeds.
    view.findViewById(R.id.lk_reg_message_layout).setVisibility(View.GONE);
    
    CardView regButton = (CardView) view.findViewById(R.id.lk_reg_button);
    regButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        errorMessage.setVisibility(View.GONE);
        // Recovery skips validation, since its password fields are hidden.
        if (isRecover() || checkAllFieldsValid()) {
          makeRegRequest(view);
        }
      }
    });
    CardView backButton = (CardView) view.findViewById(R.id.lk_reg_back_button);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes the dialog without sending anything.
        dismissAllowingStateLoss();
      }
    });

    ColorConfig colorConfig = ColorConfig.getInstance(getContext());
    title.setTextColor(colorConfig.lk_reg_title_text);
    regButton.setCardBackgroundColor(colorConfig.lk_reg_button_background);
    ((TextView) view.findViewById(R.id.lk_reg_button_text)).setTextColor(colorConfig.lk_reg_button_text);
    backButton.setCardBackgroundColor(colorConfig.lk_reg_back_button_background);
    ((TextView) view.findViewById(R.id.lk_reg_back_button_text)).setTextColor(colorConfig.lk_reg_back_button_text);
    successMessage.setTextColor(colorConfig.lk_reg_description_text);
    errorMessage.setTextColor(colorConfig.lk_reg_error_text);
  }

  /**
   * False when no arguments were set, so a plain instance runs in registration mode.
   */
  private boolean isRecover() {
    return getArguments() != null && getArguments().getBoolean(EXTRA_RECOVER, false);
  }

  /**
   * The final view lets the callback swap the form for the success message.
   */
  private void makeRegRequest(final View view) {
    String login = getLogin().getText().toString();
    String body;
    if (isRecover()) {
      // Recovery sends only the login; registration sends login and password.
      body = RestAPI.getRecoverBody(login);
    } else {
      body = RestAPI.getAuthBody(login, getPassword().getText().toString());
    }
    RestAPI.postRequest(RestAPI.assembleUrl(getContext(),
        getString(isRecover() ? R.string.post_users_recover : R.string.post_users_register)),
        new VolleyCallback<RegisterResponse>() {
          @Override
          public void success(Map<String, String> headers, RegisterResponse response) {
            if (response.isSuccess()) {
              errorMessage.setVisibility(View.GONE);
              // On success the form layout is hidden and the message layout shown, revealing the
              // success text set in onViewCreated.
              view.findViewById(R.id.lk_reg_layout).setVisibility(View.GONE);
              view.findViewById(R.id.lk_reg_message_layout).setVisibility(View.VISIBLE);
            } else {
              // A rejected response shows the server's error text, while a network error shows the
              // generic lk_error.
              errorMessage.setText(response.getError(getContext()));
              errorMessage.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void error(VolleyError error) {
            errorMessage.setText(R.string.lk_error);
            errorMessage.setVisibility(View.VISIBLE);
          }
        }, RegisterResponse.class, body, getContext());
  }

  /**
   * Adds two password checks after the base checks pass. A password shorter than 6 characters,
   * such as abc12, marks the password field; abcdef with confirmation abcdeg marks the confirm
   * field; abcdef with abcdef returns true. Only the first failing check reports its error.
   */
  @Override
  protected boolean checkAllFieldsValid() {
    if (super.checkAllFieldsValid()) {
      if (password.getText().toString().length() < 6) {
        password.setError(getString(R.string.lk_error_too_short));
      } else if (!password.getText().toString().equals(confirm.getText().toString())) {
        confirm.setError(getString(R.string.lk_error_passwords_mismatch));
      } else {
        return true;
      }
    }

    return false;
  }
  
  @Override
  public String getTAG() {
    return TAG;
  }
}
