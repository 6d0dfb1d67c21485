/*
 * Shows one catalog section as a single list of its visible subsections followed by its products,
 * filled by two REST requests sent side by side. load() clears both result lists and sends both
 * requests. Each callback stores its result and calls initList, which builds the shared list only
 * once both results are in. That list and the page counter are passed by reference to every
 * CatalogAdapter that getModuleAdapter or getListAdapter builds, so the adapter always sees what
 * the screen fills. The sort order comes from a CatalogMainScreen found by tag, or is
 * SortType.DEFAULT when none exists. Clicks open a nested CatalogScreen for a section or a
 * DetailScreen for a product.
 */
package com.zalvivan.internetshop.screens;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.adapters.CatalogAdapter;
import com.zalvivan.internetshop.adapters.CatalogSpinnerAdapter;
import com.zalvivan.internetshop.adapters.ItemClickSupportAdapter;
import com.zalvivan.internetshop.adapters.OnItemClickListener;
import com.zalvivan.internetshop.adapters.PaginationAdapter;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.entities.CatalogPreloader;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.entities.CatalogSection;
import com.zalvivan.internetshop.entities.ListItem;
import com.zalvivan.internetshop.entities.SortType;
import com.zalvivan.internetshop.loaders.VolleyLoader;
import com.zalvivan.internetshop.utils.IPredicate;
import com.zalvivan.internetshop.utils.JsonArrayHeaderReturnRequest;
import com.zalvivan.internetshop.utils.L;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.Utils;
import com.zalvivan.internetshop.utils.VolleyCallback;
import com.zalvivan.internetshop.utils.WrapInt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CatalogScreen extends AbstractCatalogScreen {

    /**
     * Argument keys; TAG is both the fragment tag of the root screen and the key under which
     * newInstance stores a per-section tag.
     */
    public static final String EXTRA_SECTION = "com.zalvivan.internetshop.screens.EXTRA_SECTION";
    public static final String EXTRA_TITLE = "com.zalvivan.internetshop.screens.EXTRA_TITLE";
    public static final String TAG = "com.zalvivan.internetshop.screens.CatalogScreen";

    private JsonArrayHeaderReturnRequest sectionsRequest;
    private JsonArrayHeaderReturnRequest productsRequest;

    protected List<CatalogSection> catalogSections;
    protected List<CatalogProduct> catalogProducts;

    private int updatePosition = -1;

    /**
     * Shared with the adapter; it is cleared and refilled in place so the adapter's reference
     * stays valid.
     */
    private List<ListItem> list;

    /**
     * Set by reloadOnInitCatalog and used up once by doInitCatalog.
     */
    private boolean reload = false;

    /**
     * Held in a wrapper so that the reset to 1 in load() is seen by the adapter holding the same
     * instance.
     */
    private WrapInt page = new WrapInt();
    /**
     * True when the server's total count is larger than the first page, which makes initList
     * append a preloader row.
     */
    private boolean hasMore;
    private CatalogAdapter adapter;
    private View view;

    /**
     * Stores the section id, the title and a per-section tag, e.g. section 12 gives TAG + "_12",
     * so that each nested screen has its own tag.
     */
    public static CatalogScreen newInstance(CatalogSection section) {

        CatalogScreen catalogScreen = new CatalogScreen();

        Bundle args = new Bundle();

        args.putInt(CatalogScreen.EXTRA_SECTION, section.getId());
        args.putString(CatalogScreen.TAG, CatalogScreen.TAG + "_" + section.getId());
        args.putString(CatalogScreen.EXTRA_TITLE, section.getTitle());
        catalogScreen.setArguments(args);

        return catalogScreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new list is made before the view and any adapter are built, and adapters then get this
        // same instance.
        list = new ArrayList<>();
        view = super.onCreateView(inflater, container, savedInstanceState);

        ColorConfig colorConfig = ColorConfig.getInstance(getActivity());

        view.findViewById(R.id.recyclerview_id).setBackgroundColor(colorConfig.catalog_category_screen_background);

        View topPanel = view.findViewById(R.id.top_panel_id);
        topPanel.setBackgroundColor(colorConfig.catalog_category_screen_top_panel_background);

        ImageView icon = (ImageView) view.findViewById(R.id.imageview_id);
        icon.setColorFilter(colorConfig.catalog_category_screen_top_panel_mode_icon, PorterDuff.Mode.SRC_ATOP);

        Spinner spinner = (Spinner) view.findViewById(R.id.spinner_id);
        spinner.setVisibility(View.VISIBLE);

        String[] sortString = getResources().getStringArray(R.array.sort_array);

        CatalogSpinnerAdapter spinnerAdapter = new CatalogSpinnerAdapter(getActivity(), sortString);

        spinner.setAdapter(spinnerAdapter);

        load();

        return view;
    }

    /**
     * Both lists are set to null first; each callback then fills one and calls initList, which
     * waits for the other.
     */
    protected void load() {
        int section;

        // With no arguments this is the root catalog, which uses the configured catalog index.
        if (getArguments() == null) {
            section = Config.getInstance(getActivity()).getCatalogIndex();
        } else {
            section = getArguments().getInt(CatalogScreen.EXTRA_SECTION);
        }

        RequestQueue requestQueue = VolleyLoader.getInstance(getActivity()).getRequestQueue();

        // Pending work is cancelled before the state is reset, so a late answer from an earlier
        // load cannot write into the new lists.
        if (adapter != null) {
            adapter.cancelLoading();
        }
        if (sectionsRequest != null) {
            sectionsRequest.cancel();
        }

        // Null means the result has not arrived yet, and initList checks for it.
        catalogSections = null;
        catalogProducts = null;

        CatalogMainScreen catalogMainScreen = (CatalogMainScreen) getFragmentManager().findFragmentByTag(CatalogMainScreen.TAG);

        SortType sortProductsQuery, sortSectionsQuery;

        if (catalogMainScreen != null) {
            sortProductsQuery = catalogMainScreen.getSortProductsQuery();
            sortSectionsQuery = catalogMainScreen.getSortSectionsQuery();
        } else {
            sortProductsQuery = SortType.DEFAULT;
            sortSectionsQuery = SortType.DEFAULT;
        }

        // The URL joins protocol, domain, the subsection path, the section id and the sort query
        // text; only visible sections are kept.
        sectionsRequest = RestAPI.sendRequestForArray(
                requestQueue,
                getString(R.string.protocol_http)
                        + RestAPI.getDomain(getContext())
                        + getString(R.string.get_sub_dirs) + section + sortSectionsQuery,
                new VolleyCallback<List<CatalogSection>>() {
                    @Override
                    public void success(Map<String, String> headers, List<CatalogSection> entity) {
                        catalogSections = Utils.filter(entity, new IPredicate<CatalogSection>() {
                            @Override
                            public boolean apply(CatalogSection type) {
                                return type.isVisible();
                            }
                        });
                        initList();
                    }

                    @Override
                    public void error(VolleyError error) {
                        // A 404 counts as having no subsections, so the products can still be
                        // shown; any other failure shows the connection error instead.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                            L.e("sendRequestForArray ERROR catalogSections " + error.networkResponse);
                            catalogSections = new ArrayList<>();
                            initList();
                        } else {
                            showErrorText(R.string.connection_error);
                        }
                    }
                },
                CatalogSection.class, getContext()
        );

        // The page must be 1 before the products URL is built from it.
        page.setValue(1);

        if (productsRequest != null) {
            productsRequest.cancel();
        }

        // The progress bar shows until initList or showErrorText hides it.
        view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
        view.findViewById(R.id.no_products).setVisibility(View.GONE);

        // first page, 10 products per page
        productsRequest = RestAPI.sendRequestForArray(
                requestQueue,
                getString(R.string.protocol_http)
                        + RestAPI.getDomain(getContext())
                        + getString(R.string.get_dir_content)
                        + section
                        + String.format(getString(R.string.page_per_page), page.getValue(), PaginationAdapter.PER_PAGE)
                        + sortProductsQuery,
                new VolleyCallback<List<CatalogProduct>>() {
                    @Override
                    public void success(Map<String, String> headers, List<CatalogProduct> entity) {
                        catalogProducts = entity;
                        // The total comes from a response header; parseInt needs it to be present
                        // and numeric.
                        String resHeaders = headers.get(RestAPI.PAGINATION_TOTAL_COUNT);
                        int totalCount = Integer.parseInt(resHeaders);
                        adapter.setTotalCount(totalCount);
                        // Example: with a total of 25 and 10 received, hasMore is true; with a
                        // total of 10 and 10 received, it is false.
                        hasMore = totalCount > entity.size();
                        initList();
                    }

                    @Override
                    public void error(VolleyError error) {
                        L.e("sendRequestForArray ERROR catalogProducts");
                        // A 404 counts as an empty product list with nothing more to load.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 404) {
                            catalogProducts = new ArrayList<>();
                            hasMore = false;
                            initList();
                        } else {
                            showErrorText(R.string.connection_error);
                        }
                    }
                },
                CatalogProduct.class, getContext()
        );
    }

    /**
     * Hides the progress bar and shows the given message in the no_products view.
     */
    private void showErrorText(int textId) {
        view.findViewById(R.id.progress_bar).setVisibility(View.GONE);

        TextView noProducts = (TextView) view.findViewById(R.id.no_products);
        noProducts.setText(textId);
        noProducts.setVisibility(View.VISIBLE);
    }

    public void reloadOnInitCatalog(boolean reload) {
        this.reload = reload;
    }

    /**
     * Runs after each callback but acts only when both lists are non-null; if both are empty it
     * shows the "no products" text.
     */
    protected void initList() {
        if (catalogProducts != null && catalogSections != null) {
            if (catalogProducts.isEmpty() && catalogSections.isEmpty()) {
                showErrorText(R.string.no_products);
                return;
            } else {
                // Order: sections, then products, then an optional preloader. For example 2
                // sections, 10 products and more pages give 13 rows and 13 insert notifications.
                list.clear();
                list.addAll(catalogSections);
                list.addAll(catalogProducts);
                if (hasMore) {
                    list.add(new CatalogPreloader());
                }

                L.e("list size " + list.size());
                view.findViewById(R.id.progress_bar).setVisibility(View.GONE);

                if (list.size() == 0) {
                    TextView noProducts = (TextView) view.findViewById(R.id.no_products);
                    noProducts.setText(R.string.no_products);
                    noProducts.setVisibility(View.VISIBLE);
                }

                for (int i = 0; i < list.size(); i++) {
                    adapter.notifyItemInserted(i);
                }
            }
        }
    }

    /**
     * When the reload flag is set, empties the list, redraws, forces a mode change, reloads and
     * clears the flag so this happens only once.
     */
    public void doInitCatalog(CatalogMainScreen.ListType listType, boolean modeChanged) {
        if (reload) {
            list.clear();
            adapter.notifyDataSetChanged();
            super.initCatalog(listType, true);
            load();
            reload = false;
        } else {
            super.initCatalog(listType, modeChanged);
        }
    }

    /**
     * Cancels both requests so that their callbacks do not run after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sectionsRequest != null) {
            sectionsRequest.cancel();
        }
        if (productsRequest != null) {
            productsRequest.cancel();
        }
    }

    /**
     * Same section choice as in load(): the argument id, or the configured index for the root
     * screen.
     */
    private int getSection() {
        int section;

        if (getArguments() == null) {
            section = Config.getInstance(getActivity()).getCatalogIndex();
        } else {
            section = getArguments().getInt(CatalogScreen.EXTRA_SECTION);
        }
        return section;
    }

    /**
     * Stops the old adapter's loading before replacing it; the new one uses module layouts and
     * shares list and page.
     */
    @Override
    public ItemClickSupportAdapter<?, ListItem> getModuleAdapter() {
        if (adapter != null) {
            adapter.cancelLoading();
        }

        return adapter = new CatalogAdapter(getActivity(),
                page,
                list,
                R.layout.catalog_category_item_module_layout,
                R.layout.catalog_item_module_layout,
                R.layout.preloader_item_module,
                getSection(),
                getSortQuery());
    }

    /**
     * Same as getModuleAdapter but with list-row layouts.
     */
    @Override
    public ItemClickSupportAdapter<?, ListItem> getListAdapter() {
        if (adapter != null) {
            adapter.cancelLoading();
        }

        return adapter = new CatalogAdapter(getActivity(),
                page,
                list,
                R.layout.catalog_category_item_layout,
                R.layout.catalog_item_layout,
                R.layout.preloader_item,
                getSection(),
                getSortQuery());
    }

    /**
     * Takes the product sort from the parent CatalogMainScreen, or uses DEFAULT.
     */
    private SortType getSortQuery() {
        CatalogMainScreen catalogMainScreen = (CatalogMainScreen) getFragmentManager().findFragmentByTag(CatalogMainScreen.TAG);

        if (catalogMainScreen != null) {
            return catalogMainScreen.getSortProductsQuery();
        } else {
            return SortType.DEFAULT;
        }
    }

    @Override
    public OnItemClickListener getOnItemClickListener() {
        return new CatalogItemClickListener((MainFragmentActivity) getActivity());
    }

    /**
     * Nested screens return the tag stored by newInstance, and the root screen returns TAG.
     */
    @Override
    public String getTAG() {
        return getArguments() == null ? TAG : getArguments().getString(TAG);
    }

    @Override
    public String getTitle() {
        return getArguments() != null ? getArguments().getString(EXTRA_TITLE) : getString(R.string.catalog_title);
    }

    /**
     * Redraws every row on return, since the shown data may have changed in the meantime.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns a click into navigation according to the item's view type; other types are ignored.
     */
    public static class CatalogItemClickListener implements OnItemClickListener<ListItem> {

        private final MainFragmentActivity activity;

        public CatalogItemClickListener(MainFragmentActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemClick(RecyclerView.ViewHolder vh, ListItem item) {
            switch (item.getViewType()) {
                case ListItem.CATALOG_SECTION:
                    CatalogMainScreen catalogMainScreen = (CatalogMainScreen) activity.getSupportFragmentManager()
                            .findFragmentByTag(CatalogMainScreen.TAG);

                    L.e("onItemClick" + catalogMainScreen);

                    CatalogSection section = (CatalogSection) item;

                    // If a CatalogMainScreen exists, the section is pushed into it; if not, a new
                    // one is created with the section id and title as arguments.
                    if (catalogMainScreen != null) {
                        catalogMainScreen.addScreen(CatalogScreen.newInstance(section));
                    } else {
                        catalogMainScreen = new CatalogMainScreen();

                        Bundle args = new Bundle();

                        args.putInt(CatalogScreen.EXTRA_SECTION, section.getId());
                        args.putString(CatalogScreen.EXTRA_TITLE, section.getTitle());

                        catalogMainScreen.setArguments(args);

                        activity.addScreen(catalogMainScreen);
                    }
                    break;
                case ListItem.CATALOG_PRODUCT:

                    // Products open a detail screen, given the item and its id.
                    activity.addScreen(
                            DetailScreen.newInstance((CatalogProduct) item, ((CatalogProduct) item).id)
                    );

                    break;
            }
        }
    }
}
