/*
 * Checks the rules the screens rest on by calling the classes directly rather than through the UI:
 * JSON parsing, cart merging, menu code mapping, colour fallbacks, adapter paging, order placing
 * and favourites in the database. Config files are written into the app's files directory before
 * the Config and ColorConfig singletons are read. Paging is driven by binding a preloader view
 * holder by hand and waiting on the shared list. Server-side effects are checked through logged,
 * as in the screen tests.
 */
package com.zalvivan.internetshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

import com.android.volley.VolleyError;
import com.zalvivan.internetshop.adapters.CatalogAdapter;
import com.zalvivan.internetshop.adapters.NewsAdapter;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.db.DBHelper;
import com.zalvivan.internetshop.entities.Cart;
import com.zalvivan.internetshop.entities.CatalogPreloader;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.entities.CatalogSection;
import com.zalvivan.internetshop.entities.ListItem;
import com.zalvivan.internetshop.entities.NetworkBannerItem;
import com.zalvivan.internetshop.entities.NewsItem;
import com.zalvivan.internetshop.entities.Order;
import com.zalvivan.internetshop.entities.PrimarySectionItem;
import com.zalvivan.internetshop.entities.ProductDetails;
import com.zalvivan.internetshop.entities.SectionItem;
import com.zalvivan.internetshop.entities.SortType;
import com.zalvivan.internetshop.holders.ItemClickSupportHolder;
import com.zalvivan.internetshop.screens.PreferenceScreen;
import com.zalvivan.internetshop.utils.AppUtils;
import com.zalvivan.internetshop.utils.EntityUtils;
import com.zalvivan.internetshop.utils.ParseUtils;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.Utils;
import com.zalvivan.internetshop.utils.VolleyCallback;
import com.zalvivan.internetshop.utils.WrapInt;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The rules the jobs rest on. */
public class RulesTest extends ShopTest {

    /**
     * The config's product_details names brand and weight, which decides the detail items a parsed
     * product keeps.
     */
    private static final String CONFIG = "{\"meta\":{\"type\":1},\"news\":5,\"catalog\":1,\"side_menu\":{\"primary_items\":[0],\"section\":20},"
            + "\"main_menu\":{\"primary_items\":[0],\"custom_items\":[]},\"product_details\":[\"brand\",\"weight\"]}";

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Writes into the app's files directory, where the tests then expect the config singletons to
     * find the file.
     */
    private void save(String file, String json) {
        Utils.saveStringToFile(new File(app.getFilesDir(), file), json);
    }

    @Test
    public void parseUtilsReadsPathsArraysCollectionsAndNumericStrings() throws Exception {
        save("config.json", CONFIG);
        // Config is loaded before parsing so that ProductDetails can pick its detail items from
        // product_details.
        Config.getInstance(app);
        ProductDetails details = ParseUtils.parseJSON(new JSONObject("{\"id\":\"7\",\"price\":{\"origin\":\"390\",\"value\":\"390 руб.\"},"
                + "\"brand\":{\"title\":\"Бренд\",\"value\":\"X\"},"
                + "\"gallery\":[{\"images_data\":{\"medium\":{\"file\":\"/a.png\",\"width\":2,\"height\":1}}}],"
                + "\"related\":[{\"id\":8,\"title\":\"R\",\"price\":{\"origin\":5}}]}"), ProductDetails.class);
        assertEquals(Integer.valueOf(7), details.id);
        // Numeric strings become Integers: id "7" gives 7, and price is read from price.origin,
        // while priceFormatted comes from price.value.
        assertEquals(Integer.valueOf(390), details.price);
        assertEquals("390 руб.", details.priceFormatted);
        assertEquals("/a.png", details.banners[0].path);
        assertEquals(Integer.valueOf(2), details.banners[0].getWidth());
        assertEquals("R", details.related[0].title);
        // Only brand is present in the JSON, so one of the two configured detail fields yields an
        // item.
        assertEquals(1, details.detailItems.size());
        assertEquals("X", details.detailItems.get(0).value);

        Order order = ParseUtils.parseJSON("{\"id\":1,\"goods\":[{\"id_goods\":5,\"gallery\":{\"small\":{\"file\":\"/p.png\"}}}]}", Order.class);
        // The goods line takes its id from id_goods and its image from gallery.small.file.
        assertEquals(Integer.valueOf(5), order.goods.get(0).id);
        assertEquals("/p.png", order.goods.get(0).imagePath);

        // a product without "gallery", or with a broken deeper segment, only skips the field
        List<CatalogProduct> products = ParseUtils.parseJSONArray(
                "[{\"id\":1,\"gallery\":{}},{\"id\":2},{\"id\":3,\"gallery\":{}}]", CatalogProduct.class);
        assertEquals(3, products.size());
        // An empty gallery leaves imagePath null without dropping the product.
        assertNull(products.get(0).imagePath);
        assertEquals(Integer.valueOf(2), products.get(1).id);
        // The string "1" is accepted as a true visible flag.
        assertTrue(ParseUtils.parseJSON("{\"visible\":\"1\"}", CatalogSection.class).isVisible());
    }

