/*
 * A banner item filled from the JSON keys image_url and link; getPath supplies the image URL as
 * the banner's path.
 */
package com.zalvivan.internetshop.banner;

import com.zalvivan.internetshop.utils.annotations.JsonField;
import com.meldaro.banner.BannerItem;

public class BannerConfigItem extends BannerItem {
    @JsonField (key = "image_url")
    public String imageUrl;

    @JsonField (key = "link")
    public String link;

    @Override
    public String getPath() {
        return imageUrl;
    }
}
