/*
 * Shows the details of a single order fetched from the server. getInstance stores the order id in
 * the fragment arguments. onViewCreated binds every text view, colours labels and values from
 * ColorConfig, then starts load. load builds the request URL from that id through getUrl, and its
 * success callback fills the text views and the goods list. The pending request is kept in a field
 * so onDestroy can cancel it.
 */
package com.zalvivan.internetshop.screens;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.adapters.OrderDetailsGoodsAdapter;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.entities.Order;
import com.zalvivan.internetshop.loaders.VolleyLoader;
import com.zalvivan.internetshop.utils.JsonObjectHeaderReturnRequest;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.TextUtils;
import com.zalvivan.internetshop.utils.VolleyCallback;

import java.util.Map;

public class OrderDetailsScreen extends ScreenFragment {
    public static final String TAG = "com.zalvivan.internetshop.screens.OrderDetailsScreen";

    /**
     * Factory that stores the order id under EXTRA_ID; getUrl reads it back from the arguments, so
     * screens built without this method have no id to request.
     */
    public static Screen getInstance(int orderId) {
        OrderDetailsScreen screen = new OrderDetailsScreen();
        Bundle bundle = new Bundle();
        bundle.putInt(ScreenFragment.EXTRA_ID, orderId);
        screen.setArguments(bundle);
        return screen;
    }

    private TextView title;
    private TextView orderDate;
    private TextView total;
    private TextView status;
    private TextView name;
    private TextView phone;
    private TextView email;
    private TextView delivery;
    private TextView date;
    private TextView time;
    private TextView address;
    private TextView postcode;

    private RecyclerView orderList;

    /**
     * Kept so onDestroy can cancel the request if the screen goes away before the reply arrives.
     */
    private JsonObjectHeaderReturnRequest orderInfoRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        title = (TextView) view.findViewById(R.id.order_info_id);
        orderDate = (TextView) view.findViewById(R.id.order_info_date);

        TextView statusTitle = (TextView) view.findViewById(R.id.order_info_status_title);
        // The label text is the status string followed by ": ", so a label "Status" is shown as
        // "Status: ".
        statusTitle.setText(String.format("%s: ", getContext().getString(R.string.order_info_status)));

        status = (TextView) view.findViewById(R.id.order_info_status);
        total = (TextView) view.findViewById(R.id.order_info_total);
        name = (TextView) view.findViewById(R.id.order_info_name);
        postcode = (TextView) view.findViewById(R.id.order_info_postcode);
        address = (TextView) view.findViewById(R.id.order_info_address);
        phone = (TextView) view.findViewById(R.id.order_info_phone);
        email = (TextView) view.findViewById(R.id.order_info_email);
        delivery = (TextView) view.findViewById(R.id.order_info_delivery);
        date = (TextView) view.findViewById(R.id.order_info_date_delivery);
        time = (TextView) view.findViewById(R.id.order_info_time_delivery);

