/*
 * Paginated list for one catalog section that can mix subsection tiles, product cards and text
 * headers, each with its own holder type. The base PaginationAdapter pages through the list, and
 * getUrl tells it what to request: section id, next page number, page size and sort suffix. The
 * constructor sizes grid images from the screen width, and getActualSize subtracts section tiles
 * from the count the base class uses. Product cards add the chosen quantity to the shared Cart,
 * toggle a favourite stored through DBHelper, and keep the chosen quantity on the product object
 * so it survives recycling.
 */
package com.zalvivan.internetshop.adapters;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.analytics.A;
import com.zalvivan.internetshop.analytics.EasyTracker;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.db.DBHelper;
import com.zalvivan.internetshop.entities.Cart;
import com.zalvivan.internetshop.entities.CatalogHeader;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.entities.CatalogSection;
import com.zalvivan.internetshop.entities.ListItem;
import com.zalvivan.internetshop.entities.SortType;
import com.zalvivan.internetshop.holders.ItemClickSupportHolder;
import com.zalvivan.internetshop.utils.EntityUtils;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.Utils;
import com.zalvivan.internetshop.utils.WrapInt;
import com.zalvivan.internetshop.views.CheckImage;
import com.zalvivan.internetshop.views.IncrementorView;
import com.meldaro.banner.Banner;

import java.util.List;

public class CatalogAdapter extends PaginationAdapter<CatalogProduct> {

    /**
     * Section and product row layouts can be swapped by setResId; only holders created afterwards
     * use the new layouts.
     */
    private int sectionResId;
    private int productResId;
    /**
     * Section id inserted into the content request path.
     */
    private int section;
    /**
     * Appended as-is to the end of the request URL through string concatenation.
     */
    private SortType sortQuery;
    /**
     * Recomputed on each getActualSize call; it holds the number of section tiles currently in the
     * list.
     */
    private int sectionCount;
    /**
     * Width in pixels given to row images when the row layout contains a module view.
     */
    private int elementSize;
    private DBHelper dbHelper;

    public CatalogAdapter(Activity context, WrapInt page,
                          List<ListItem> list, int sectionResId, int productResId, int preloaderResId, int section,
                          SortType sortQuery) {
        super(context, page, list, preloaderResId, CatalogProduct.class);
        this.section = section;
        this.sectionResId = sectionResId;
        this.productResId = productResId;

        this.sortQuery = sortQuery;

        Display display = context.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // widthPixels is a pixel count, so elementSize is in pixels as well.
        float dpWidth = outMetrics.widthPixels;
        final int spacingInPixels = context.getResources().getDimensionPixelSize(R.dimen.common_padding_3);
        // Landscape shows three columns, portrait two
        elementSize = ((int) dpWidth - spacingInPixels) / (context.getResources().getBoolean(R.bool.is_land) ? 3 : 2) - spacingInPixels;

        // Used during binding to check whether a product is already stored as a favourite.
        dbHelper = DBHelper.getHelper(context);
    }

    /**
     * Returns this so it can be chained after the constructor.
     */
    public CatalogAdapter setResId(int sectionResId, int productResId) {
        this.sectionResId = sectionResId;
        this.productResId = productResId;
        return this;
    }

    @Override
    protected String getUrl() {
        // The page counter is zero-based while the request is one-based. Page 0 requests page 1
        // with PER_PAGE items, followed by the sort suffix.
        return RestAPI.assembleUrl(getContext(),
                getContext().getString(R.string.get_dir_content) + section +
                        String.format(getContext().getString(R.string.page_per_page), getPage().getValue() + 1, PER_PAGE) +
                        sortQuery);
    }

    @Override
    public void onBindViewHolder(ItemClickSupportHolder holder, int position) {
        // The base class binds its own row types first; this switch then fills the
        // catalog-specific ones.
        super.onBindViewHolder(holder, position);
        switch (getItemViewType(position)) {
            case ListItem.CATALOG_SECTION:
                bindCatalogView((CatalogSectionHolder) holder, position);
                break;
            case ListItem.CATALOG_PRODUCT:
                bindProductView((CatalogProductHolder) holder, position);
                break;
            case ListItem.CATALOG_TEXT_HEADER:
                final CatalogHeader header = (CatalogHeader) getItem(position);
                ((HeaderHolder) holder).title.setText(header.getText());
                break;
        }
    }

    protected void bindProductView(final CatalogProductHolder holder, int position) {
        final CatalogProduct catalogProduct = (CatalogProduct) getItem(position);
        holder.title.setText(catalogProduct.getTitle());
        // A price of 0 shows an empty label rather than "0" with a currency.
        holder.price.setText((catalogProduct.getPrice() == 0) ? "" :
                (catalogProduct.getPrice() + " " + catalogProduct.getCurrency()));

        if (!TextUtils.isEmpty(catalogProduct.getImagePath())) {
            // Clears the previous image of a recycled holder before the new one loads.
            holder.image.setImageResource(0);
            // Product image paths are relative and need the protocol and domain prefix.
            final String IMAGE_URL = getContext().getString(R.string.protocol_http) + RestAPI.getDomain(getContext()) + catalogProduct.getImagePath();
            Picasso.with(getContext())
                    .load(IMAGE_URL)
                    .error(R.drawable.plug_image)
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.plug_image);
        }

