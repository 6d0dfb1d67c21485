/*
 * Base adapter for endless lists that fetch pages from the server as the user scrolls. Binding the
 * last row sends a single request for the URL the subclass gives. When the response arrives,
 * initList swaps the trailing preloader row for the new items, adds a new preloader if the
 * server's total count is not yet reached, and increments the shared page counter. The item list
 * and the page counter are passed in and changed in place, so the caller sees every update.
 */
package com.zalvivan.internetshop.adapters;

import android.content.Context;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.entities.CatalogPreloader;
import com.zalvivan.internetshop.entities.ListItem;
import com.zalvivan.internetshop.holders.CatalogPreloaderHolder;
import com.zalvivan.internetshop.holders.ItemClickSupportHolder;
import com.zalvivan.internetshop.loaders.VolleyLoader;
import com.zalvivan.internetshop.utils.JsonArrayHeaderReturnRequest;
import com.zalvivan.internetshop.utils.L;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.Utils;
import com.zalvivan.internetshop.utils.VolleyCallback;
import com.zalvivan.internetshop.utils.WrapInt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class PaginationAdapter<T extends ListItem> extends ItemClickSupportAdapter<ItemClickSupportHolder, ListItem> {

    /**
     * Page size that subclasses put into their request URLs.
     */
    public static final int PER_PAGE = 10;
    private Context context;
    private List<ListItem> list;
    /**
     * Server-side total. It comes from a response header or from setTotalCount, and on error it is
     * set to the current size so that hasMore becomes false.
     */
    private int totalItemCount;
    private WrapInt page;
    private List<T> loadedList;
    private int preloaderResId;
    private Class<T> itemClass;
    /**
     * Non-null while a page request is pending, which keeps further binds of the last row from
     * sending a second request. It is cleared only after a non-empty page, so after an empty page
     * or an error, binding sends no more requests.
     */
    private JsonArrayHeaderReturnRequest request;

    public PaginationAdapter(Context context, WrapInt page, List<ListItem> list, int preloaderResId, Class<T> itemClass) {
        this.context = context;
        this.list = list;
        this.itemClass = itemClass;
        this.page = page;
        this.preloaderResId = preloaderResId;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public ListItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as an empty list rather than failing.
        return list != null ? list.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return list != null ? list.get(position).getViewType() : 0;
    }

    protected WrapInt getPage() {
        return page;
    }

    @Override
    public void onBindViewHolder(ItemClickSupportHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Reaching the last item starts loading the next page
        if (position == getItemCount() - 1 && request == null) {
            request = RestAPI.sendRequestForArray(VolleyLoader.getInstance(context).getRequestQueue(), getUrl(), new VolleyCallback<List<T>>() {
                @Override
                public void success(Map<String, String> headers, List<T> entity) {
                    loadedList = entity;
                    // The total-count header must hold an integer string, because parseInt reads
                    // it directly.
                    totalItemCount = Integer.parseInt(headers.get(RestAPI.PAGINATION_TOTAL_COUNT));
                    initList();
                }

                @Override
                public void error(VolleyError error) {
                    L.e("sendRequestForArray ERROR loadedList");
                    loadedList = new ArrayList<>();
                    // Empty result plus total equal to the current size means initList adds
                    // nothing and no preloader follows.
                    totalItemCount = getActualSize();
                    initList();
                }
            }, itemClass, context);
        }
    }

    public void addAll(List<? extends ListItem> entity) {
        list.addAll(entity);
        notifyDataSetChanged();
    }

    public void add(ListItem item) {
        list.add(item);
        notifyDataSetChanged();
    }

    protected abstract String getUrl();

    @Override
    public ItemClickSupportHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemClickSupportHolder holder = null;
        switch (viewType) {
            case ListItem.CATALOG_PRELOADER:
                // Only the preloader type is built here. Every other type returns null for the
                // subclass to replace.
                return new CatalogPreloaderHolder(Utils.inflate(getContext(), parent, preloaderResId));
        }
        return holder;
    }

    protected int getActualSize() {
        return list.size();
    }

    /**
     * True while the server total exceeds the rows held. This decides whether a new preloader is
     * appended after a page.
     */
    public boolean hasMore() {
        return totalItemCount > getActualSize();
    }

    /**
     * Worked case: 11 rows (10 items plus the preloader) and a page of 10 with a total of 25. The
     * preloader is removed (10 rows), the page is added (20), and since 25 > 20 a preloader is
     * added (21). Positions 11 to 20 are then reported as inserted.
     */
    private void initList() {
        int start = getItemCount();
        if (!loadedList.isEmpty()) {
            if (getItemViewType(list.size() - 1) == ListItem.CATALOG_PRELOADER) {
                list.remove(list.size() - 1);
            }
            list.addAll(loadedList);
            if (hasMore()) {
                list.add(new CatalogPreloader());
            }
            page.inc();
            if (start == list.size()) {
                // One item took the preloader's place.
                notifyItemChanged(start - 1);
            } else {
                for (int i = start; i < list.size(); i++) {
                    L.e("PaginationAdapter insert i = " + i);
                    notifyItemInserted(i);
                }
            }
            L.e("Added " + loadedList.size());
            request = null;
        } else if (getItemViewType(list.size() - 1) == ListItem.CATALOG_PRELOADER) {
            int itemIndex = list.size() - 1;
            list.remove(itemIndex);
            notifyItemRemoved(itemIndex);
        }
    }

    /**
     * Stops a pending page request. The request field itself is left set.
     */
    public void cancelLoading() {
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Overrides the total that hasMore compares against, until the next response sets it again.
     */
    public void setTotalCount(int totalCount) {
        totalItemCount = totalCount;
    }
}
