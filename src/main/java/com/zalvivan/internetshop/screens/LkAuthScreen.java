/*
 * Login dialog that reads a login and password, validates them with the inherited
 * checkAllFieldsValid and sends an auth request through RestAPI. On success it tells
 * MainFragmentActivity to refresh its authorized state and dismisses itself. A server rejection or
 * a network error shows a message and logs the user out. Links open LkRegScreen for registration
 * or, with EXTRA_RECOVER set, for password recovery; an optional skip button just closes the
 * dialog. Any Runnable passed to setCallback runs whenever the dialog is dismissed, whichever path
 * closed it.
 */
package com.zalvivan.internetshop.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.entities.RegisterResponse;
import com.zalvivan.internetshop.utils.Prefs;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.VolleyCallback;

import java.util.Map;

/**
 * Screen to login into you personal account by entering login and password
 * it also leads to registration and to password recovery
 */
public class LkAuthScreen extends AbstractLkScreen {
  public static final String TAG = "com.zalvivan.internetshop.screens.LkAuthScreen";
  public static String EXTRA_SHOW_SKIP_BUTTON = "com.zalvivan.internetshop.screens.LkAuthScreen.SHOW_SKIP_BUTTON";
  private EditText login;
  private EditText password;
  private TextView errorMessage;
  /**
   * Run from onDismiss; when null, nothing runs.
   */
  private Runnable callback;
  
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
    return inflator.inflate(R.layout.fragment_lk_auth, container, false);
  }
  
  /**
   * Login and password are exposed through these overrides to the base class and to
   * makeLoginRequest; they stay null until onViewCreated.
   */
  @Override
  public EditText getLogin() {
    return login;
  }
  
  @Override
  public EditText getPassword() {
    return password;
  }
  
  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    login = (EditText) view.findViewById(R.id.auth_login);
    password = (EditText) view.findViewById(R.id.auth_password);
    errorMessage = (TextView) view.findViewById(R.id.lk_auth_error_message);
    // Hidden until a login attempt fails.
    errorMessage.setVisibility(View.GONE);
    
    TextView regTextView = (TextView) view.findViewById(R.id.lk_auth_register);
    regTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        ((MainFragmentActivity) getActivity()).setScreen(LkRegScreen.class, LkRegScreen.TAG);
      }
    });
    
    TextView recoverTextView = (TextView) view.findViewById(R.id.lk_auth_recover);
    // The recover text is wrapped in <u> and parsed by Html.fromHtml so it shows underlined.
    recoverTextView
        .setText(Html.fromHtml(String.format("<u>%s</u>", getString(R.string.lk_reg_auth_recover))));
    recoverTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        LkRegScreen lkRegScreen = new LkRegScreen();
        Bundle args = new Bundle();
        args.putBoolean(LkRegScreen.EXTRA_RECOVER, true);
        // EXTRA_RECOVER switches LkRegScreen into password recovery mode.
        lkRegScreen.setArguments(args);
        ((MainFragmentActivity) getActivity())
            .setScreen(lkRegScreen, LkRegScreen.TAG, false);
      }
    });
    
    CardView loginButton = (CardView) view.findViewById(R.id.lk_auth_try_login);
    loginButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Clears the previous error before each new attempt.
        errorMessage.setVisibility(View.GONE);
        // No request is sent unless every field passes validation.
        if (checkAllFieldsValid()) {
          makeLoginRequest();
        }
      }
    });
    
    CardView continueWithoutRegistration = ((CardView) view.findViewById(R.id.auth_continue_without));
    continueWithoutRegistration.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Closes without logging in; the callback still runs through onDismiss.
        dismissAllowingStateLoss();
      }
    });
    
    // The skip button is shown only when the caller passes EXTRA_SHOW_SKIP_BUTTON as true.
    if (getArguments() != null) {
      if (getArguments().getBoolean(EXTRA_SHOW_SKIP_BUTTON, false)) {
        continueWithoutRegistration.setCardBackgroundColor(ColorConfig.getInstance(getContext()).cart_screen_bottom_panel_place_order_button_background);
        continueWithoutRegistration.setVisibility(View.VISIBLE);
      }
    }
  
    // Colors come from ColorConfig instead of the layout and are applied after the views are
    // wired.
    ColorConfig colorConfig = ColorConfig.getInstance(getContext());
    ((TextView) view.findViewById(R.id.lk_auth_title)).setTextColor(colorConfig.lk_auth_title_text);
    loginButton.setCardBackgroundColor(colorConfig.lk_auth_button_background);
    ((TextView) view.findViewById(R.id.lk_auth_try_login_text)).setTextColor(colorConfig.lk_auth_button_text);
    errorMessage.setTextColor(colorConfig.lk_auth_error_text);
    ((TextView) view.findViewById(R.id.lk_auth_description)).setTextColor(colorConfig.lk_auth_description_text);
    regTextView.setTextColor(colorConfig.lk_auth_reg_text);
    recoverTextView.setTextColor(colorConfig.lk_auth_recover_text);
    continueWithoutRegistration.setCardBackgroundColor(colorConfig.lk_auth_skip_button_background);
    ((TextView) view.findViewById(R.id.auth_continue_without_text)).setTextColor(colorConfig.lk_auth_skip_button_text);
  }
  
  @Override
  public void onDismiss(DialogInterface dialog) {
    super.onDismiss(dialog);
    // Runs on every dismissal, whether after a successful login, after a skip or after any other
    // close.
    if (callback != null) {
      callback.run();
    }
  }
  
  private void makeLoginRequest() {
    RestAPI.makeAuthRequest(getContext(), getLogin().getText().toString(), getPassword().getText().toString(), new VolleyCallback<RegisterResponse>() {
      @Override
      public void success(Map<String, String> headers, RegisterResponse response) {
        // A request can complete yet still report failure; that case shows the server's own error
        // text.
        if (response.isSuccess()) {
          errorMessage.setVisibility(View.GONE);
          ((MainFragmentActivity) getActivity()).updateAuthorized();
          dismissAllowingStateLoss();
        } else {
          onError(response.getError(getContext()));
        }
      }
      
      @Override
      public void error(VolleyError error) {
        onError(getString(R.string.lk_error));
      }
    });
  }
  
  /**
   * Shows the message and calls Prefs.logout, so every failed attempt, rejected or network, also
   * runs the logout.
   */
  private void onError(String error) {
    errorMessage.setText(error);
    errorMessage.setVisibility(View.VISIBLE);
    Prefs.logout(getContext());
  }
  
  @Override
  public String getTAG() {
    return TAG;
  }
  
  public void setCallback(Runnable callback) {
    this.callback = callback;
  }
}
