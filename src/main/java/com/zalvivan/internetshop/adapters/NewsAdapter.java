/*
 * Shows a paginated news list on PaginationAdapter, with a preloader row layout and NewsItem as
 * the item class. It adds the news row type, filling in the title, a short date and the announce
 * text rendered from HTML. getUrl builds the request for the next page from the news section index
 * in Config, the page number and page size, and a date sort.
 */
package com.zalvivan.internetshop.adapters;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.entities.ListItem;
import com.zalvivan.internetshop.entities.NewsItem;
import com.zalvivan.internetshop.holders.ItemClickSupportHolder;
import com.zalvivan.internetshop.utils.ColorUtils;
import com.zalvivan.internetshop.utils.DateUtils;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.Utils;
import com.zalvivan.internetshop.utils.WrapInt;

import java.util.List;

public class NewsAdapter extends PaginationAdapter<NewsItem> {

    public NewsAdapter(Context context, WrapInt currentPage, List<ListItem> list) {
        super(context, currentPage, list, R.layout.preloader_item, NewsItem.class);
    }

    @Override
    public void onBindViewHolder(ItemClickSupportHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        switch (getItemViewType(position)) {
            case ListItem.NEWS_ITEM:
                // Items at a news row position are expected to be NewsItem.
                NewsItem item = (NewsItem) getItem(position);

                NewsHolder newsHolder = (NewsHolder) holder;
                newsHolder.title.setText(item.getTitle());

                // The date is parsed from the news format and reformatted short; an empty result
                // hides the date view.
                String date = formatDate(item.getDate());

                if (TextUtils.isEmpty(date)) {
                    newsHolder.date.setVisibility(View.GONE);
                } else {
                    // Set back to visible because a recycled holder may have been hidden for an
                    // earlier item.
                    newsHolder.date.setVisibility(View.VISIBLE);
                    newsHolder.date.setText(date);
                }
                // Html.fromHtml turns the announce markup into styled text.
                newsHolder.desc.setText(Html.fromHtml(item.getAnnounce()));
                break;
        }
    }

    private String formatDate(String date) {
        return DateUtils.formatShortDate(DateUtils.parseNewsDate(date));
    }

    /**
     * The parameter named position holds the view type.
     */
    @Override
    public ItemClickSupportHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Super creates the holder for the other types; a news row replaces it.
        ItemClickSupportHolder holder = super.onCreateViewHolder(parent, position);

        switch (position) {
            case ListItem.NEWS_ITEM:
                holder = new NewsHolder(Utils.inflate(getContext(), parent, R.layout.news_item_layout));
                break;
        }

        return holder;
    }

    @Override
    protected String getUrl() {
        // The page counter is zero-based and the server page one-based: with a counter of 0 the
        // format resource receives page 1 and PER_PAGE.
        Context context = getContext();
        return RestAPI.assembleUrl(
                context,
                context.getString(R.string.get_news) +
                        "?section=" + Config.getInstance(getContext()).getNewsIndex() +
                        String.format(context.getString(R.string.page_per_page), getPage().getValue() + 1, PER_PAGE) +
                        context.getString(R.string.sort_by_date_ascending)
        );
    }

    /**
     * Colours every view from ColorConfig when created and tints the arrow icon; the divider is
     * optional in the layout.
     */
    class NewsHolder extends ItemClickSupportHolder {
        TextView title, desc, date;
        View clickable;

        public NewsHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title_id);
            desc = (TextView) itemView.findViewById(R.id.desc_id);
            date = (TextView) itemView.findViewById(R.id.date_id);
            clickable = itemView.findViewById(R.id.clickable_area_id);
            ImageView arrow = (ImageView) itemView.findViewById(R.id.news_more);

            ColorConfig colorConfig = ColorConfig.getInstance(NewsAdapter.this.getContext());
            title.setTextColor(colorConfig.news_screen_title);
            desc.setTextColor(colorConfig.news_screen_description);
            date.setTextColor(colorConfig.news_screen_date);
            ColorUtils.colorImage(arrow, colorConfig.news_screen_arrow);

            View divider = itemView.findViewById(R.id.divider_id);
            if (divider != null) {
                divider.setBackgroundColor(colorConfig.news_screen_divider);
            }
        }

        /**
         * Clicks go to the clickable area, not the whole row.
         */
        @Override
        public ItemClickSupportHolder setOnClickListener(View.OnClickListener clickListener) {
            clickable.setOnClickListener(clickListener);

            return this;
        }
    }
}
