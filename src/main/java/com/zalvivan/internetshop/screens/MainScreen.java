/*
 * Main shop page: a RecyclerView that starts with a banner, then gets the visible catalog sections
 * and finally the hits products from two chained REST calls. The hits request is issued from
 * either callback of the sections request. So hits always land after the sections, and a failed
 * sections call still shows hits. One adapter instance is shared by the span lookup, both
 * callbacks and onResume. In landscape the list is a two-column grid where headers, banners and
 * section blocks span both columns.
 */
package com.zalvivan.internetshop.screens;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.adapters.MainGridAdapter;
import com.zalvivan.internetshop.adapters.MainScreenAdapter;
import com.zalvivan.internetshop.adapters.OnItemClickListener;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.entities.BannerHeader;
import com.zalvivan.internetshop.entities.CatalogHeader;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.entities.CatalogSection;
import com.zalvivan.internetshop.entities.ListItem;
import com.zalvivan.internetshop.entities.SectionItem;
import com.zalvivan.internetshop.loaders.VolleyLoader;
import com.zalvivan.internetshop.utils.AppUtils;
import com.zalvivan.internetshop.utils.IPredicate;
import com.zalvivan.internetshop.utils.JsonArrayHeaderReturnRequest;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.Utils;
import com.zalvivan.internetshop.utils.VolleyCallback;
import com.zalvivan.internetshop.utils.WrapInt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Главная страница.
 */
public class MainScreen extends ScreenFragment {

    public static final String TAG = "com.zalvivan.internetshop.screens.MainScreen";

