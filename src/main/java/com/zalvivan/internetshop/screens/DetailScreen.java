/*
 * Shows one product's details: onCreateView colours the views from ColorConfig, wires the
 * add-to-cart and favourite controls, then requests the product's details over the network. On
 * success the response is kept in productDetails and drawn by initDetails, and it is saved again
 * if the product is already a favourite. On error, a copy stored in the local database is drawn
 * instead, with its banners read back by product id. addDetailsToDb writes productDetails, which
 * stays null until a response or stored copy arrives, and onDestroy cancels the pending request.
 */
package com.zalvivan.internetshop.screens;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.CardView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.MainFragmentActivity;
import com.zalvivan.internetshop.R;
import com.zalvivan.internetshop.adapters.NetworkBannerAdapter;
import com.zalvivan.internetshop.adapters.SpinnerAdapter;
import com.zalvivan.internetshop.analytics.A;
import com.zalvivan.internetshop.analytics.EasyTracker;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.db.DBHelper;
import com.zalvivan.internetshop.entities.Cart;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.entities.NetworkBannerItem;
import com.zalvivan.internetshop.entities.ProductDetails;
import com.zalvivan.internetshop.entities.ProductDetailsItem;
import com.zalvivan.internetshop.loaders.VolleyLoader;
import com.zalvivan.internetshop.utils.EntityUtils;
import com.zalvivan.internetshop.utils.JsonObjectHeaderReturnRequest;
import com.zalvivan.internetshop.utils.L;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.VolleyCallback;
import com.zalvivan.internetshop.views.CheckImage;
import com.zalvivan.internetshop.views.IncrementorView;
import com.meldaro.banner.Banner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class DetailScreen extends ScreenFragment {

    public static final String TAG = "com.zalvivan.internetshop.screens.DetailScreen";

    /**
     * Argument key for whether the details are written to the database when the product is
     * favourited; addDetailsToDb reads it unless told to ignore it.
     */
    public static final String EXTRA_CACHE_DETAILS = "com.zalvivan.internetshop.screens.EXTRA_CACHE_DETAILS";
    public static final String EXTRA_PRODUCT = "com.zalvivan.internetshop.screens.EXTRA_PRODUCT";
    /**
     * Argument key for the product id; the id, not the passed product, drives the details request
     * and the first favourite check.
     */
    public static final String EXTRA_PRODUCT_ID = "com.zalvivan.internetshop.screens.EXTRA_PRODUCT_ID";

    private Banner banner;
    /**
     * May be null when none was passed; initDetails then builds a minimal one from the loaded
     * details.
     */
    private CatalogProduct catalogProduct;
    /**
     * Last loaded details from the network or the database; null until one of them answers, and
     * addDetailsToDb does nothing while it is null.
     */
    private ProductDetails productDetails;
    /**
     * Time the details request was sent; initDetails measures from it to delay its animations.
     */
    private long startTime;
    /**
     * The pending details request, kept so onDestroy can cancel it.
     */
    private JsonObjectHeaderReturnRequest bannerRequest;

    /**
     * Defaults to caching details when the product is favourited.
     */
    public static DetailScreen newInstance(CatalogProduct product, int productId) {
        return newInstance(product, true, productId);
    }

    public static DetailScreen newInstance(CatalogProduct product, boolean cacheDetails, int productId) {
        DetailScreen detailScreen = new DetailScreen();

        Bundle args = new Bundle();
        args.putBoolean(EXTRA_CACHE_DETAILS, cacheDetails);
        args.putSerializable(EXTRA_PRODUCT, product);
        args.putInt(EXTRA_PRODUCT_ID, productId);
        detailScreen.setArguments(args);

        return detailScreen;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_detail, container, false);
        ColorConfig colorConfig = ColorConfig.getInstance(getActivity());
        // Colours the parent container, not just this fragment's own view.
        container.setBackgroundColor(colorConfig.detail_screen_background);
        TextView header = (TextView) view.findViewById(R.id.detail_headar_title_id);
        TextView price = (TextView) view.findViewById(R.id.detail_price_id);
        TextView description_title = (TextView) view.findViewById(R.id.detail_description_title_id);
        TextView description = (TextView) view.findViewById(R.id.detail_description_id);
        final IncrementorView incrementor = (IncrementorView) view.findViewById(R.id.incrementor);
        final CardView inCartButton = (CardView) view.findViewById(R.id.in_cart_id);
        Spinner spinner = (Spinner) view.findViewById(R.id.detail_related_products);
        spinner.getBackground().setColorFilter(colorConfig.detail_screen_related, PorterDuff.Mode.SRC_ATOP);

        incrementor.setCardBackgroundColor(colorConfig.cart_screen_incrementor_background);
        incrementor.setPlusColor(colorConfig.cart_screen_incrementor_plus);
        incrementor.setMinusColor(colorConfig.cart_screen_incrementor_minus);
        incrementor.setValueColor(colorConfig.cart_screen_incrementor_value);

        header.setTextColor(colorConfig.detail_screen_title);
        price.setTextColor(colorConfig.detail_screen_price);
        description_title.setTextColor(colorConfig.detail_screen_description_title);
        description.setTextColor(colorConfig.detail_screen_description_text);
        inCartButton.setCardBackgroundColor(colorConfig.detail_screen_to_cart_button_background);
        ((TextView)view.findViewById(R.id.detail_screen_amount_title)).setTextColor(colorConfig.detail_screen_amount_title);
        ((TextView)inCartButton.findViewById(R.id.in_cart_text_id)).setTextColor(colorConfig.detail_screen_to_cart_button_text);
        CheckImage checkImage = ((CheckImage)view.findViewById(R.id.like_button_id));
        checkImage.setCheckedColor(colorConfig.detail_screen_favorite_icon_color_selected);
        checkImage.setUncheckedColor(colorConfig.detail_screen_favorite_icon_color);
        View cardView = view.findViewById(R.id.details_layout);
        // The details layout is only coloured when it is a CardView, so layouts that use another
        // view type are left alone.
        if (cardView instanceof CardView) {
            ((CardView)cardView).setCardBackgroundColor(colorConfig.detail_screen_card_color);
        }

        final DBHelper dbHelper = DBHelper.getHelper(getActivity());

        catalogProduct = (CatalogProduct) getArguments().getSerializable(EXTRA_PRODUCT);
        final View progressBar = view.findViewById(R.id.progress_bar);
        final TextView info = (TextView) view.findViewById(R.id.text_info);
        // The favourite icon starts checked when a CatalogProduct with the argument id is already
        // stored.
        if (dbHelper.isExists(getArguments().getInt(EXTRA_PRODUCT_ID), CatalogProduct.class)) {
            checkImage.setChecked(true);
        } else {
            checkImage.setChecked(false);
        }
        inCartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Cart cart = Cart.getInstance();
                    // Adds the incrementor's quantity, then resets both the product count and the
                    // incrementor to 1 so the next add starts from one.
                    cart.addProduct(catalogProduct, incrementor.getValue())
                            .refresh();
                    catalogProduct.setCount(1);
                    incrementor.setValue(1);
                    Snackbar.make(getView(), R.string.action_snackbar_added, Snackbar.LENGTH_SHORT)
                            .setAction(R.string.action_snackbar_open_cart, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // getContext is null once the fragment is detached, so the
                                    // snackbar action opens the cart only while it is attached.
                                    MainFragmentActivity activity = (MainFragmentActivity) getContext();
                                    if (activity != null) {
                                        EasyTracker.getInstance().trackEvent(A.CATEGORY_CART, A.ACTION_CART_OPEN, A.LABEL_OPEN_FROM_POPUP);
                                        activity.showCart();
                                    }
                                }
                            }).show();
                    EasyTracker.getInstance().trackEvent(A.CATEGORY_CART,
                            A.ACTION_ADD_DETAIL, A.ACTION_ADD_DETAIL + ": " + catalogProduct.getTitle());
                }
            });
            checkImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An unstored product is saved together with its details (subject to the cache
                    // flag); a stored one is passed to EntityUtils.updateFavouriteInDB.
                    if (!dbHelper.isExists(catalogProduct.getId(), CatalogProduct.class)) {
                        dbHelper.createOrUpdate(catalogProduct, CatalogProduct.class);
                        addDetailsToDb();
                        EasyTracker.getInstance().trackEvent(A.CATEGORY_FAVOURITE,
                                A.ACTION_FAVOURITE_ADD, A.ACTION_FAVOURITE_ADD + ": " + catalogProduct.getTitle());
                    } else {
                        EntityUtils.updateFavouriteInDB(getContext(), catalogProduct);
                    }
                }
            });

        banner = (Banner) view.findViewById(R.id.detail_banner_id);

        // Builds the field list for the request: "price" plus each configured field, e.g.
        // configured fields color and size give "price,color,size", which is formatted with the
        // product id into the get_product_details path.
        String details = "price";
        for (String detail : Config.getInstance(getContext()).productDetails) {
            details += ("," + detail);
        }
        String url = RestAPI.assembleUrl(getActivity(), String.format(getString(R.string.get_product_details), getArguments().getInt(EXTRA_PRODUCT_ID), details));
        L.e("Details url: " + url);
        // Taken just before sending so initDetails can tell how quickly the response came.
        startTime = System.currentTimeMillis();

        bannerRequest = RestAPI.sendRequest(VolleyLoader.getInstance(getActivity()).getRequestQueue(), url,
                new VolleyCallback<ProductDetails>() {
                    @Override
                    public void success(Map<String, String> headers, ProductDetails entity) {
                        // A null entity is stored too, so later favourite saves skip writing
                        // details.
                        productDetails = entity;
                        progressBar.setVisibility(View.GONE);
                        if (entity == null) {
                            info.setText(getString(R.string.description_missing));
                            info.setVisibility(View.VISIBLE);
                        } else {
                            initDetails(view, entity);
                        }
                        // A favourited product has its stored copy refreshed whatever the cache
                        // flag says.
                        if (dbHelper.isExists(getArguments().getInt(EXTRA_PRODUCT_ID), CatalogProduct.class)) {
                            addDetailsToDb(true);
                        }
                    }

                    @Override
                    public void error(VolleyError error) {
                        // Falls back to the stored copy by id; banners are stored in their own
                        // table, so they are read by product id and attached before drawing.
                        productDetails = dbHelper.getItemById(getArguments().getInt(EXTRA_PRODUCT_ID), ProductDetails.class);
                        progressBar.setVisibility(View.GONE);
                        if (productDetails != null) {
                            List<NetworkBannerItem> items = dbHelper.getItemsByField(NetworkBannerItem.PRODUCT_ID_COLUMN, productDetails.getId(), NetworkBannerItem.class);
                            productDetails.setBanners(items.toArray(new NetworkBannerItem[items.size()]));
                            initDetails(view, productDetails);
                        } else {
                            info.setText(getString(R.string.connection_error));
                            info.setVisibility(View.VISIBLE);
                        }
                    }
                }, ProductDetails.class, getContext());

        return view;
    }

    /**
     * Used when favouriting, so it honours the EXTRA_CACHE_DETAILS flag.
     */
    private void addDetailsToDb() {
        addDetailsToDb(false);
    }

    private void addDetailsToDb(boolean ignoreCashArgument) {
        // Replaces the stored details: old banners for this product id and the old details row are
        // deleted first, then the current ones are inserted. A null banner array becomes an empty
        // list, so old banners are still removed and none are added.
        if (productDetails != null && (ignoreCashArgument || getArguments().getBoolean(EXTRA_CACHE_DETAILS))) {
            DBHelper dbHelper = DBHelper.getHelper(getActivity());
            NetworkBannerItem[] nwbi = productDetails.getBanners();
            List<NetworkBannerItem> data = null;
            if (nwbi == null) {
                data = new ArrayList<>();
            } else {
                data = Arrays.asList(nwbi);
            }
            dbHelper.deleteByField(data, NetworkBannerItem.PRODUCT_ID_COLUMN, productDetails.getId(), NetworkBannerItem.class);
            dbHelper.deleteFromTable(productDetails, ProductDetails.class);
            dbHelper.create(data, NetworkBannerItem.class);
            dbHelper.createOrUpdate(productDetails, ProductDetails.class);
        }
    }

    /**
     * Fills the views from the details and runs the entry animations; the like button is only
     * shown once details exist.
     */
    private void initDetails(View view, ProductDetails entity) {
        TextView header = (TextView) view.findViewById(R.id.detail_headar_title_id);
        TextView price = (TextView) view.findViewById(R.id.detail_price_id);
        TextView descriptionTitle = (TextView) view.findViewById(R.id.detail_description_title_id);
        TextView description = (TextView) view.findViewById(R.id.detail_description_id);
        final View likeButton = view.findViewById(R.id.like_button_id);
        NetworkBannerItem[] networkBannerImages = entity.getBanners() == null ?
                new NetworkBannerItem[0] : entity.getBanners();

        likeButton.setVisibility(View.VISIBLE);
        // Stamps the product id on every banner so they can later be found by PRODUCT_ID_COLUMN in
        // the error path.
        for (NetworkBannerItem nbi : networkBannerImages) {
            nbi.setProductId(entity.getId());
        }
        L.e("DetailScreen bannerRequest entity " + entity);

        if (entity != null) {
            // Builds a product from the details when none was passed, so adding to cart and
            // favouriting have something to work with.
            if (catalogProduct == null) {
                catalogProduct = new CatalogProduct();
                catalogProduct.id = entity.id;
                catalogProduct.title = entity.title;
                catalogProduct.currency = entity.currency;
                catalogProduct.price = entity.price;
            }

            long time = System.currentTimeMillis();
            long diff = time - startTime;
            if (entity.getBanners() != null && entity.getBanners().length != 0) {
                // The first banner's path becomes the product's image.
                catalogProduct.imagePath = entity.getBanners()[0].path;

                // Banner pages take half the page height in landscape, full height otherwise.
                banner.setPageHeight(getResources().getBoolean(R.bool.is_land) ? 0.5f : 1f);
                banner.fillBanner(Arrays.asList(entity.getBanners()),
                        new NetworkBannerAdapter(R.layout.banner_item_view, R.id.banner_image));
                banner.setAutoFlippingEnabled(false);

                // Scales the first banner to screen width, e.g. an 800x600 image on a 1080 px wide
                // screen gives 0.75 and a height of 810 px; the details card then slides down from
                // -810 px to its place.
                float height_k = (float) entity.getBanners()[0].getHeight() / (float) entity.getBanners()[0].getWidth();

                int width;
                float height;
                width = getActivity().getResources().getDisplayMetrics().widthPixels;
                height = width * height_k;

                View view1 = view.findViewById(R.id.details_layout);

                TranslateAnimation animation = new TranslateAnimation(0f, 0f, -height, 0f);
                // Keeps animations from starting before 250 ms after the request, e.g. a response
                // after 100 ms waits another 150 ms; slower responses animate at once.
                if (diff < 250) {
                    animation.setStartOffset(250 - diff);
                }
                animation.setDuration(250);
                animation.setInterpolator(getActivity(), android.R.interpolator.accelerate_decelerate);
                animation.setFillAfter(false);
                view1.startAnimation(animation);
            }

            AlphaAnimation animation1 = new AlphaAnimation(0f, 1f);
            if (diff < 250) {
                animation1.setStartOffset(250 - diff);
            }
            animation1.setDuration(250);
            View descr_layout = view.findViewById(R.id.description_layout);
            descr_layout.setVisibility(View.VISIBLE);
            descr_layout.startAnimation(animation1);

            // Uses intValue, so any price below 1 (e.g. 0.5) is shown as blank, like zero.
            price.setText(entity.price.intValue() == 0 ? "" : entity.priceFormatted);
            header.setText(entity.getTitle());

            StringBuilder sb = new StringBuilder();
            // Joins every valid detail item as "title: value" with <br> between them, e.g. "Color:
            // red<br>Size: M" renders as two lines; with none valid the title view is hidden.
            for (ProductDetailsItem details : entity.detailItems) {
                if (EntityUtils.isValidValue(details.value)) {
                    if (sb.length() != 0) {
                        sb.append("<br>");
                    }
                    sb.append(details.title + ": " + details.value);
                }
            }
            if (TextUtils.isEmpty(sb.toString())) {
                descriptionTitle.setVisibility(View.GONE);
            } else {
                descriptionTitle.setText("\n" + Html.fromHtml(sb.toString()));
            }

            // Short description then full description, each after a newline; the view is hidden
            // when both are empty.
            sb = new StringBuilder();
            if (!TextUtils.isEmpty(entity.getShortDescription())) {
                sb.append("\n" + Html.fromHtml(entity.getShortDescription()));
            }
            if (!TextUtils.isEmpty(entity.getDescription())) {
                sb.append("\n" + Html.fromHtml(entity.getDescription()));
            }
            if (TextUtils.isEmpty(sb.toString())) {
                description.setVisibility(View.GONE);
            } else {
                description.setText(sb.toString());
            }

            Spinner spinner = (Spinner) view.findViewById(R.id.detail_related_products);
            // Records the chosen related product on catalogProduct, and clears it when nothing is
            // selected.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    catalogProduct.relatedProduct = (ProductDetails) parent.getAdapter().getItem(position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    catalogProduct.relatedProduct = null;
                }
            });
            // The spinner appears only when there are related products, each listed by title.
            if (entity.related == null || entity.related.length == 0) {
                spinner.setVisibility(View.GONE);
            } else {
                spinner.setVisibility(View.VISIBLE);
                SpinnerAdapter adapter = new SpinnerAdapter<ProductDetails>(getContext(), entity.related) {
                    @Override
                    protected String getText(ProductDetails entity) {
                        return entity.title;
                    }
                };
                adapter.setTextColor(ColorConfig.getInstance(getContext()).detail_screen_related);
                spinner.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling keeps the callback from touching views of a destroyed fragment.
        if (bannerRequest != null) {
            bannerRequest.cancel();
        }
    }

    @Override
    public String getTitle() {
        // Title comes from the Screen.EXTRA_TITLE argument.
        return getArguments().getString(Screen.EXTRA_TITLE);
    }

    @Override
    public String getTAG() {
        return TAG;
    }

    private void init(View view) {

    }

}