        holder.productCart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Cart cart = Cart.getInstance();
                // Adds the quantity currently shown in the incrementor, then refreshes the cart
                // totals.
                cart.addProduct(catalogProduct, holder.incrementor.getValue()).refresh();
                // Resets both the stored count and the visible value to 1, so the next add starts
                // from one.
                catalogProduct.setCount(1);
                holder.incrementor.setValue(1);
                // The snackbar action casts the context, so this adapter must be hosted by
                // MainFragmentActivity for that action to work.
                Snackbar.make(holder.itemView, R.string.action_snackbar_added, Snackbar.LENGTH_SHORT)
                        .setAction(R.string.action_snackbar_open_cart, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                EasyTracker.getInstance().trackEvent(A.CATEGORY_CART, A.ACTION_CART_OPEN, A.LABEL_OPEN_FROM_POPUP);
                                ((MainFragmentActivity) getContext()).showCart();
                            }
                        })
                        .show();
                // Records an analytics event that includes the product title.
                EasyTracker.getInstance().trackEvent(A.CATEGORY_CART, A.ACTION_ADD_LIST, A.ACTION_ADD_LIST + ": " + catalogProduct.getTitle());
            }
        });

        // Favourites are hidden on landscape phones and shown in portrait or on tablets.
        if (getContext().getResources().getBoolean(R.bool.is_land)
                && !getContext().getResources().getBoolean(R.bool.is_tablet)) {
            holder.productFavourite.setVisibility(View.GONE);
        } else {
            holder.productFavourite.setVisibility(View.VISIBLE);
            // The checked state comes from the database on each bind, so a recycled holder never
            // keeps another product's state.
            holder.productFavourite.setChecked(dbHelper.isExists(catalogProduct.getId(), CatalogProduct.class));
            holder.productFavourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Persisting the favourite change is delegated to EntityUtils.
                    EntityUtils.updateFavouriteInDB(getContext(), catalogProduct);
                }
            });
        }

        // Detaching the listener before setValue keeps the restored count from being reported to
        // the listener of an earlier product.
        holder.incrementor.setOnValueChangeListener(null);
        holder.incrementor.setValue(catalogProduct.getCount());
        holder.incrementor.setOnValueChangeListener(new IncrementorView.ValueChangeListener() {
            @Override
            public void valuedChange(int value) {
                // Storing the count on the product lets a rebind restore the value the user chose.
                catalogProduct.setCount(value);
            }
        });
    }

    protected void bindCatalogView(final CatalogSectionHolder holder, int position) {
        final CatalogSection catalogSection = (CatalogSection) getItem(position);
        // Unlike product images, section image paths are loaded as given, with no domain prefix.
        if (!TextUtils.isEmpty(catalogSection.getImagePath())) {
            holder.imageView.setImageResource(0);
            Picasso.with(getContext())
                    .load(catalogSection.getImagePath())
                    .error(R.drawable.image_category)
                    .into(holder.imageView);
        } else {
            holder.imageView.setImageResource(R.drawable.image_category);
        }
        holder.textView.setText(catalogSection.getTitle());
    }

    @Override
    protected int getActualSize() {
        // sectionCount is the number of section items now in the list.
        sectionCount = 0;
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemViewType(i) == ListItem.CATALOG_SECTION) {
                sectionCount++;
            }
        }
        return super.getActualSize() - sectionCount;
    }

    @Override
    public ItemClickSupportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The base class creates holders for its own types. Sections, products and headers replace
        // that holder.
        ItemClickSupportHolder holder = super.onCreateViewHolder(parent, viewType);
        switch (viewType) {
            case ListItem.CATALOG_SECTION:
                // Section tiles get the grid width only in layouts that contain a module view.
                final View view = Utils.inflate(getContext(), parent, sectionResId);
                holder = new CatalogSectionHolder(view);
                View module = view.findViewById(R.id.module);
                if (module != null) {
                    ((CatalogSectionHolder) holder).imageView.getLayoutParams().width = elementSize;
                }
                break;
            case ListItem.CATALOG_PRODUCT:
                // Product cards take their icon and favourite colors from ColorConfig when the
                // holder is created.
                ColorConfig colorConfig = ColorConfig.getInstance(getContext());
                final View product = Utils.inflate(getContext(), parent, productResId);
                holder = new CatalogProductHolder(Utils.inflate(getContext(), parent, productResId));
                ((CatalogProductHolder) holder).productCart.setColorFilter(colorConfig.catalog_screen_item_icon, PorterDuff.Mode.SRC_ATOP);
                ((CatalogProductHolder) holder).productFavourite.setCheckedColor(colorConfig.catalog_screen_favorite_icon_color_selected);
                ((CatalogProductHolder) holder).productFavourite.setUncheckedColor(colorConfig.catalog_screen_favorite_icon_color);
                ((CatalogProductHolder) holder).productFavourite.setChecked(false);
                module = product.findViewById(R.id.module);
                if (module != null) {
                    ((CatalogProductHolder) holder).image.getLayoutParams().width = elementSize;
                }
                break;
            case ListItem.CATALOG_TEXT_HEADER:
                // Headers always use the fixed catalog_header layout, whatever setResId selected.
                holder = new HeaderHolder(Utils.inflate(getContext(), parent, R.layout.catalog_header));
        }
        return holder;
    }

    /**
     * Header rows attach no click listener and return null from setOnClickListener.
     */
    class HeaderHolder extends ItemClickSupportHolder {

        TextView title;

        public HeaderHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.catalog_header);
        }

        @Override
        public ItemClickSupportHolder setOnClickListener(View.OnClickListener clickListener) {
            return null;
        }
    }

    /**
     * Clicks attach to the clickable area inside the tile, not to the whole row view.
     */
    class CatalogSectionHolder extends ItemClickSupportHolder {
        View view, clickable;
        ImageView imageView;
        TextView textView;

        public CatalogSectionHolder(View itemView) {
            super(itemView);
            view = itemView;

            ColorConfig colorConfig = ColorConfig.getInstance(getContext());

            clickable = itemView.findViewById(R.id.clickable_area_id);
            imageView = (ImageView) itemView.findViewById(R.id.imageview_id);
            textView = (TextView) itemView.findViewById(R.id.textview_id);

            // Tile colors are applied once here, and the divider is colored only if the layout has
            // one.
            textView.setTextColor(colorConfig.catalog_category_screen_item_title);

            View divider = view.findViewById(R.id.divider_id);
            if (divider != null) {
                divider.setBackgroundColor(colorConfig.catalog_category_screen_divider);
            }
        }

        @Override
        public CatalogSectionHolder setOnClickListener(View.OnClickListener clickListener) {
            clickable.setOnClickListener(clickListener);
            return this;
        }
    }

    /**
     * Wraps a Banner view as a row; it attaches no click listener.
     */
    class BannerHolder extends ItemClickSupportHolder {
        private final Banner banner;

        public BannerHolder(Banner itemView) {
            super(itemView);
            banner = itemView;
        }

        @Override
        public ItemClickSupportHolder setOnClickListener(View.OnClickListener clickListener) {
            return null;
        }

        public Banner getBanner() {
            return banner;
        }
    }

    /**
     * Card views are looked up once and tinted from ColorConfig. The quantity selector reuses the
     * cart screen's incrementor colors.
     */
    class CatalogProductHolder extends ItemClickSupportHolder {
        TextView title, price;
        ImageView image;
        ImageView productCart;
        CheckImage productFavourite;
        IncrementorView incrementor;
        View clickable;

        public CatalogProductHolder(View itemView) {
            super(itemView);
            ColorConfig colorConfig = ColorConfig.getInstance(getContext());
            title = (TextView) itemView.findViewById(R.id.title_id);
            price = (TextView) itemView.findViewById(R.id.price_id);
            image = (ImageView) itemView.findViewById(R.id.imageview_id);
            clickable = itemView.findViewById(R.id.clickable_area_id);

            incrementor = (IncrementorView) itemView.findViewById(R.id.incrementor_view);
            incrementor.setCardBackgroundColor(colorConfig.cart_screen_incrementor_background);
            incrementor.setPlusColor(colorConfig.cart_screen_incrementor_plus);
            incrementor.setMinusColor(colorConfig.cart_screen_incrementor_minus);
            incrementor.setValueColor(colorConfig.cart_screen_incrementor_value);

            productCart = (ImageView) itemView.findViewById(R.id.product_cart);
            productCart.setColorFilter(colorConfig.catalog_screen_item_icon, PorterDuff.Mode.SRC_ATOP);

            productFavourite = (CheckImage) itemView.findViewById(R.id.product_favourite);

            title.setTextColor(colorConfig.catalog_screen_item_title);
            price.setTextColor(colorConfig.catalog_screen_item_price);

            View divider = itemView.findViewById(R.id.divider_id);
            if (divider != null) {
                divider.setBackgroundColor(colorConfig.catalog_screen_divider);
            }
        }

        /**
         * Row clicks go to the clickable area, separate from the cart and favourite buttons, which
         * have their own listeners from bindProductView.
         */
        @Override
        public ItemClickSupportHolder setOnClickListener(View.OnClickListener clickListener) {
            clickable.setOnClickListener(clickListener);
            return this;
        }
    }
}
