/*
 * Shows the products of the shared Cart singleton as a list and keeps a total-price label in step
 * with it. Each row reads the product at its position from the cart, so the adapter holds no copy
 * of the items. Quantity changes write the new basket count into the product and recompute the
 * total. Delete taps go to CartScreen, which calls remove. remove keeps the last removed product
 * so that undoRemove can put it back at the same index.
 */
package com.zalvivan.internetshop.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.entities.Cart;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.screens.CartScreen;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.views.IncrementorView;

public class CartAdapter extends RecyclerView.Adapter<CartAdapter.CartHolder> {

    /**
     * Receives delete taps, so the screen decides when remove is called.
     */
    private final CartScreen cartScreen;
    /**
     * Item count and row contents come straight from this singleton, so any change to the cart
     * must be followed by a notify call.
     */
    private Cart cart = Cart.getInstance();

    private Context context;
    private TextView totalSum;

    /**
     * Holds only the most recently removed product; a second remove replaces it, and undoRemove
     * then clears it.
     */
    private CatalogProduct undo;
    private int undoPosition;

    public CartAdapter(CartScreen cartScreen, Context context, TextView totalSum) {
        this.cartScreen = cartScreen;
        this.context = context;
        this.totalSum = totalSum;
        // Fills the total label at construction so it is correct before any interaction.
        updateSum();
    }

    public void remove(int position) {
        // -1 is RecyclerView's NO_POSITION, which getAdapterPosition returns for a row no longer
        // bound, so such taps remove nothing.
        if (position != -1) {
            // The product and its index are saved before removal so undoRemove can restore both.
            undo = cart.getProduct(position);
            cart.removeProductAtPosition(position);
            undoPosition = position;
            notifyDataSetChanged();
        }
    }

    public void undoRemove() {
        if (undo != null) {
            // Reinserts the product with its saved basket count at the old index. For example,
            // removing index 2 and then undoing puts it back at 2. Clearing undo makes a second
            // call do nothing.
            cart.addProductAtPosition(undoPosition, undo, undo.getBasketCount());
            undo = null;
            notifyItemInserted(undoPosition);
        }
    }

    public void updateSum() {
        // The cart total is recalculated before it is read, and the value is then formatted into
        // the localized total template.
        cart.refresh();
        totalSum.setText(String.format(context.getString(R.string.cart_total_title), cart.getTotalPrice()));
    }

    @Override
    public int getItemCount() {
        return cart.getSize();
    }

    @Override
    public void onBindViewHolder(final CartHolder holder, final int position) {
        final CatalogProduct item = cart.getProduct(position);
        // A bitmap held by the product is shown first; the branch below then replaces it with a
        // network load or the placeholder.
        holder.imageView.setImageBitmap(item.getImage());
        holder.price.setText(item.price + " " + item.currency);

        String title = item.getTitle();
        // A related product's title is appended in parentheses, for example "Title(Related)".
        if (item.relatedProduct != null) {
            title += "(" + item.relatedProduct.title + ")";
        }
        holder.title.setText(title);

        holder.value.setText(String.valueOf(item.getBasketCount()));

        if (!TextUtils.isEmpty(item.getImagePath())) {
            // Clears a recycled row's old picture so it doesn't show while the new image
            // downloads.
            holder.imageView.setImageResource(0);
            // The image path is relative; the full URL is built from the protocol string, the
            // current domain and that path.
            final String IMAGE_URL = context.getString(R.string.protocol_http) + RestAPI.getDomain(context) + item.getImagePath();
            Picasso.with(context)
                    .load(IMAGE_URL)
                    .error(R.drawable.plug_image)
                    .into(holder.imageView);
        } else {
            // A load still running for the row's previous product must not overwrite the plug.
            Picasso.with(context).cancelRequest(holder.imageView);
            holder.imageView.setImageResource(R.drawable.plug_image);
        }

        // The listener is detached before setValue, so setting a recycled row's value cannot reach
        // the listener of the product it showed before.
        holder.incrementor.setOnValueChangeListener(null);
        holder.incrementor.setValue(item.getBasketCount());
        holder.incrementor.setOnValueChangeListener(new IncrementorView.ValueChangeListener() {
            @Override
            public void valuedChange(int value) {
                // Writes the new quantity into the cart's own product object, then recomputes the
                // label's total.
                item.setBasketCount(value);
                updateSum();

                Cart.getInstance().refresh();
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion is delegated to the screen with the row's current adapter position.
                cartScreen.doDelete(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public CartHolder onCreateViewHolder(ViewGroup parent, int position) {
        // Reuses the catalog row layout, hiding its add-to-cart and favourite buttons and showing
        // the delete button instead.
        View view = LayoutInflater.from(context).inflate(R.layout.catalog_item_layout, parent, false);
        view.findViewById(R.id.product_cart).setVisibility(View.GONE);
        view.findViewById(R.id.product_favourite).setVisibility(View.GONE);
        view.findViewById(R.id.product_delete).setVisibility(View.VISIBLE);
        CartHolder holder = new CartHolder(view);
        view.setBackgroundColor(ColorConfig.getInstance(context).cart_screen_background);
        return holder;
    }

    /**
     * Colors come from ColorConfig once when the holder is created, not on each bind.
     */
    class CartHolder extends RecyclerView.ViewHolder {

        View clickable;
        ImageView imageView;
        TextView value;
        TextView title;
        TextView price;
        ImageView delete;
        IncrementorView incrementor;

        public CartHolder(View itemView) {
            super(itemView);

            clickable = itemView.findViewById(R.id.clickable_area_id);
            imageView = (ImageView) itemView.findViewById(R.id.imageview_id);
            value = (TextView) itemView.findViewById(R.id.value_id);
            title = (TextView) itemView.findViewById(R.id.title_id);
            price = (TextView) itemView.findViewById(R.id.price_id);
            delete = (ImageView) itemView.findViewById(R.id.product_delete);

            ColorConfig colorConfig = ColorConfig.getInstance(context);

            title.setTextColor(colorConfig.cart_screen_item_title);
            price.setTextColor(colorConfig.cart_screen_item_price);

            View divider = itemView.findViewById(R.id.divider_id);
            // The divider is optional in the layout, so it is colored only if present.
            if (divider != null) {
                divider.setBackgroundColor(colorConfig.cart_screen_divider);
            }

            incrementor = (IncrementorView) itemView.findViewById(R.id.incrementor_view);
            incrementor.setCardBackgroundColor(colorConfig.cart_screen_incrementor_background);
            incrementor.setPlusColor(colorConfig.cart_screen_incrementor_plus);
            incrementor.setMinusColor(colorConfig.cart_screen_incrementor_minus);
            incrementor.setValueColor(colorConfig.cart_screen_incrementor_value);
            value.setTextColor(colorConfig.cart_screen_incrementor_value);
            // The delete icon uses a fixed tint rather than a ColorConfig value.
            delete.setColorFilter(Color.parseColor("#dddddd"), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