        orderList = (RecyclerView) view.findViewById(R.id.order_info_goods);
        // The manager refuses vertical scrolling, so the goods list does not take vertical scroll
        // gestures itself.
        orderList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });

        // Section titles share lk_order_entry_title and their values share lk_order_entry_text, so
        // each label/value pair is told apart by colour alone.
        ColorConfig cc = ColorConfig.getInstance(getContext());

        view.findViewById(R.id.order_details_separator_1).setBackgroundColor(cc.lk_order_separator);
        view.findViewById(R.id.order_details_separator_2).setBackgroundColor(cc.lk_order_separator);
        view.findViewById(R.id.order_details_separator_3).setBackgroundColor(cc.lk_order_separator);

        title.setTextColor(cc.lk_order_id);
        orderDate.setTextColor(cc.lk_order_date);

        statusTitle.setTextColor(cc.lk_order_entry_title);
        status.setTextColor(cc.lk_order_entry_text);

        total.setTextColor(cc.lk_order_total_price);

        ((TextView) view.findViewById(R.id.lk_order_info_title)).setTextColor(cc.lk_order_info_title);

        ((TextView) view.findViewById(R.id.order_info_name_title)).setTextColor(cc.lk_order_entry_title);
        name.setTextColor(cc.lk_order_entry_text);

        ((TextView) view.findViewById(R.id.order_info_postcode_title)).setTextColor(cc.lk_order_entry_title);
        postcode.setTextColor(cc.lk_order_entry_text);

        ((TextView) view.findViewById(R.id.order_info_address_title)).setTextColor(cc.lk_order_entry_title);
        address.setTextColor(cc.lk_order_entry_text);

        ((TextView) view.findViewById(R.id.order_info_phone_title)).setTextColor(cc.lk_order_entry_title);
        phone.setTextColor(cc.lk_order_entry_text);

        ((TextView) view.findViewById(R.id.order_info_email_title)).setTextColor(cc.lk_order_entry_title);
        email.setTextColor(cc.lk_order_entry_text);

        ((TextView) view.findViewById(R.id.order_info_delivery_title)).setTextColor(cc.lk_order_entry_title);
        delivery.setTextColor(cc.lk_order_entry_text);

        ((TextView) view.findViewById(R.id.order_info_date_delivery_title)).setTextColor(cc.lk_order_entry_title);
        date.setTextColor(cc.lk_order_entry_text);

        ((TextView) view.findViewById(R.id.order_info_time_delivery_title)).setTextColor(cc.lk_order_entry_title);
        time.setTextColor(cc.lk_order_entry_text);

        // Called only after every view field is assigned, because the success callback writes into
        // all of them.
        load();
    }

    private void load() {
        orderInfoRequest = RestAPI.sendRequest(VolleyLoader.getInstance(getActivity()).getRequestQueue(), getUrl(), new VolleyCallback<Order>() {
            @Override
            public void success(Map<String, String> headers, Order entity) {
                // The formatted title gets " | " appended, which separates it from the order date
                // set just below.
                title.setText(getString(R.string.order_info_title, entity.id) + " | ");
                orderDate.setText(entity.orderDate);

                // Amount and currency are joined with one space; a totalPrice of 1500 with
                // currency "RUB" shows "1500 RUB".
                total.setText(entity.totalPrice + " " + entity.currency);
                // String.valueOf turns the status into text whatever its type, so setText is never
                // given a resource id by mistake.
                status.setText(String.valueOf(entity.status));

                name.setText(entity.person);
                postcode.setText(entity.postcode);
                address.setText(entity.address);
                phone.setText(entity.phone);
                email.setText(entity.mail);

                delivery.setText(entity.deliveryType);
                // The project's TextUtils decides emptiness here; an empty date or time shows the
                // "not specified" string instead of a blank value.
                date.setText(TextUtils.isEmpty(entity.date) ? getString(R.string.error_not_specified) : entity.date);
                time.setText(TextUtils.isEmpty(entity.time) ? getString(R.string.error_not_specified) : entity.time);

                // A new adapter is built on each success from the order's goods and currency,
                // replacing any earlier one.
                orderList.setAdapter(new OrderDetailsGoodsAdapter(getContext(), entity.goods, entity.currency));
            }

            @Override
            public void error(VolleyError error) {

            }
        }, Order.class, getContext());
    }

    private String getUrl() {
        // The path is the post_orders string with the id appended; for id 42 that is the resource
        // text followed by "42", which assembleUrl turns into the full address. A missing id falls
        // back to 0.
        return RestAPI.assembleUrl(getActivity(), getActivity().getString(R.string.post_orders) + String.valueOf(getArguments().getInt(ScreenFragment.EXTRA_ID, 0)));
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.lk_title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops Volley from delivering the reply, so the callback never touches views
        // of a destroyed screen.
        if (orderInfoRequest != null) orderInfoRequest.cancel();
    }
}
