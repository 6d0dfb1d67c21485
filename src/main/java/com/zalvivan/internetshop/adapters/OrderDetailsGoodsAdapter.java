/*
 * Lists the goods of one order: each row shows the title, the unit price and line total followed
 * by the order's currency, the count, and an image loaded from the shop server. Tapping a row
 * opens the product's detail screen through the hosting activity.
 */
package com.zalvivan.internetshop.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.picasso.Picasso;
import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.entities.OrderGood;
import com.zalvivan.internetshop.screens.DetailScreen;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.Utils;

import java.util.List;

public class OrderDetailsGoodsAdapter extends RecyclerView.Adapter<OrderGoodHolder> {
    private Context context;
    private List<OrderGood> list;
    /**
     * Appended after a space to both the price and the total.
     */
    private String currency;


    public OrderDetailsGoodsAdapter(Context context, List<OrderGood> list, String currency) {
        this.context = context;
        this.list = list;
        this.currency = currency;
    }

    @Override
    public OrderGoodHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new OrderGoodHolder(context, Utils.inflate(context, parent, R.layout.item_order_details_good));
    }

    @Override
    public int getItemCount() {
        // list must not be null here.
        return list.size();
    }

    @Override
    public void onBindViewHolder(OrderGoodHolder holder, int position) {
        final OrderGood item = list.get(position);
        holder.title.setText(item.title);
        holder.price.setText(item.price + " " + currency);
        holder.count.setText(String.valueOf(item.count));
        holder.total.setText(item.total + " " + currency);

        // The placeholder is set first so a recycled row never keeps an earlier image while
        // loading or when the path is empty.
        holder.image.setImageResource(R.drawable.plug_image);

        if (!TextUtils.isEmpty(item.imagePath)) {
            // The URL is the protocol resource, the domain from RestAPI and the image path joined
            // without a separator.
            String IMAGE_URL = context.getString(R.string.protocol_http) + RestAPI.getDomain(context) + item.imagePath;
            Picasso.with(context)
                    .load(IMAGE_URL)
                    .error(R.drawable.plug_image)
                    .into(holder.image);
        }

        // context must be a MainFragmentActivity, and item.id must be non-null for intValue.
        holder.clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainFragmentActivity) context).addScreen(DetailScreen.newInstance(null, item.id.intValue()));
            }
        });
    }

    /**
     * Copies id, price, image path and title from the order good and takes the currency from this
     * adapter.
     */
    private CatalogProduct createCatalogProduct(OrderGood item) {
        CatalogProduct product = new CatalogProduct();
        product.id = item.id;
        product.price = item.price;
        product.imagePath = item.imagePath;
        product.title = item.title;
        product.currency = currency;
        return product;
    }
}
