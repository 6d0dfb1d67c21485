/*
 * Shows the signed-in user's orders as a vertical list that fills from a paged server request.
 * onCreateView builds the adapter over the shared `page` counter and `list`, and onViewCreated
 * then calls load. load resets to page 1, cancels earlier work and requests that page. On success
 * it stores the orders and whether more exist, then initList rebuilds `list` and ends it with a
 * CatalogPreloader row when the server reports more orders. Tapping an order opens its details
 * screen, and onDestroy cancels the pending request.
 */
package com.zalvivan.internetshop.screens;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.adapters.OnItemClickListener;
import com.zalvivan.internetshop.adapters.OrdersAdapter;
import com.zalvivan.internetshop.adapters.PaddingItemDecoration;
import com.zalvivan.internetshop.adapters.PaginationAdapter;
import com.zalvivan.internetshop.entities.CatalogPreloader;
import com.zalvivan.internetshop.entities.ListItem;
import com.zalvivan.internetshop.entities.OrderInfo;
import com.zalvivan.internetshop.loaders.VolleyLoader;
import com.zalvivan.internetshop.utils.JsonArrayHeaderReturnRequest;
import com.zalvivan.internetshop.utils.L;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.VolleyCallback;
import com.zalvivan.internetshop.utils.WrapInt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrdersListScreen extends ScreenFragment {
    private View view;
    /**
     * Passed to the adapter at construction, so the adapter and load read and write the same page
     * number.
     */
    private WrapInt page = new WrapInt();
    /**
     * Rows the adapter renders: OrderInfo entries, plus a trailing CatalogPreloader when hasMore
     * is true.
     */
    private List<ListItem> list = new ArrayList<>();
    /**
     * Last page received; set in both request callbacks and copied into `list` by initList.
     */
    private List<OrderInfo> orderItems;
    private boolean hasMore;

    private OrdersAdapter ordersAdapter;
    private JsonArrayHeaderReturnRequest ordersRequest;

    public OrdersListScreen() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        view = inflater.inflate(R.layout.fragment_recyclerview_progressbar, container, false);
        view.setBackgroundColor(Color.TRANSPARENT);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_id);
        LinearLayoutManager linearManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // The adapter holds `list` itself rather than a copy, so initList edits it in place and
        // then sends change notifications.
        ordersAdapter = new OrdersAdapter(getActivity(), page, list);
        ordersAdapter.setOnItemClickListener(new OnItemClickListener<ListItem>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, ListItem item) {
                // Navigation happens only when the host is MainFragmentActivity, since addScreen
                // belongs to that class.
                if (getActivity() instanceof MainFragmentActivity) {
                    ((MainFragmentActivity) getActivity()).addScreen(
                            OrderDetailsScreen.getInstance(((OrderInfo) item).id));
                }
            }
        });

        recyclerView.setLayoutManager(linearManager);
        recyclerView.setAdapter(ordersAdapter);
        PaddingItemDecoration itemDecoration = new PaddingItemDecoration(
                LinearLayoutManager.VERTICAL,
                getResources().getDimensionPixelSize(R.dimen.activity_half_margin),
                true);
        recyclerView.addItemDecoration(itemDecoration);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        load();
    }

    public void load() {
        // Every load restarts from the first page, so a reload replaces the list instead of
        // appending to it.
        page.setValue(1);

        // Stops the adapter's own loading and the previous request. Volley does not deliver a
        // cancelled request, so an older answer cannot run initList after this one.
        if (ordersAdapter != null) ordersAdapter.cancelLoading();
        if (ordersRequest != null) ordersRequest.cancel();

        // Needs `view` from onCreateView, so load must not run before the view exists.
        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        view.findViewById(R.id.no_items).setVisibility(View.GONE);

        String url = RestAPI.assembleUrl(getActivity(),
                getActivity().getString(R.string.post_orders) + "?" +
                        String.format(getActivity().getString(R.string.page_per_page), page.getValue(), PaginationAdapter.PER_PAGE));

        ordersRequest = RestAPI.sendRequestForArray(VolleyLoader.getInstance(getActivity()).getRequestQueue(), url, new VolleyCallback<List<OrderInfo>>() {
            @Override
            public void success(Map<String, String> headers, List<OrderInfo> body) {
                orderItems = body;
                // The response must carry the total-count header as a decimal integer. For
                // example, a total of 45 with 20 orders in the body gives 45 > 20, so hasMore is
                // true.
                hasMore = Integer.parseInt(headers.get(RestAPI.PAGINATION_TOTAL_COUNT)) > body.size();
                initList();
            }

            @Override
            public void error(VolleyError error) {
                L.e("sendRequestForArray ERROR catalogProducts");
                orderItems = new ArrayList<>();
                hasMore = false;

                view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                // The connection error text appears only when nothing is listed, so rows shown
                // before stay visible without a message.
                if (list.size() == 0) {
                    TextView message = (TextView) view.findViewById(R.id.no_items);
                    message.setText(getString(R.string.connection_error));
                    message.setVisibility(View.VISIBLE);
                }
            }
        }, OrderInfo.class, getContext());
    }

    private void initList() {
        // The rows shown before are reported removed, then every row of the new list inserted.
        ordersAdapter.notifyItemRangeRemoved(0, list.size());
        list.clear();
        list.addAll(orderItems);
        // The CatalogPreloader row is appended after the orders, so it is always last.
        if (hasMore) {
            list.add(new CatalogPreloader());
        }

        L.e("list size " + list.size());

        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        // An empty result, meaning no orders and no preloader, shows the "no orders" text instead
        // of a blank list.
        if (list.size() == 0) {
            TextView message = (TextView) view.findViewById(R.id.no_items);
            message.setText(getString(R.string.no_orders));
            message.setVisibility(View.VISIBLE);
        }
        // One insert is reported per index, including the preloader, after the earlier range was
        // reported removed.
        for (int i = 0; i < list.size(); i++) {
            ordersAdapter.notifyItemInserted(i);
        }
    }

    @Override
    public String getTAG() {
        // Reports LkScreen's tag, so the activity records this screen under the same tag as
        // LkScreen when ScreenFragment.onResume runs.
        return LkScreen.TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.lk_title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling prevents the callbacks from touching `view` after the fragment is destroyed.
        if (ordersRequest != null) {
            ordersRequest.cancel();
        }
    }
}