    /**
     * Holds only the hits request, so onDestroy can cancel it. It is reset to null when that
     * request completes either way.
     */
    private JsonArrayHeaderReturnRequest request;
    private MainScreenAdapter adapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        view.setBackgroundColor(ColorConfig.getInstance(getActivity()).main_screen_background);
        container.setBackgroundColor(ColorConfig.getInstance(getActivity()).main_screen_background);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_id);
        initMainScreenView(recyclerView);
        return view;
    }

    private void initMainScreenView(RecyclerView recyclerView) {
        // The adapter begins with one BannerHeader, so the banner is always at position 0 and
        // loaded data is appended after it.
        adapter = new MainScreenAdapter(getActivity(), new WrapInt(), new ArrayList<ListItem>());
        adapter.add(new BannerHeader());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new CatalogScreen.CatalogItemClickListener((MainFragmentActivity) getActivity()));

        // is_land is a resource boolean, so orientation comes from configuration-qualified
        // resources rather than being measured here.
        boolean isLandscape = getResources().getBoolean(R.bool.is_land);
        final GridLayoutManager manager = new GridLayoutManager(getContext(),
                isLandscape ? 2 : 1);
        if (isLandscape) {
            // Example in landscape: the banner and the hits CatalogHeader return 2 and each fill a
            // row, while two consecutive products return 1 each and share a row.
            manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The item is read from the adapter at layout time, so entries appended later
                    // by the callbacks are sized correctly.
                    ListItem item = adapter.getItem(position);
                    // These view types take the full row width
                    switch (item.getViewType()) {
                        case ListItem.CATALOG_TEXT_HEADER:
                        case ListItem.CATALOG_BANNER:
                        case ListItem.MAIN_CATALOG_SECTIONS:
                            return 2;
                        default:
                            return 1;
                    }
                }
            });
        }
        recyclerView.setLayoutManager(manager);


        // The URL is protocol, domain, the sub-sections path and the configured catalog index.
        // Only the children of that catalog root are requested.
        String url = getString(R.string.protocol_http) + RestAPI.getDomain(getContext()) + getString(R.string.get_sub_dirs)
                + Config.getInstance(getActivity()).getCatalogIndex();

        RestAPI.sendRequestForArray(VolleyLoader.getInstance(getContext()).getRequestQueue(),
                url, new VolleyCallback<List<CatalogSection>>() {
                    @Override
                    public void success(Map<String, String> headers, List<CatalogSection> entity) {
                        // Only sections whose isVisible() is true are appended, right after the
                        // banner.
                        adapter.addAll(Utils.filter(entity, new IPredicate<CatalogSection>() {
                            @Override
                            public boolean apply(CatalogSection type) {
                                return type.isVisible();
                            }
                        }));
                        // The response can arrive after the fragment has left its activity.
                        // loadHits needs getString and getContext, so it runs only while the
                        // fragment is added.
                        if (isAdded())
                            loadHits(adapter);
                    }

                    @Override
                    public void error(VolleyError error) {
                        // Without the sections the hits are still shown.
                        if (isAdded())
                            loadHits(adapter);
                    }
                }, CatalogSection.class, getContext());

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            // Rebinds every row when the screen comes back. The adapter stays null until
            // initMainScreenView has run.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Requests the products for the main page and appends them under a hits header. The adapter
     * passed in is the same instance as the field.
     */
    private void loadHits(final MainScreenAdapter adapter) {
        String url = getString(R.string.protocol_http) + RestAPI.getDomain(getContext()) + getString(R.string.get_products_on_main);
        request = RestAPI
                .sendRequestForArray(VolleyLoader.getInstance(getContext()).getRequestQueue(),
                        url, new VolleyCallback<List<ListItem>>() {
                            @Override
                            public void success(Map<String, String> headers, List<ListItem> entity) {
                                // An empty result adds nothing, not even the header. Nothing is
                                // added once the fragment is detached.
                                if (!isDetached() && !entity.isEmpty()) {
                                    adapter.add(new CatalogHeader(getString(R.string.main_hits)));
                                    adapter.addAll(entity);
                                }
                                // Clearing the field on completion leaves onDestroy nothing to
                                // cancel for a finished request.
                                request = null;
                            }

                            @Override
                            public void error(VolleyError error) {
                                request = null;
                            }
                        }, CatalogProduct.class, getContext());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only a still-pending hits request is cancelled, so Volley will not deliver its callback
        // into a destroyed screen.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    private void initGrid(RecyclerView recyclerView) {
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        recyclerView.setLayoutManager(layoutManager);

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);

        MainGridAdapter adapter = new MainGridAdapter(getActivity());
        adapter.setOnItemClickListener(new OnItemClickListener<SectionItem>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, SectionItem item) {
                Screen screen = item.getScreen();
                if (screen != null) {
                    MainFragmentActivity fragmentAct = (MainFragmentActivity) getActivity();
                    fragmentAct.setSideMenuItemSelected(item.getSectionId());
                    fragmentAct.addScreen(screen);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        initMainMenuItemList(adapter);
    }

    private void initMainMenuItemList(MainGridAdapter adapter) {
        Integer[] mainMenuPrimaryItemsIndices = Config.getInstance(getActivity()).mainMenuPrimaryItemsIndices;

        ColorConfig colorConfig = ColorConfig.getInstance(getActivity());
        List<SectionItem> list = AppUtils.getMainMenuPrimaryItemList(getActivity(), mainMenuPrimaryItemsIndices);

        Integer[] mainMenuCustomItemSections = Config.getInstance(getActivity()).getMainMenuCustomItemSections();
        if (getActivity() instanceof MainFragmentActivity) {
            MainFragmentActivity fragmentAct = (MainFragmentActivity) getActivity();
            HashMap<Integer, SectionItem> customSections = fragmentAct.getCustomSections();

            for (Integer id : mainMenuCustomItemSections) {
                SectionItem sectionItem = customSections.get(id);
                if (sectionItem == null)
                    continue;

                SectionItem sectionMainMenuItem = sectionItem.clone();
                sectionMainMenuItem.setColor(colorConfig.main_screen_default_card_background);
                sectionMainMenuItem.setTextColor(colorConfig.main_screen_default_card_text);
                list.add(sectionMainMenuItem);
            }
        }

        adapter.clear();
        adapter.addAll(list);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.title_main_screen);
    }
}
