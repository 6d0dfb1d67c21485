/*
 * Wraps an inflated RecyclerView with a back-to-top bar tinted from the toolbar colors in
 * ColorConfig. A scroll listener shows the bar when scrolling down reaches the last item, unless
 * the adapter is a PaginationAdapter whose hasMore is true. It hides the bar when scrolling up
 * leaves the end out of view. Tapping the bar smooth-scrolls to the first item. The RecyclerView
 * must use a LinearLayoutManager, since the listener casts to it.
 */
package com.zalvivan.internetshop.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.adapters.PaginationAdapter;
import com.zalvivan.internetshop.configs.ColorConfig;

public class RecyclerViewWithEndIndicator extends FrameLayout {

    public RecyclerViewWithEndIndicator(Context context) {
        super(context);
        init();
    }

    public RecyclerViewWithEndIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RecyclerViewWithEndIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private RecyclerView recyclerView;
    private View backToTop;

    private void init() {
        inflate(getContext(), R.layout.recyclew_view_with_fab, this);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_id);
        backToTop = findViewById(R.id.back_to_top);
        backToTop.setBackgroundColor(ColorConfig.getInstance(getContext()).toolbar_background);
        TextView backToTopText = (TextView)backToTop.findViewById(R.id.back_to_top_text);
        backToTopText.setTextColor(ColorConfig.getInstance(getContext()).toolbar_text);
        // Index 2 is the right drawable, so the text view's layout must set one.
        backToTopText.getCompoundDrawables()[2].setColorFilter(ColorConfig.getInstance(getContext()).toolbar_text, PorterDuff.Mode.SRC_ATOP);
        backToTop.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerView.smoothScrollToPosition(0);
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Example: with 20 items, 5 on screen and the first visible at 15, 5 + 15 = 20, so
                // the end has been reached.
                int pastVisiblesItems = layoutManager.findFirstVisibleItemPosition();
                if (dy > 0) //check for scroll down
                {
                    if ((visibleItemCount + pastVisiblesItems) >= totalItemCount) {
                        RecyclerView.Adapter adapter = recyclerView.getAdapter();
                        if (adapter instanceof PaginationAdapter) {
                            // While hasMore is true, the bar stays hidden even at the end.
                            if (!((PaginationAdapter) adapter).hasMore()) {
                                showBackToTop();
                            } else {
                                hideBackToTop();
                            }
                        } else {
                            // Adapters without pagination show the bar as soon as the last item is
                            // in view.
                            showBackToTop();
                        }
                    }
                } else {
                    // A zero dy also takes this branch. The bar hides only once the end has
                    // scrolled out of view.
                    if ((visibleItemCount + pastVisiblesItems) < totalItemCount) {
                        hideBackToTop();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            }
        });
    }

    private void showBackToTop() {
        // These checks skip setVisibility when the bar is already in the wanted state.
        if (backToTop.getVisibility() != View.VISIBLE) {
            backToTop.setVisibility(View.VISIBLE);
        }
    }

    private void hideBackToTop() {
        if (backToTop.getVisibility() != View.GONE) {
            backToTop.setVisibility(View.GONE);
        }
    }
}
