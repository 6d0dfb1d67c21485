/*
 * Base class for fragment screens hosted by MainFragmentActivity. onCreate sends a screen view to
 * the tracker. onCreateView and onResume put the title on the activity toolbar, and onResume also
 * reports the screen's tag. When the device is offline on resume, the activity finishes and
 * SplashActivity starts. Subclasses supply getTAG and getTitle.
 */
package com.zalvivan.internetshop.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.SplashActivity;
import com.zalvivan.internetshop.analytics.EasyTracker;
import com.zalvivan.internetshop.utils.Utils;

public abstract class ScreenFragment extends Fragment implements Screen {
    public static final String EXTRA_ID = "com.zalvivan.internetshop.screens.EXTRA_ID";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null title skips tracking, and the toolbar updates below skip it too.
        if (getTitle() != null) EasyTracker.getInstance().trackScreen(getTitle());
    }

    @Override
    public void onResume() {
        super.onResume();
        MainFragmentActivity activity = ((MainFragmentActivity) getActivity());
        activity.setCurrentScreenTAG(getTAG());
        if (getTitle() != null) {
            activity.getToolbar().setTitle(getTitle());
        }
        // Checked on every resume, so returning to a screen offline sends the user back to the
        // splash activity.
        if (!Utils.isOnline(getContext())) {
            getActivity().finish();
            startActivity(new Intent(getContext(), SplashActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default returns null. Subclasses that call super get only the title update
        // and inflate their own view.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        if (getTitle() != null) {
            ((MainFragmentActivity) getActivity()).getToolbar().setTitle(getTitle());
        }
        return v;
    }

    @Override
    public Fragment getInstance() {
        return this;
    }

}
