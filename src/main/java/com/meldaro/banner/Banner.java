/*
 * Shows a list of bitmap items as a looping ViewPager with a row of indicator dots, and can
 * advance pages on a timer. fillBanner sizes the banner from the first item's aspect ratio through
 * init, attaches an adapter that pads the pages with a mirror page at each end, and builds one dot
 * per item. The page listener jumps from a mirror page to its real page and moves the lit dot.
 * Auto sliding is a chain of Handler messages: each message moves the pager by direction, and each
 * page selection schedules the next one. pageWidth and pageHeight are read only when fillBanner
 * runs, and setAutoFlippingEnabled needs the item count, so call it after fillBanner.
 */
package com.meldaro.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Banner extends RelativeLayout {

    /**
     * Turned on only by setAutoFlippingEnabled with more than one item. onPageSelected and
     * onAttachedToWindow read it to keep the chain going.
     */
    private boolean isAutoSlide = false;

    private ViewPager viewPager;
    private LinearLayout bottomList;

    private int bannerCount;
    /**
     * Delay in milliseconds before each automatic slide.
     */
    private long slideTime = 5000;
    private BannerAdapter<? extends BannerItem> adapter;

    /**
     * Step added to the current page on each automatic slide: 1 moves forward and -1 moves back.
     */
    private int direction = 1;

    /**
     * The dot for item i sits at index i and matches pager page i + 1. It is filled only when
     * there is more than one item.
     */
    private List<ImageView> imageViews;

    private static final int AUTO_SLIDE = 0;

    /**
     * The no-argument Handler uses the looper of the thread that builds the Banner, so slides run
     * on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUTO_SLIDE:
                    viewPager.setCurrentItem(viewPager.getCurrentItem() + direction);
                    break;
            }
        }
    };
    /**
     * pageWidth is the share of screen width used for sizing and is also the adapter's page width.
     * pageHeight scales the height derived from the aspect ratio.
     */
    private float pageWidth = 1;
    private float pageHeight = 1;

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Example: an 800 x 400 item on a 1080 px screen with both factors at 1 gives ratio 0.5, pager
     * width 1080 and height 540. getLayoutParams must not be null here, so the banner needs layout
     * params before fillBanner runs.
     */
    private void init(int width, int height) {
        // A banner filled again drops the pager and dots of the earlier fill.
        removeAllViews();
        setGravity(Gravity.CENTER_HORIZONTAL);
        this.viewPager = new ViewPager(getContext());
        setPagerSpeed(viewPager);

        float ratio = (float) height / width;

        int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
        int viewPagerWidth = (int) (screenWidth * pageWidth);

        float viewPagerHeight = (viewPagerWidth * ratio) * pageHeight;

        //It is used to make banner the same size as viewPagerHeight as it takes minimal height, not fixed as ViewPager
        getLayoutParams().height = (int) viewPagerHeight;

        LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, (int) viewPagerHeight);
        addView(viewPager, params1);
        viewPager.requestLayout();

        // Added after the pager, so the dots are drawn over its bottom edge.
        this.bottomList = new LinearLayout(getContext());
        LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.addRule(CENTER_HORIZONTAL);
        params2.addRule(ALIGN_PARENT_BOTTOM);
        addView(bottomList, params2);
    }

    public <T extends BannerItem> void fillBanner(final List<T> items) {
        fillBanner(items, null);
    }

    /**
     * Pager index of the real page on screen, from 1 to the item count. It starts at 1, the first
     * item, and a new fill does not reset it.
     */
    private int currentPosition = 1;

    /**
     * Null or empty input returns and leaves the earlier content in place. A custom adapter keeps
     * its own layout ids and only receives the context, items and banner here.
     */
    public <T extends BannerItem> void fillBanner(final List<T> items, BannerAdapter<T> customAdapter) {
        if (items == null || items.isEmpty()) {
            return;
        }

        final T item = items.get(0);
        final int width = item.getWidth();
        final int height = item.getHeight();

        init(width, height);

        if (customAdapter == null) {
            adapter = new BannerAdapter<T>(getContext(), items, this, R.layout.banner_item_view, R.id.banner_image);
        } else {
            adapter = customAdapter;
            customAdapter.init(getContext(), items, this);
        }
        bannerCount = items.size();
        adapter.setPageWidth(pageWidth);
        viewPager.setAdapter(adapter);

        // init creates a new pager on every fill, so listeners from earlier fills do not pile up.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The countdown restarts on every selection, so a manual swipe also delays the
                // next automatic slide.
                if (isAutoSlide) {
                    handler.removeMessages(AUTO_SLIDE);
                    handler.sendEmptyMessageDelayed(AUTO_SLIDE, slideTime);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (bannerCount != 1) {
                    // Example with 3 items: settling on page 4, the mirror of the first item,
                    // jumps to page 1. The dot at index 2 then dims and the dot at index 0 lights.
                    int prevPosition = currentPosition;

                    // When scrolling settles on a mirror page, jump without animation to the real
                    // one (0 to n, n + 1 to 1) so the loop looks endless.
                    if (state == ViewPager.SCROLL_STATE_IDLE) {
                        if (viewPager.getCurrentItem() == 0) {
                            viewPager.setCurrentItem(items.size(), false);
                            currentPosition = viewPager.getCurrentItem();
                        } else if (viewPager.getCurrentItem() == items.size() + 1) {
                            viewPager.setCurrentItem(1, false);
                            currentPosition = viewPager.getCurrentItem();
                        }

                        currentPosition = viewPager.getCurrentItem();
                    }

                    // This runs on every state change. When no page change has happened,
                    // prevPosition equals currentPosition and the same dot ends up lit.
                    setAlpha(imageViews.get(prevPosition - 1), 0.5f);
                    setAlpha(imageViews.get(currentPosition - 1), 1f);
                }
            }
        });

        createBottomList(items.size());
    }

    /**
     * Finds the pager's private scroller by reflection and swaps it for a FixedSpeedScroller built
     * on the pager's own interpolator. If any step throws, the pager keeps its default scroller.
     */
    private void setPagerSpeed(ViewPager pager) {
        try {
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);

            Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
            interpolator.setAccessible(true);

            FixedSpeedScroller newScroller = new FixedSpeedScroller(pager.getContext(), (Interpolator) interpolator.get(null));
            scroller.set(pager, newScroller);
        } catch (Exception e) {
        }
    }

    /**
     * A single item gets no dots. currentPosition must lie between 1 and the item count, or the
     * dot lookup throws. The pager is then set to that page without animation, so the first view
     * is a real page and not the mirror at 0.
     */
    private void createBottomList(int items) {
        if (bannerCount != 1) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            View view;
            this.imageViews = new ArrayList<>();
            for (int i = 0; i < items; i++) {
                // Inflated without a parent, so each dot gets its layout params from
                // bottomList.addView.
                view = inflater.inflate(R.layout.banner_bottom_item, null);

                ImageView imageView = (ImageView) view.findViewById(R.id.banner_bottom_image);
                setAlpha(imageView, 0.5f);

                imageViews.add(imageView);
                bottomList.addView(view, i);
            }

            setAlpha(imageViews.get(currentPosition - 1), 1f);
            viewPager.setCurrentItem(currentPosition, false);
        }
    }

    /**
     * Only stores the value. The pager and dots move to it at the next fillBanner.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public int getBannerCount() {
        return bannerCount;
    }

    public void setAutoFlippingTime(long mlsec) {
        slideTime = mlsec;
    }

    /**
     * Before Honeycomb the int overload takes 0 to 255, so 0.5 becomes Math.round(127.5) = 128.
     */
    @SuppressLint("NewApi")
    public void setAlpha(ImageView imageView, float value) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imageView.setAlpha(value);
        } else {
            imageView.setAlpha(Math.round(255 * value));
        }
    }

    /**
     * Pending slides are always cleared first. With zero or one item, sliding stays off whatever
     * is asked.
     */
    public void setAutoFlippingEnabled(boolean isAutoFlippingEnabled) {
        handler.removeMessages(AUTO_SLIDE);
        if (bannerCount <= 1) {
            isAutoSlide = false;
        } else {
            this.isAutoSlide = isAutoFlippingEnabled;
            if (isAutoFlippingEnabled) {
                handler.sendEmptyMessageDelayed(AUTO_SLIDE, slideTime);
            }
        }
    }

    public void setPageWidth(float pageWidth) {
        this.pageWidth = pageWidth;
    }

    public void setPageHeight(float pageHeight) {
        this.pageHeight = pageHeight;
    }

    /**
     * Any value other than -1 or 1 becomes 1.
     */
    public void setAutoFlippingDirection(int direction) {
        this.direction = direction == -1 || direction == 1 ? direction : 1;
    }

    /**
     * Sliding pauses while the banner is off the window, so no pending slide keeps it reachable,
     * and goes on when it is shown again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setAutoFlippingEnabled(isAutoSlide);
    }

    @Override
    protected void onDetachedFromWindow() {
        // isAutoSlide is kept here, so onAttachedToWindow can restart the chain.
        handler.removeMessages(AUTO_SLIDE);
        super.onDetachedFromWindow();
    }
}
