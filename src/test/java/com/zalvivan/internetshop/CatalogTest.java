/*
 * Drives the main screen and the catalog through a launched MainFragmentActivity and checks the
 * lists against the data the test server returns. Each test saves a city first, so launch goes
 * straight to content instead of the city dialog. The tests wait on adapter state with idleUntil
 * rather than fixed sleeps, because items arrive from network callbacks. The static helpers act on
 * and read RecyclerView screens and are reused by ContentTest. titles flattens a PaginationAdapter
 * into strings, so a whole list can be compared with one assertEquals.
 */
package com.zalvivan.internetshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.meldaro.banner.Banner;
import com.zalvivan.internetshop.adapters.PaginationAdapter;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.entities.CatalogSection;
import com.zalvivan.internetshop.entities.ListItem;
import com.zalvivan.internetshop.screens.CatalogMainScreen;
import com.zalvivan.internetshop.screens.CatalogScreen;
import com.zalvivan.internetshop.screens.MainScreen;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen and the catalog. */
public class CatalogTest extends ShopTest {

    @Test
    public void mainScreenShowsTheBannerVisibleRootSectionsAndHits() {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        final RecyclerView list = (RecyclerView) screen(main, MainScreen.TAG).getView().findViewById(R.id.recyclerview_id);
        // Both conditions are needed: the count can reach 7 before the banner row at position 0
        // has received its one item.
        idleUntil(() -> list.getAdapter().getItemCount() == 7
                && ((Banner) list.findViewHolderForAdapterPosition(0).itemView).getBannerCount() == 1);
        // The leading "5" is not text: titles falls back to the view type for rows that are
        // neither section, product nor header, so it stands for the banner row.
        assertEquals(Arrays.asList("5", "Пицца", "Напитки", "Хиты продаж", "Пицца Маргарита", "Пицца Пепперони", "Морс клюквенный"),
                titles(list));
    }

