/*
 * Builds the settings screen from the preferences XML, plus one authorization entry whose title,
 * summary and click follow the login state. onCreate loads the XML, finds that entry and installs
 * its click handler. It then either refreshes the entry or removes it, depending on whether the
 * activity supports the personal account. When the user is logged in, a click asks for
 * confirmation and logs out. When logged out, a click opens LkAuthScreen with a callback that
 * refreshes the entry. Each refresh also tells the activity to update its own authorized state.
 */
package com.zalvivan.internetshop.screens;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v4.app.Fragment;
import android.support.v4.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.utils.L;
import com.zalvivan.internetshop.utils.Prefs;

/**
 * Extends PreferenceFragment rather than ScreenFragment, so it repeats the tag and title work of
 * onResume itself.
 */
public class PreferenceScreen extends PreferenceFragment implements Screen {
    public static final String TAG = "com.zalvivan.internetshop.screens.PreferenceScreen";
    private Preference authorizePreference;

    @Override
    public void onResume() {
        super.onResume();
        ((MainFragmentActivity) getActivity()).setCurrentScreenTAG(getTAG());
        getActivity().setTitle(getTitle());
    }

    /**
     * Shows the stored email under a logout title when authorized, and the login title with no
     * summary otherwise.
     */
    private void updateAuthPreference() {
        if (Prefs.isAuthorized(getContext())) {
            authorizePreference.setTitle(getString(R.string.settings_auth_logout));
            authorizePreference.setSummary(
                    Prefs.getString(getContext(), getString(R.string.key_authorized_email)));

        } else {
            authorizePreference.setTitle(R.string.lk_auth_title);
            authorizePreference.setSummary(null);
        }
        ((MainFragmentActivity) getActivity()).updateAuthorized();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The fragment's view is given a solid white background.
        view.setBackgroundColor(getResources().getColor(android.R.color.white));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().setTitle(getTitle());
        addPreferencesFromResource(R.xml.preferences);

        // The preference uses the same key string as the stored email that Prefs reads for the
        // summary.
        authorizePreference = findPreference(getString(R.string.key_authorized_email));
        authorizePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (Prefs.isAuthorized(getContext())) {
                    new AlertDialog.Builder(getContext())
                            .setMessage("Вы точно хотите выйти из аккаунта?")
                            .setNegativeButton(R.string.button_cancel, null)
                            .setPositiveButton(R.string.settings_auth_logout, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The entry is refreshed only after Prefs.logout has run, so
                                    // it reads the logged-out state.
                                    Prefs.logout(getContext());
                                    updateAuthPreference();
                                }
                            }).show();
                } else {
                    try {
                        // Reflective creation can throw; any exception is logged and no auth
                        // screen opens.
                        LkAuthScreen auth = LkAuthScreen.class.newInstance();
                        // LkAuthScreen runs this callback, so the entry is refreshed once
                        // authorization finishes.
                        auth.setCallback(new Runnable() {
                            @Override
                            public void run() {
                                updateAuthPreference();
                            }
                        });
                        ((MainFragmentActivity) getActivity())
                                .setScreen(auth, LkAuthScreen.TAG, false);
                    } catch (Exception e) {
                        L.e(e);
                    }
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

        if (((MainFragmentActivity) getActivity()).isLkSupported()) {
            updateAuthPreference();
        } else {
            // When the personal account is unsupported the entry is removed, so its click handler
            // can never fire.
            getPreferenceScreen().removePreference(authorizePreference);
        }
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.settings);
    }

    @Override
    public Fragment getInstance() {
        return this;
    }
}
