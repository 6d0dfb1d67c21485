/*
 * Personal account screen: a ViewPager of three child screens (orders, contact info, password
 * change) with a TabLayout that mirrors it, plus a guard that leaves for the main screen once the
 * user is no longer authorized. The guard runs on every resume and on every page switch. So a
 * logout made inside any tab, or made elsewhere before returning here, takes the user away from
 * this screen. Tab background, indicator and text colors come from ColorConfig, not from the
 * layout.
 */
package com.zalvivan.internetshop.screens;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.utils.Prefs;

public class LkScreen
        extends ScreenFragment {

    public static final String TAG = "com.zalvivan.internetshop.screens.LkScreen";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lk, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The adapter is set before setupWithViewPager below, so the tabs are built from its three
        // pages and their titles.
        ViewPager pager = (ViewPager) view.findViewById(R.id.lk_pager);
        pager.setAdapter(createAdapter());
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Checking again on each page change catches a logout made inside one of the tab
                // pages while this screen stays resumed.
                checkAuthorized();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        TabLayout tabLayout = (TabLayout) view.findViewById(R.id.lk_tabs);
        tabLayout.setupWithViewPager(pager);
        ColorConfig colorConfig = ColorConfig.getInstance(getContext());
        tabLayout.setBackgroundColor(colorConfig.lk_tab_color);
        tabLayout.setSelectedTabIndicatorColor(colorConfig.lk_tab_indicator_color);
        tabLayout.setTabTextColors(colorConfig.lk_tab_text, colorConfig.lk_tab_selected_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        checkAuthorized();
    }

    /**
     * Does nothing if the user is authorized or the host is not MainFragmentActivity. Otherwise
     * the activity first refreshes its authorization state and then replaces this screen with
     * MainScreen.
     */
    private void checkAuthorized() {
        if (!Prefs.isAuthorized(getContext())) {
            if (getContext() instanceof MainFragmentActivity) {
                MainFragmentActivity activity = (MainFragmentActivity) getContext();
                activity.updateAuthorized();
                activity.setScreen(MainScreen.class, MainScreen.TAG);
            }
        }
    }

    @NonNull
    private PagerAdapter createAdapter() {
        // The child fragment manager ties the page fragments to this screen. The state adapter may
        // drop off-screen pages and rebuild them through getItem, so each call returns a new
        // instance.
        return new FragmentStatePagerAdapter(getChildFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                ScreenFragment fragment;
                // Positions 0 to 2 must stay in step with getPageTitle and getCount. Any other
                // position throws.
                switch (position) {
                    case 0:
                        fragment = new OrdersListScreen();
                        break;
                    case 1:
                        fragment = new UserProfileScreen();
                        break;
                    case 2:
                        fragment = new ChangePasswordScreen();
                        break;
                    default:
                        throw new IllegalArgumentException("Illegal page position for lk pager adapter: " + position);
                }
                return fragment;
            }

            @Override
            public int getCount() {
                // A new count needs matching cases in both getItem and getPageTitle, or the pager
                // reaches their default branch and throws.
                return 3;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String string;
                switch (position) {
                    case 0:
                        string = getString(R.string.lk_your_orders);
                        break;
                    case 1:
                        string = getString(R.string.lk_contact_info);
                        break;
                    case 2:
                        string = getString(R.string.lk_change_password);
                        break;
                    default:
                        throw new IllegalArgumentException("Illegal page position for lk pager adapter: " + position);
                }
                return string;
            }
        };
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.lk_title);
    }
}
