/*
 * Fetches the main banner config over RestAPI and fills the Banner once the first item's picture
 * arrives. doInBackground only starts the request and always returns null, so the onPostExecute
 * call that the framework makes skips its body. The real fill happens when the Picasso target
 * receives the bitmap and calls onPostExecute with the whole item list. A failed request or image
 * leaves the banner untouched.
 */
package com.zalvivan.internetshop.loaders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;

import com.android.volley.VolleyError;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.adapters.NetworkBannerAdapter;
import com.zalvivan.internetshop.banner.BannerConfigItem;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.VolleyCallback;
import com.meldaro.banner.Banner;
import com.meldaro.banner.BannerItem;

import java.util.List;
import java.util.Map;

/**
 * Загрузчик баннера
 */
public class BannerLoader extends AsyncTask<Void, Void, List<? extends BannerItem>>
{
    private final Banner banner;
    /**
     * Taken from the banner view at construction and used for the request, for Picasso and for
     * resources.
     */
    private final Context context;

    public BannerLoader(Banner banner)
    {
        this.banner = banner;
        context = banner.getContext();
    }

    @Override
    protected List<? extends BannerItem> doInBackground(Void... params)
    {
        RestAPI.receiveMainBanner(context, new VolleyCallback<List<BannerConfigItem>>()
        {
            @Override
            public void success(Map<String, String> responseHeaders, List<BannerConfigItem> items)
            {
                // An empty config list ends here, so the banner is neither shown nor filled.
                if (!items.isEmpty())
                {
                    // Only the first item's image is loaded before the banner fills; the other
                    // items are passed on without a bitmap set here.
                    final BannerConfigItem item = items.get(0);
                    Target target = new Target()
                    {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from)
                        {
                            item.setImage(bitmap);
                            banner.setVisibility(View.VISIBLE);
                            // Runs the fill step directly with the full list, because the task's
                            // own result was null.
                            onPostExecute(items);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable)
                        {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable)
                        {
                        }
                    };
                    // Picasso holds a target weakly; the banner's tag keeps this one until it fires.
                    banner.setTag(target);
                    Picasso.with(context).load(RestAPI.assembleUrl(context, item.getPath())).into(target);
                }
            }

            @Override
            public void error(VolleyError error)
            {
            }
        });
        return null;
    }

    @Override
    protected void onPostExecute(List<? extends BannerItem> result)
    {
        if (result != null && !result.isEmpty())
        {
            // Pages take 65% of the width when the is_land resource is true, and the full width
            // otherwise.
            banner.setPageWidth(context.getResources().getBoolean(R.bool.is_land) ? 0.65f : 1f);
            banner.fillBanner(result, new NetworkBannerAdapter(R.layout.banner_item_view, R.id.banner_image));
            banner.setAutoFlippingEnabled(true);
        }
    }
}
