/*
 * Fragment for the about page. It inflates the about layout, fills the version line with the
 * build's version name and the bottom line with the current calendar year, and returns its tag and
 * localized title to whatever hosts the screen.
 */
package com.zalvivan.internetshop.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvivan.internetshop.BuildConfig;
import com.zalvivan.internetshop.R;

import java.util.Calendar;

public class AboutScreen extends ScreenFragment
{
    /**
     * Fully qualified class name, returned by getTAG and usable to find this fragment in a
     * fragment manager.
     */
    public static final String TAG = "com.zalvivan.internetshop.screens.AboutScreen";

    public AboutScreen()
    {
    }

    public static AboutScreen newInstance()
    {
        return new AboutScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View aboutView = inflater.inflate(R.layout.fragment_about, container, false);
        ((TextView) aboutView.findViewById(R.id.about_version)).setText(getString(R.string.about_version, BuildConfig.VERSION_NAME));
        ((TextView) aboutView.findViewById(R.id.about_bottom_text)).setText(getString(R.string.about_bottom_text, Calendar.getInstance().get(Calendar.YEAR)));
        return aboutView;
    }

    @Override
    public String getTAG()
    {
        return TAG;
    }

    @Override
    public String getTitle()
    {
        return getString(R.string.about);
    }
}
