/*
 * Supplies banner pages to a ViewPager. With more than one item it adds two mirror pages, the last
 * item at position 0 and the first at n + 1, so n items give n + 2 pages; zero or one item gives
 * that many pages and no mirrors. Each page inflates itemLayoutId, shows its bitmap through the
 * overridable setImage and forwards clicks with the banner and the item. init must run, through a
 * constructor or Banner.fillBanner, before the pager asks for pages.
 */
package com.meldaro.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class BannerAdapter<T extends BannerItem> extends PagerAdapter {

    protected Context context;
    private List<T> items;
    private Banner banner;

    private int itemLayoutId;
    private int itemImageViewId;

    private BannerItemClickListener<T> itemClickListener;
    private float pageWidth = 1;

    /**
     * Leaves context, items and banner unset until init is called, as Banner.fillBanner does for a
     * custom adapter.
     */
    public BannerAdapter(int itemLayoutId, int itemImageViewId) {
        this.itemLayoutId = itemLayoutId;
        this.itemImageViewId = itemImageViewId;
    }

    @Deprecated
    public BannerAdapter(Context context, List<T> items, Banner banner) {
        init(context, items, banner);
        this.itemImageViewId = R.id.banner_image;
        this.itemLayoutId = R.layout.banner_item_view;
    }

    public BannerAdapter(Context context, List<T> items, Banner banner, int itemLayoutId, int itemImageViewId) {
        init(context, items, banner);
        this.itemLayoutId = itemLayoutId;
        this.itemImageViewId = itemImageViewId;
    }

    public void init(Context context, final List<T> items, Banner banner) {
        this.context = context;
        this.items = items;
        this.banner = banner;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : (items.size() <= 1 ? items.size() : items.size() + 2);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        return arg0.equals(arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);

        final View v = inflater.inflate(itemLayoutId, null);
        int i;
        // Example with 3 items: position 0 shows item 2, position 4 shows item 0 and position 2
        // shows item 1.
        if (items.size() > 1) {
            if (position == 0) {
                i = items.size() - 1;
            } else if (position == items.size() + 1) {
                i = 0;
            } else {
                i = position - 1;
            }
        } else {
            i = 0;
        }

        final T item = items.get(i);

        // setImage receives the item index i, not the pager position.
        setImage(v, itemImageViewId, item, i);

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is read at click time, so it can be set after pages exist.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(banner, item);
                }
            }
        });

        ((ViewPager) container).addView(v, 0);
        // The view itself is the page key, which is why isViewFromObject compares the two
        // directly.
        return v;
    }

    /**
     * Subclasses override this to bind a page differently. The default casts the found view to
     * ImageView.
     */
    protected void setImage(View itemView, int itemImageViewId, T item, int position) {
        ((ImageView) itemView.findViewById(itemImageViewId)).setImageBitmap(item.getImage());
    }

    public void setOnItemClickListener(BannerItemClickListener<T> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        ((ViewPager) collection).removeView((View) view);
    }

    /**
     * Recycles every item bitmap and clears the list passed to init, which is the same list object
     * Banner received. It does not notify the pager.
     */
    public void releaseBitmaps() {
        if (items != null) {
            for (T item : items) {
                item.getImage().recycle();
            }
            items.clear();
        }
    }

    @Override
    public float getPageWidth (int position) {
        // Every page gets the same width share.
        return pageWidth;
    }

    public void setPageWidth(float pageWidth) {
        this.pageWidth = pageWidth;
    }
}
