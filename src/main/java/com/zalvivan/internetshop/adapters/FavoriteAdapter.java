/*
 * Shows the saved favorite products in a RecyclerView and keeps them in step with the local
 * database. remove takes a product out of the list and deletes it, together with any cached
 * ProductDetails and its banner rows, while keeping copies of what it deleted; undoRemove writes
 * those copies back and puts the product back at its old index. Only the last removal can be
 * undone, because each remove overwrites the saved copies. Row clicks reach the listener through
 * the base adapter, which attaches them to each holder's clickable area.
 */
package com.zalvivan.internetshop.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.db.DBHelper;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.entities.NetworkBannerItem;
import com.zalvivan.internetshop.entities.ProductDetails;
import com.zalvivan.internetshop.holders.ItemClickSupportHolder;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.views.CheckImage;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteAdapter extends ItemClickSupportAdapter<FavoriteAdapter.FavoriteHolder, CatalogProduct> {
    private Map<ImageView, AsyncTask<Void, Void, Bitmap>> asyncTaskMap = new HashMap<ImageView, AsyncTask<Void, Void, Bitmap>>();
    private Context context;
    private List<CatalogProduct> list;
    private int currentResId;
    /**
     * Single-level undo state: remove fills these three fields and undoRemove consumes them; undo
     * is null when there is nothing to restore.
     */
    private CatalogProduct undo;
    private ProductDetails productDetails;
    private int undoPosition;

    public FavoriteAdapter(Context context, List<CatalogProduct> list, int resId) {
        this.context = context;
        this.list = list;
        this.currentResId = resId;
    }

    /**
     * Removes the row at position from the list and deletes the product from the database; -1
     * (RecyclerView's NO_POSITION) is ignored. Any other position must be a valid index, since
     * list.get and list.remove are called without bounds checks.
     */
    public void remove(int position) {
        if (position != -1) {
            undo = list.get(position);
            DBHelper dbHelper = DBHelper.getHelper(context);
            dbHelper.deleteFromTable(list.remove(position), CatalogProduct.class);
            // Looks up the product's cached details by its id; null means none were stored, and
            // then only the product itself can be restored.
            productDetails = dbHelper.getItemById(Integer.valueOf(undo.getId()), ProductDetails.class, false);
            if (productDetails != null) {
                List<NetworkBannerItem> networkBannerItemsList = dbHelper.getItemsByField(NetworkBannerItem.PRODUCT_ID_COLUMN, productDetails.getId(), NetworkBannerItem.class);
                // Banners are attached to the details before their rows are deleted, so undoRemove
                // can recreate them from this array.
                productDetails.setBanners(networkBannerItemsList.toArray(new NetworkBannerItem[networkBannerItemsList.size()]));
                dbHelper.deleteByField(networkBannerItemsList, NetworkBannerItem.PRODUCT_ID_COLUMN, productDetails.getId(), NetworkBannerItem.class);
                dbHelper.deleteFromTable(productDetails, ProductDetails.class);
            }
            undoPosition = position;
            notifyItemRemoved(position);
        }
    }

    public void undoRemove() {
        if (undo != null) {
            // undoPosition must still be a valid insert index (0 to list size); the product
            // returns to the index it was removed from, for example index 2 of the original order.
            list.add(undoPosition, undo);
            DBHelper dbHelper = DBHelper.getHelper(context);
            dbHelper.createOrUpdate(undo, CatalogProduct.class);
            undo = null;

            // Details are restored only if remove found them; the banners are recreated first,
            // then the details row.
            if (productDetails != null) {
                NetworkBannerItem[] networkBannerItem = productDetails.getBanners();
                dbHelper.create(Arrays.asList(networkBannerItem), NetworkBannerItem.class);
                dbHelper.createOrUpdate(productDetails, ProductDetails.class);
                productDetails = null;
            }
            notifyItemInserted(undoPosition);
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public void onBindViewHolder(final FavoriteHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        final CatalogProduct item = list.get(position);
        holder.title.setText(item.getTitle());
        holder.price.setText(item.getPrice() + " р.");
        holder.image.setImageBitmap(item.getImage());

        holder.checkImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        // A null or empty image path skips the network load and shows the placeholder; otherwise
        // Picasso loads the URL built by RestAPI.assembleUrl and falls back to the same
        // placeholder on error.
        if (!"".equals(item.getImagePath()) && item.getImagePath() != null) {
            Picasso.with(context).load(RestAPI.assembleUrl(context, item.getImagePath()))
                    .error(R.drawable.plug_image)
                    .into(holder.image);
        } else {
            holder.image.setImageResource(R.drawable.plug_image);
        }
    }

    @Override
    public CatalogProduct getItem(int position) {
        return list.get(position);
    }

    /**
     * The second parameter is the view type; every row uses the same layout, with the favorite
     * screen background colour.
     */
    @Override
    public FavoriteHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemView = LayoutInflater.from(context).inflate(currentResId, parent, false);
        itemView.setBackgroundColor(ColorConfig.getInstance(context).favorite_screen_background);
        FavoriteHolder holder = new FavoriteHolder(itemView);
        return holder;
    }

    /**
     * Looks up the row views once and colours them from ColorConfig; the divider is optional in
     * the layout and is only coloured when present.
     */
    class FavoriteHolder extends ItemClickSupportHolder {

        TextView title, price;
        ImageView image;
        View clickable;
        CheckImage checkImage;

        public FavoriteHolder(View itemView) {
            super(itemView);

            ColorConfig colorConfig = ColorConfig.getInstance(FavoriteAdapter.this.context);

            title = (TextView) itemView.findViewById(R.id.title_id);
            price = (TextView) itemView.findViewById(R.id.price_id);
            image = (ImageView) itemView.findViewById(R.id.imageview_id);
            clickable = itemView.findViewById(R.id.clickable_area_id);
            checkImage = (CheckImage) itemView.findViewById(R.id.product_favourite);
            checkImage.setCheckedColor(colorConfig.favorite_screen_favorite_icon_color_selected);
            checkImage.setUncheckedColor(colorConfig.favorite_screen_favorite_icon_color);

            title.setTextColor(colorConfig.favorite_screen_item_title);
            price.setTextColor(colorConfig.favorite_screen_item_price);

            View divider = itemView.findViewById(R.id.divider_id);
            if (divider != null) {
                divider.setBackgroundColor(colorConfig.favorite_screen_divider);
            }
        }

        /**
         * Clicks are attached to the clickable area rather than the whole row.
         */
        @Override
        public ItemClickSupportHolder setOnClickListener(View.OnClickListener clickListener) {
            clickable.setOnClickListener(clickListener);
            return this;
        }
    }
}