    @Test
    public void cartMergesByIdAndRelatedProductAndTotalsTheLines() {
        Cart cart = Cart.getInstance();
        CatalogProduct pizza = new CatalogProduct();
        pizza.id = 5;
        pizza.price = 100;
        cart.addProduct(pizza, 2).addProduct(pizza, 3);
        CatalogProduct withDrink = pizza.copy();
        withDrink.relatedProduct = new ProductDetails();
        withDrink.relatedProduct.id = 9;
        cart.addProduct(withDrink, 1).addProduct(withDrink.copy(), 1);
        // Two lines remain: id 5 alone with 2 + 3 = 5, and id 5 with related product 9 with 1 + 1
        // = 2, giving 5 * 100 + 2 * 100 = 700.
        assertEquals(2, cart.getSize());
        assertEquals(5, cart.getProduct(0).getBasketCount());
        assertEquals(2, cart.getProduct(1).getBasketCount());
        assertEquals(700, cart.getTotalPrice());
        cart.getProduct(0).setBasketCount(1);
        // Changing the line's count leaves pizza at 0, so the cart line is a different object from
        // the product passed in.
        assertEquals(0, pizza.getBasketCount());
    }

    @Test
    public void menuListsSkipOrKeepUnknownCodes() {
        // An empty colour file is written because ColorConfig without a file is null, as the next
        // test shows.
        save("color_config.json", "{}");
        List<PrimarySectionItem> side = AppUtils.getSideMenuPrimaryItemList(app, new Integer[]{0, 3, 1, 7});
        // Of the codes 0, 3, 1, 7 the side menu keeps only 0 and 1 and drops the others; code 1
        // becomes "Избранное" with id 2.
        assertEquals(2, side.size());
        assertEquals("Каталог", side.get(0).getTitle());
        assertEquals("Избранное", side.get(1).getTitle());
        assertEquals(2, side.get(1).getId());

        List<SectionItem> main = AppUtils.getMainMenuPrimaryItemList(app, new Integer[]{0, 3, 9});
        assertEquals(3, main.size());
        assertEquals("Настройки", main.get(1).getTitle());
        assertTrue(main.get(1).getScreen() instanceof PreferenceScreen);
        assertEquals(9, main.get(2).getSectionId());
        // The main menu keeps every code: 3 becomes the settings screen and the unknown 9 becomes
        // a section item with id 9 and no title.
        assertNull(main.get(2).getTitle());
    }

    @Test
    public void colorConfigFallsBackForAbsentNullAndUnreadableKeys() {
        assertNull(ColorConfig.getInstance(app));
        save("color_config.json", "{\"toolbar_text\":\"#123456\",\"accent\":null,\"side_menu_selected\":\"#abc\"}");
        ColorConfig colors = ColorConfig.getInstance(app);
        // A readable colour is stored opaque, "#123456" giving 0xFF123456.
        assertEquals(0xFF123456, colors.toolbar_text);
        assertEquals(app.getResources().getColor(R.color.accent), colors.accent);
        assertEquals(app.getResources().getColor(R.color.primary), colors.toolbar_background);
        // A null, absent or "#abc" value falls back to the app's colour resource for that key.
        assertEquals(app.getResources().getColor(R.color.side_menu_selected), colors.side_menu_selected);
    }

