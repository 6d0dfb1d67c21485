/*
 * Called with the banner and the item whose page was clicked.
 */
package com.meldaro.banner;

public interface BannerItemClickListener<T extends BannerItem > {
	void onItemClick(Banner banner, T item);
}
