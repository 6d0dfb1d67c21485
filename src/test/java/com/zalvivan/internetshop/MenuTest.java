/*
 * Covers the city choice on first start, the side menu's contents and drawer toggle, and how the
 * window behaves when the menu request is late or the server is gone. Requests are held in flight
 * by stopping the shared Volley queue from VolleyLoader and released by starting it again. Closing
 * the test server forces the menu to come from the file saved by an earlier launch. Several tests
 * build an activity directly with Robolectric, so the lifecycle, including recreate, can be driven
 * step by step.
 */
package com.zalvivan.internetshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.zalvivan.internetshop.entities.Cart;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.loaders.VolleyLoader;
import com.zalvivan.internetshop.screens.NewsScreen;
import com.zalvivan.internetshop.utils.Prefs;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The city choice and the side menu. */
public class MenuTest extends ShopTest {

    @Test
    public void firstStartAsksForACityFromTheServerAndSendsIt() {
        MainFragmentActivity main = launch();
        // No city is saved in this test, so the first launch asks with a dialog listing the
        // server's cities.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView cities = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(3, cities.getAdapter().getCount());
        assertEquals("Санкт-Петербург", cities.getAdapter().getItem(1));
        cities.performItemClick(cities.getChildAt(1), 1, 1);
        // Picking row 1 must send its id, 2, with the hits request.
        idleUntil(() -> logged("/api/hits city=2"));

        assertEquals(2, Prefs.getInt(main, "key_selected_city_id", -1));
        assertEquals("Санкт-Петербург", ((TextView) main.findViewById(R.id.side_city_title)).getText().toString());
    }

    @Test
    public void drawerListsTheMainItemPrimarySectionsAndPagesAndOpensThem() {
        saveCity(1, "Москва");
        final MainFragmentActivity main = launch();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.side_recyclerview_id);
        // The side menu order is the sign-in item, the main item, the primary sections, then the
        // pages.
        assertEquals(Arrays.asList("Вход", "Главная", "Каталог", "Избранное", "Корзина", "Новости", "О компании", "Доставка"),
                texts(menu));

        // the burger opens the drawer and turns into the arrow
        final DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.drawer_layout);
        Toolbar toolbar = main.getToolbar();
        navigationButton(toolbar).performClick();
        // drawUntil redraws the decor view, so the drawer animation and the icon's change to the
        // arrow can both complete.
        drawUntil(main.getWindow().getDecorView(), () -> drawer.isDrawerOpen(Gravity.START) && ((MaterialMenuDrawable) toolbar.getNavigationIcon()).getIconState() == MaterialMenuDrawable.IconState.ARROW);
        navigationButton(toolbar).performClick();
        drawUntil(main.getWindow().getDecorView(), () -> !drawer.isDrawerOpen(Gravity.START) && ((MaterialMenuDrawable) toolbar.getNavigationIcon()).getIconState() == MaterialMenuDrawable.IconState.BURGER);

        // Child 5 is "Новости".
        menu.getChildAt(5).performClick();
        assertNotNull(screen(main, NewsScreen.TAG));
        // Choosing an item also closes the drawer.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        idleUntil(() -> logged("/api/news/?section=5"));
    }

    @Test
    public void backBeforeTheMenuArrivesClosesTheWindow() {
        saveCity(1, "Москва");
        launch();
        // requests wait in the stopped queue, so the menu stays on its way
        VolleyLoader.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().stop();
        // This activity starts while the queue is stopped, so its menu request is still pending.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        main.onBackPressed();
        // Back must finish the activity even though no menu has arrived.
        assertTrue(main.isFinishing());
    }

    @Test
    public void recreatedBeforeTheMenuArrivesTheWindowAsksAgainAndTheOldOneHearsNoCart() {
        saveCity(1, "Москва");
        launch();
        RequestQueue queue = VolleyLoader.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.stop();
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        idleUntil(() -> controller.get().findViewById(R.id.cart_view_text) != null);
        // The old activity's cart text is kept to check later that it no longer receives cart
        // changes.
        TextView oldPrice = (TextView) controller.get().findViewById(R.id.cart_view_text);
        controller.recreate();
        // Starting the queue only after recreate means the held menu response reaches the new
        // activity, which must show all 8 items.
        queue.start();
        MainFragmentActivity main = controller.get();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.side_recyclerview_id);
        idleUntil(() -> menu.getAdapter() != null && menu.getAdapter().getItemCount() == 8);

        CatalogProduct pizza = new CatalogProduct();
        pizza.price = 390;
        Cart.getInstance().addProduct(pizza, 1).refresh();
        assertEquals("390 руб.", ((TextView) main.findViewById(R.id.cart_view_text)).getText().toString());
        // The recreated activity shows the new total while the old view stays at "0 руб.".
        assertEquals("0 руб.", oldPrice.getText().toString());
    }

    @Test
    public void aMenuReadFromTheSavedFileWhenOfflineSurvivesRecreation() {
        saveCity(1, "Москва");
        launch();
        server.close();
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        // The hidden progress bar shows the offline load from the saved menu file has finished.
        idleUntil(() -> controller.get().findViewById(R.id.root_progress_bar).getVisibility() == View.GONE);
        // Stopping the queue before recreate means nothing can arrive from the network, so the
        // immediate count below must come from what survived recreation.
        VolleyLoader.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue().stop();
        controller.recreate();
        RecyclerView menu = (RecyclerView) controller.get().findViewById(R.id.side_recyclerview_id);
        assertEquals(8, menu.getAdapter().getItemCount());
    }

    /**
     * Returns the toolbar's first ImageButton child, taken as the navigation button. It throws
     * AssertionError so a missing button reads as a test failure.
     */
    static View navigationButton(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                return toolbar.getChildAt(i);
            }
        }
        throw new AssertionError("no navigation button");
    }
}