    @Test
    public void catalogPagingCountsProductsNotSections() {
        save("config.json", CONFIG);
        List<ListItem> list = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            list.add(new CatalogSection());
        }
        list.add(new CatalogPreloader());
        CatalogAdapter adapter = new CatalogAdapter(Robolectric.buildActivity(Activity.class).setup().get(), new WrapInt(), list,
                R.layout.catalog_category_item_layout, R.layout.catalog_item_layout, R.layout.preloader_item, 10, SortType.DEFAULT);
        // View type 3 is the preloader; binding it at index 5 starts the page load.
        adapter.onBindViewHolder(adapter.onCreateViewHolder(new FrameLayout(app), 3), 5);
        idleUntil(() -> list.size() > 6);
        // 10 of the section's 12 products are in: a preloader still asks for the rest
        assertEquals(16, list.size());
        assertTrue(list.get(15) instanceof CatalogPreloader);
        assertTrue(adapter.hasMore());
    }

    @Test
    public void placeOrderSendsRelatedProductLinesAndTheServerTotalsThem() {
        CatalogProduct pizza = new CatalogProduct();
        pizza.id = 1001;
        pizza.relatedProduct = new ProductDetails();
        pizza.relatedProduct.id = 2001;
        // One cart line with a related product and a count of 2.
        Cart.getInstance().addProduct(pizza, 2);
        Order order = new Order();
        order.cart = Cart.getInstance();
        order.deliveryTypeId = 4;
        final Order[] placed = new Order[1];
        RestAPI.placeOrder(app, new VolleyCallback<Order>() {
            @Override
            public void success(Map<String, String> headers, Order entity) {
                placed[0] = entity;
            }

            @Override
            public void error(VolleyError error) {
            }
        }, order);
        idleUntil(() -> placed[0] != null);
        assertTrue(logged("body=objid[]=1001&objid[]=2001&count[]=2&count[]=2&user[tp_deliv]=4&user[tp_pay]=8"));
        // The total is the server's: 2 * 390 + 2 * 120 = 1020.
        assertEquals(Integer.valueOf(2 * 390 + 2 * 120), placed[0].totalPrice);
    }

    @Test
    public void paginationDropsThePreloaderAndCountsOnlyLoadedPages() {
        save("config.json", CONFIG);
        save("color_config.json", "{}");
        List<ListItem> list = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            NewsItem item = new NewsItem();
            item.announce = "";
            list.add(item);
        }
        list.add(new CatalogPreloader());
        WrapInt page = new WrapInt();
        page.setValue(1);
        // The adapter shares list and page with the test, so the asserts below read its state
        // directly.
        NewsAdapter adapter = new NewsAdapter(app, page, list);
        adapter.setTotalCount(12);
        ItemClickSupportHolder preloader = adapter.onCreateViewHolder(new FrameLayout(app), 3);
        // Binding the preloader at index 10 asks for page 2.
        adapter.onBindViewHolder(preloader, 10);
        idleUntil(() -> list.size() == 12);
        assertTrue(list.get(11) instanceof NewsItem);
        assertFalse(adapter.hasMore());
        // The last page makes 12 of 12, so the preloader is dropped, hasMore turns false and the
        // page counter stands at 2.
        assertEquals(2, page.getValue());

        // the last page came back empty: nothing changes and no further page is asked for
        ItemClickSupportHolder row = adapter.onCreateViewHolder(new FrameLayout(app), 4);
        // Binding the last row, view type 4, still asks for page 3, which comes back empty.
        adapter.onBindViewHolder(row, 11);
        idleUntil(() -> logged("page=3"));
        idle(500);
        adapter.onBindViewHolder(row, 11);
        idle(500);
        assertEquals(12, list.size());
        assertEquals(2, page.getValue());
        // After the empty page neither the list nor the counter moves and no page 4 is requested.
        assertFalse(logged("page=4"));
    }

    @Test
    public void favouriteToggleAlsoDropsCachedDetailsAndBanners() {
        DBHelper db = DBHelper.getHelper(app);
        CatalogProduct product = new CatalogProduct();
        product.id = 1001;
        // The first toggle stores the product as a favourite.
        EntityUtils.updateFavouriteInDB(app, product);
        assertTrue(db.isExists(1001, CatalogProduct.class));

        ProductDetails details = new ProductDetails();
        details.id = 1001;
        db.createOrUpdate(details, ProductDetails.class);
        NetworkBannerItem banner = new NetworkBannerItem();
        banner.setProductId(1001);
        db.create(Arrays.asList(banner), NetworkBannerItem.class);
        EntityUtils.updateFavouriteInDB(app, product);
        assertFalse(db.isExists(1001, CatalogProduct.class));
        assertNull(db.getItemById(1001, ProductDetails.class, false));
        // The second toggle removes the product along with its cached details and every banner
        // with product_id 1001.
        assertEquals(0, db.getItemsByField("product_id", 1001, NetworkBannerItem.class).size());

        // a batch whose second row breaks the key is rolled back whole
        db.create(Arrays.asList(product, product), CatalogProduct.class);
        // Inserting the same product twice breaks the key on the second row, and the whole batch
        // is rolled back, so nothing was stored.
        assertFalse(db.isExists(1001, CatalogProduct.class));
    }
}