    @Test
    public void catalogPagesSwitchesLayoutSortsAndGoesDownAndUpALevel() {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        main.setScreen(CatalogMainScreen.class, CatalogMainScreen.TAG);
        CatalogMainScreen root = (CatalogMainScreen) screen(main, CatalogMainScreen.TAG);
        RecyclerView rootList = recycler(root);
        idleUntil(() -> rootList.getAdapter().getItemCount() == 2);
        // Position 0 of the root catalog is the pizza section, whose id 10 gives the screen tag
        // and the section=10 requests below.
        click(rootList, 0);

        CatalogScreen pizza = (CatalogScreen) screen(main, CatalogScreen.TAG + "_10");
        final RecyclerView list = recycler(pizza);
        // the subsection, the first 10 products and the preloader (view type 3), which brings page 2 once in view
        idleUntil(() -> titles(list).size() == 12);
        assertEquals("Острая пицца", titles(list).get(0));
        // "3" is the preloader's view type, placed after the 1 subsection and 10 products.
        assertEquals("3", titles(list).get(11));
        list.scrollToPosition(11);
        // 13 rows means 1 subsection plus 12 products: page 2 brought 2 products and the preloader
        // was removed.
        idleUntil(() -> titles(list).size() == 13);
        assertTrue(logged("/api/products?section=10&page=1&per-page=10") && logged("/api/products?section=10&page=2&per-page=10"));
        assertEquals(12, products(list).size());

        // the main screen's bar shows above the level and takes its taps
        tap(main, root.getView().findViewById(R.id.imageview_id));
        // The list is looked up again, and its layout manager must now be a grid after the tap on
        // the toggle.
        assertTrue(recycler(pizza).getLayoutManager() instanceof GridLayoutManager);
        idleUntil(() -> list.getChildCount() > 0);
        // Child 1 is used because child 0 is the subsection row, which has no product cell.
        assertNotNull(list.getChildAt(1).findViewById(R.id.module));

        Spinner sort = (Spinner) root.getView().findViewById(R.id.spinner_id);
        // each sort of the spinner reaches the server and comes back in its order
        String[] sorts = {"", "-price", "price", "title", "-title"};
        // Signs are indexed by spinner position like sorts: -1 means descending, 1 ascending, and
        // position 0, the default, is never chosen by the loop.
        int[] signs = {0, -1, 1, 1, -1};
        for (int position = 1; position <= 4; position++) {
            tap(main, sort);
            ListView choices = (ListView) shadowOf(main.getApplication()).getLatestPopupWindow().getContentView();
            choices.performItemClick(null, position, position);
            final int sign = signs[position];
            final boolean byPrice = position <= 2;
            final String query = "section=10&page=1&per-page=10&sort=" + sorts[position];
            // Each new sort reloads from page 1, so the wait is for that exact query and one page
            // of 10 products.
            idleUntil(() -> logged(query) && products(list).size() == 10);
            // Bringing the preloader into view asks for page 2 in the same sort.
            list.scrollToPosition(11);
            idleUntil(() -> {
                List<CatalogProduct> products = products(list);
                if (!logged(query) || products.size() != 12) {
                    return false;
                }
                for (int i = 1; i < products.size(); i++) {
                    int c = byPrice ? Double.compare(products.get(i).getPrice(), products.get(i - 1).getPrice())
                            : products.get(i).getTitle().compareTo(products.get(i - 1).getTitle());
                    // A negative product means the pair is out of order; equal neighbours give 0
                    // and pass. Example: descending price, 390 then 450 gives c = 1 and 1 * -1 <
                    // 0, so false keeps idleUntil waiting.
                    if (c * sign < 0) {
                        return false;
                    }
                }
                return true;
            });
        }

        list.scrollToPosition(0);
        // Position 0 is the "Острая пицца" subsection, which opens a level tagged with id 101.
        click(list, 0);
        CatalogScreen hot = (CatalogScreen) screen(main, CatalogScreen.TAG + "_101");
        idleUntil(() -> products(recycler(hot)).size() == 2);
        main.onBackPressed();
        idle(500);
        // Back must remove the deeper level's fragment and give the toolbar back the parent
        // section's title.
        assertEquals(null, screen(main, CatalogScreen.TAG + "_101"));
        assertEquals("Пицца", main.getToolbar().getTitle().toString());
    }

    /** A tap on the window where the view is drawn. */
    static void tap(MainFragmentActivity main, View view) {
        // Dispatching a down and up at the view's centre on the decor view makes the touch go
        // through hit-testing, so whatever is drawn on top at that point gets it.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        ShoppingTest.touch(main.getWindow().getDecorView(), MotionEvent.ACTION_DOWN, x, y);
        ShoppingTest.touch(main.getWindow().getDecorView(), MotionEvent.ACTION_UP, x, y);
        // A short idle lets the click handlers and any relayout run before the caller asserts.
        idle(100);
    }

    static RecyclerView recycler(android.support.v4.app.Fragment screen) {
        return (RecyclerView) screen.getView().findViewById(R.id.recyclerview_id);
    }

    static void click(RecyclerView list, int position) {
        // The holder is null until the row has been bound and laid out, so calling performClick at
        // once could throw.
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.clickable_area_id).performClick();
    }

    /** Titles of the sections, headers and products the list holds. */
    static List<String> titles(RecyclerView list) {
        List<String> out = new ArrayList<>();
        PaginationAdapter adapter = (PaginationAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ListItem item = adapter.getItem(i);
            // Sections, products and headers give their text; any other row, such as a banner or
            // preloader, gives its view type as a string.
            out.add(item instanceof CatalogSection ? ((CatalogSection) item).getTitle()
                    : item instanceof CatalogProduct ? ((CatalogProduct) item).getTitle()
                    : item instanceof com.zalvivan.internetshop.entities.CatalogHeader ? ((com.zalvivan.internetshop.entities.CatalogHeader) item).getText()
                    : String.valueOf(item.getViewType()));
        }
        return out;
    }

    static List<CatalogProduct> products(RecyclerView list) {
        return items(list, CatalogProduct.class);
    }
}
