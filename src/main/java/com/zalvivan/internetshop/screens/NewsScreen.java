/*
 * News list screen: fetches the first page of news in the configured news section, sorted by date,
 * and shows it in a vertical RecyclerView. A tap on a row opens NewsDetailsScreen. The page
 * counter and item list are created here and handed to NewsAdapter, so the adapter and this screen
 * work on the same objects. load resets the counter to 1, and initList rewrites the shared list.
 * When the server reports more items than were returned, a CatalogPreloader entry is appended.
 * Loading, empty and error states share the progress bar and the no_items text.
 */
package com.zalvivan.internetshop.screens;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.adapters.NewsAdapter;
import com.zalvivan.internetshop.adapters.OnItemClickListener;
import com.zalvivan.internetshop.adapters.PaginationAdapter;
import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.entities.CatalogPreloader;
import com.zalvivan.internetshop.entities.ListItem;
import com.zalvivan.internetshop.entities.NewsItem;
import com.zalvivan.internetshop.loaders.VolleyLoader;
import com.zalvivan.internetshop.utils.JsonArrayHeaderReturnRequest;
import com.zalvivan.internetshop.utils.L;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.VolleyCallback;
import com.zalvivan.internetshop.utils.WrapInt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Новость
 */
public class NewsScreen extends ScreenFragment {
    public static final String TAG = "com.zalvivan.internetshop.screens.NewsScreen";
    /**
     * True when the server's total count exceeds the items received. It decides whether a
     * preloader entry ends the list.
     */
    private boolean hasMore;
    private View view;
    private WrapInt page;
    private List<ListItem> list;
    private List<NewsItem> newsItems;
    private NewsAdapter newsAdapter;
    private JsonArrayHeaderReturnRequest newsRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_recyclerview_progressbar, container, false);
        view.setBackgroundResource(R.drawable.background_news);

        // Created before the adapter, because NewsAdapter receives these same page and list
        // references.
        page = new WrapInt();
        list = new ArrayList<>();
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_id);

        LinearLayoutManager linearManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        newsAdapter = new NewsAdapter(getActivity(), page, list);
        newsAdapter.setOnItemClickListener(new OnItemClickListener<ListItem>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, ListItem item) {
                if (getActivity() instanceof MainFragmentActivity) {
                    NewsItem newsItem = (NewsItem) item;
                    ((MainFragmentActivity)getActivity()).addScreen(NewsDetailsScreen.getInstance(newsItem.getId(), newsItem.getTitle()));
                }
            }
        });
        recyclerView.setLayoutManager(linearManager);
        recyclerView.setAdapter(newsAdapter);

        load();

        return view;
    }

    /**
     * Restarts from page 1. It calls cancelLoading on the adapter and cancels any earlier request,
     * so only the newest response fills the list.
     */
    private void load() {
        page.setValue(1);
        if (newsAdapter != null) {
            newsAdapter.cancelLoading();
        }

        if (newsRequest != null)
            newsRequest.cancel();

        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        view.findViewById(R.id.no_items).setVisibility(View.GONE);

        Config config = Config.getInstance(getActivity());
        int newsSectionId = config.getNewsIndex();

        // The query combines the section id, page_per_page formatted with the current page and
        // PER_PAGE, and the date sort suffix. For the first load the page argument is always 1.
        String url = RestAPI.assembleUrl(getActivity(),
                getActivity().getString(R.string.get_news) + "?section=" + newsSectionId
                        + String.format(getActivity().getString(R.string.page_per_page),
                        page.getValue(), PaginationAdapter.PER_PAGE)
                        + getActivity().getString(R.string.sort_by_date_ascending));


        newsRequest = RestAPI.sendRequestForArray(VolleyLoader.getInstance(getActivity()).getRequestQueue(),
                url, new VolleyCallback<List<NewsItem>>() {
                    @Override
                    public void success(Map<String, String> headers, List<NewsItem> entity) {
                        newsItems = entity;
                        // Example: a total count header of 25 with 10 items received gives hasMore
                        // true, so a preloader follows the ten rows. A total of 10 gives false.
                        hasMore = Integer.parseInt(headers.get(RestAPI.PAGINATION_TOTAL_COUNT)) > entity.size();

                        initList();
                    }

                    @Override
                    public void error(VolleyError error) {
                        L.e("sendRequestForArray ERROR catalogProducts");
                        newsItems = new ArrayList<>();
                        hasMore = false;
                        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                        // The error text appears only when nothing is listed yet, so rows already
                        // shown stay visible after a failed reload.
                        if (list.size() == 0) {
                            TextView textView = (TextView) view.findViewById(R.id.no_items);
                            textView.setText(getString(R.string.connection_error));
                            textView.setVisibility(View.VISIBLE);
                        }
                    }
                }, NewsItem.class, getContext());
    }

    /**
     * Replaces the contents of the shared list, then reports each position as inserted, one call
     * per row including the preloader.
     */
    private void initList() {
        list.clear();
        list.addAll(newsItems);

        if (hasMore) {
            list.add(new CatalogPreloader());
        }
        L.e("list size " + list.size());
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
        // A size of zero means no news and no preloader, since a preloader is only added when
        // hasMore is true.
        if (list.size() == 0) {
            TextView textView = (TextView) view.findViewById(R.id.no_items);
            textView.setText(getString(R.string.no_news));
            textView.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < list.size(); i++) {
            newsAdapter.notifyItemInserted(i);
        }
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.news_title);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (newsRequest != null)
            newsRequest.cancel();
    }
}
