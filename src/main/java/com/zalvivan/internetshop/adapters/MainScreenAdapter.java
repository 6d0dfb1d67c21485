/*
 * Builds the main screen list on CatalogAdapter with fixed main-screen layouts, the catalog index
 * from Config and the default sort. It adds a banner row, whose images a BannerLoader task loads
 * at bind time, and a sections row hosting a nested RecyclerView. Each sections row gets a new
 * nested MainScreenAdapter over its own sections, with padding turned off and clicks forwarded to
 * this adapter's listener. Catalog cards get a top padding rule and main-screen colours.
 */
package com.zalvivan.internetshop.adapters;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.entities.ListItem;
import com.zalvivan.internetshop.entities.MainCatalogSections;
import com.zalvivan.internetshop.entities.SortType;
import com.zalvivan.internetshop.holders.ItemClickSupportHolder;
import com.zalvivan.internetshop.loaders.BannerLoader;
import com.zalvivan.internetshop.utils.AppUtils;
import com.zalvivan.internetshop.utils.WrapInt;
import com.meldaro.banner.Banner;

import java.util.List;

public class MainScreenAdapter extends CatalogAdapter {
    /**
     * When false, bindCatalogView leaves card padding as inflated; nested adapters for section
     * rows set it to false.
     */
    public boolean addPadding = true;

    /**
     * The context must be an Activity: section rows cast getContext() back to Activity to build
     * nested adapters.
     */
    public MainScreenAdapter(Activity context, WrapInt page, List<ListItem> list) {
        super(
                context,
                page,
                list,
                R.layout.main_catalog_category_item_layout,
                R.layout.catalog_item_layout,
                R.layout.preloader_item,
                Config.getInstance(context).getCatalogIndex(),
                SortType.DEFAULT
        );
    }

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    /**
     * The parameter is the view type; the banner and sections rows are created in code, every
     * other type by CatalogAdapter.
     */
    @Override
    public ItemClickSupportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemClickSupportHolder itemClickSupportHolder;

        switch (viewType) {
            case ListItem.CATALOG_BANNER:
                itemClickSupportHolder = new BannerHolder(new Banner(getContext()));
                break;
            case ListItem.MAIN_CATALOG_SECTIONS: {
                RecyclerView recyclerView = new RecyclerView(getContext());
                recyclerView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                ));
                itemClickSupportHolder = new SectionsRecyclerView(recyclerView);
                break;
            }
            default:
                itemClickSupportHolder = super.onCreateViewHolder(parent, viewType);
        }

        return itemClickSupportHolder;
    }

    @Override
    public void onBindViewHolder(ItemClickSupportHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ListItem.CATALOG_BANNER: {
                // Every bind of a banner row starts a new loader task, so a row scrolled back into
                // view loads again.
                AppUtils.executeTask(new BannerLoader(((BannerHolder) holder).getBanner()));
                break;
            }
            case ListItem.MAIN_CATALOG_SECTIONS: {
                // An item at a sections position is expected to be MainCatalogSections; the cast
                // fails otherwise.
                MainCatalogSections mainCatalogSections = (MainCatalogSections) getItem(position);

                RecyclerView recyclerView = (RecyclerView) holder.itemView;
                setTopPadding(recyclerView, getContext().getResources().getDimensionPixelSize(R.dimen.main_category_padding_top));
                recyclerView.setLayoutManager(getLayoutManagerForSections(mainCatalogSections.sections.size()));

                // A fresh adapter with its own page counter replaces the row's previous adapter on
                // each bind.
                MainScreenAdapter mainScreenAdapter = new MainScreenAdapter((Activity) getContext(),
                        new WrapInt(), mainCatalogSections.sections);
                mainScreenAdapter.setOnItemClickListener(new OnItemClickListener<ListItem>() {
                    @Override
                    public void onItemClick(RecyclerView.ViewHolder holder, ListItem item) {
                        // The outer listener is fetched at click time; the holder passed on is the
                        // nested row's holder.
                        if (getItemClickListener() != null) {
                            getItemClickListener().onItemClick(holder, item);
                        }
                    }
                });
                // Set before setAdapter so the nested cards are bound without the padding rule.
                mainScreenAdapter.addPadding = false;
                recyclerView.setAdapter(mainScreenAdapter);

                break;
            }
            default:
                super.onBindViewHolder(holder, position);
        }
    }


    @Override
    protected void bindCatalogView(CatalogAdapter.CatalogSectionHolder holder, int position) {
        super.bindCatalogView(holder, position);

        if (addPadding) {
            // A card right after a section row gets no padding. Any other card, including the one
            // at position 0, gets the top padding.
            if (position != 0 && getItemViewType(position - 1) == ListItem.CATALOG_SECTION) {
                // For example, with a section row at 2, the card at 3 gets zero padding, while a
                // card at 0 gets the top padding.
                holder.view.setPadding(0, 0, 0, 0);
            } else {
                setTopPadding(holder.view, getContext().getResources().getDimensionPixelSize(R.dimen.main_category_padding_top));
            }
        }

        ColorConfig colorConfig = ColorConfig.getInstance(getContext());

        holder.clickable.setBackgroundColor(colorConfig.main_screen_default_card_background);
        holder.textView.setTextColor(colorConfig.main_screen_default_card_text);
    }

    private void setTopPadding(View view, int padding) {
        view.setPadding(0, padding, 0, 0);
    }

    /**
     * Portrait always uses a vertical list. In landscape, 0 to 2 sections use a 2-column grid,
     * exactly 3 a 3-column grid, and 4 or more a LinearLayoutPagerManager built with 3; for
     * example, 5 sections take that last branch.
     */
    public RecyclerView.LayoutManager getLayoutManagerForSections(int size) {
        boolean isLand = getContext().getResources().getBoolean(R.bool.is_land);
        RecyclerView.LayoutManager layoutManager;

        if (!isLand) {
            layoutManager = new LinearLayoutManager(getContext());
        } else if (size <= 3) {
            layoutManager = new GridLayoutManager(getContext(), size < 3 ? 2 : 3);
        } else {
            layoutManager = new LinearLayoutPagerManager(getContext(), 3);
        }

        return layoutManager;
    }
}
