/*
 * Replaces the duration of every scroll with one fixed value, so a page change takes the same time
 * whether it moves one page or several.
 */
package com.meldaro.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Scroller that runs every page change in the same fixed time, whatever the distance.
 */
public class FixedSpeedScroller extends Scroller {

    /**
     * Milliseconds, like any Scroller duration; both overloads pass it to the parent and ignore
     * any duration the caller gives.
     */
    private static final int DURATION = 600;

    public FixedSpeedScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, DURATION);
    }
}
