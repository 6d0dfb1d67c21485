/*
 * Supplies the image loading for a BannerAdapter: each item's path becomes a full URL through
 * RestAPI.assembleUrl and Picasso loads it into the item's ImageView.
 */
package com.zalvivan.internetshop.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.zalvivan.internetshop.utils.RestAPI;
import com.meldaro.banner.Banner;
import com.meldaro.banner.BannerAdapter;
import com.meldaro.banner.BannerItem;

import java.util.List;

// loads banner images from the shop server, dropping the cached first image once
public class NetworkBannerAdapter<T extends BannerItem> extends BannerAdapter<T> {
    /**
     * Per adapter instance; stays true until position 0 is bound for the first time.
     */
    private boolean firstStart = true;

    public NetworkBannerAdapter(int itemLayoutId, int itemImageViewId) {
        super(itemLayoutId, itemImageViewId);
    }

    public NetworkBannerAdapter(Context context, List<T> list, Banner banner, int itemLayoutId,
                                int itemImageViewId) {
        super(context, list, banner, itemLayoutId, itemImageViewId);
    }

    @Override
    protected void setImage(View view, int id, T
            item, int position) {
        String url = RestAPI.assembleUrl(context, item.getPath());
        if (firstStart) {
            if (position == 0) {
                // invalidate drops only Picasso's memory-cache entry for this URL, so the
                // following load cannot be served from memory.
                Picasso.with(context).invalidate(url);
                firstStart = false;
            }
        }
        Picasso.with(context)
                .load(url)
                .into((ImageView) view.findViewById(id));
    }
}
