/*
 * Base dialog for the personal account login and registration screens. It builds a dialog without
 * a title, reports a fixed title, and validates the login and password fields that subclasses
 * provide.
 */
package com.zalvivan.internetshop.screens;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Window;
import android.widget.EditText;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.utils.TextUtils;

/**
 * Абстрактный экран личного кабинета (для авторизации и регистрации)
 */
public abstract class AbstractLkScreen extends DialogFragment implements Screen
{
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before the dialog gets its content, which is why this
        // runs right after the dialog is created.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.lk_auth_title);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public Fragment getInstance()
    {
        return this;
    }

    protected abstract EditText getLogin();

    protected abstract EditText getPassword();

    /**
     * Checks the login first: if it is empty or not a valid email, that field gets focus and an
     * error, and the password is not looked at. Otherwise an empty password gets focus and an
     * error; the result is true only when both checks pass.
     */
    protected boolean checkAllFieldsValid()
    {
        boolean success = false;
        String email = getLogin().getText().toString();
        if (!TextUtils.isEmpty(email) && TextUtils.isValidEmail(email))
        {
            String password = getPassword().getText().toString();
            if (TextUtils.isEmpty(password))
            {
                getPassword().requestFocus();
                getPassword().setError(getString(R.string.lk_empty_email));
            }
            else success = true;
        }
        else
        {
            getLogin().requestFocus();
            getLogin().setError(getString(R.string.lk_incorrect_email));
        }
        return success;
    }
}
