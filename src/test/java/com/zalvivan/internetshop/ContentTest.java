/*
 * Covers news paging and detail, side-menu HTML pages, the about screen, deep links and the
 * toolbar search, each through a launched MainFragmentActivity. Deep links are passed to launch as
 * a key and value, and each launch yields a new activity. HTML pages are checked through the
 * Robolectric shadow of the WebView, which records the last data loaded. The list helpers come
 * from CatalogTest and text from ShoppingTest.
 */
package com.zalvivan.internetshop;

import static com.zalvivan.internetshop.CatalogTest.click;
import static com.zalvivan.internetshop.CatalogTest.recycler;
import static com.zalvivan.internetshop.ShoppingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;

import com.zalvivan.internetshop.adapters.PaginationAdapter;
import com.zalvivan.internetshop.entities.CatalogSection;
import com.zalvivan.internetshop.entities.CustomSectionItem;
import com.zalvivan.internetshop.entities.NewsItem;
import com.zalvivan.internetshop.screens.AboutScreen;
import com.zalvivan.internetshop.screens.CatalogMainScreen;
import com.zalvivan.internetshop.screens.DetailScreen;
import com.zalvivan.internetshop.screens.MainScreen;
import com.zalvivan.internetshop.screens.NewsDetailsScreen;
import com.zalvivan.internetshop.screens.NewsScreen;

import org.junit.Test;
import org.robolectric.shadows.ShadowInputMethodManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

/** News, side-menu pages, about, deep links and the toolbar search. */
public class ContentTest extends ShopTest {

    @Test
    public void newsPagesOnInOneOrderAndOpensAnItem() {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        main.setScreen(NewsScreen.class, NewsScreen.TAG);
        RecyclerView list = recycler(screen(main, NewsScreen.TAG));
        // 11 rows are the first 10 news items plus the preloader.
        idleUntil(() -> list.getAdapter().getItemCount() == 11);
        list.scrollToPosition(10);
        // Both checks are needed: 12 news items with 12 rows means page 2 added 2 items and the
        // preloader is gone.
        idleUntil(() -> items(list, NewsItem.class).size() == 12 && list.getAdapter().getItemCount() == 12);
        assertTrue(logged("/api/news/?section=5&page=2&per-page=10&sort=date"));
        // oldest first, each item once
        List<String> dates = new ArrayList<>();
        for (NewsItem item : items(list, NewsItem.class)) {
            dates.add(item.getDate());
        }
        List<String> sorted = new ArrayList<>(dates);
        java.util.Collections.sort(sorted);
        // Comparing with a sorted copy of the date strings checks the order page 2 was appended
        // in, not only its contents.
        assertEquals(sorted, dates);
        // A set of 12 distinct dates catches an item repeated across the two pages.
        assertEquals(12, new HashSet<>(dates).size());

        list.scrollToPosition(0);
        click(list, 0);
        View details = screen(main, NewsDetailsScreen.TAG).getView();
        WebView page = (WebView) details.findViewById(R.id.announce);
        // The page is waited on by visibility, since the WebView is shown only once the item's
        // text has loaded.
        idleUntil(() -> page.getVisibility() == View.VISIBLE);
        assertEquals("Новость 12", text(details, R.id.news_title));
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Полный текст новости 12."));
    }

    @Test
    public void sideMenuPageLoadsItsHtml() {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.side_recyclerview_id);
        // Child 6 of the side menu is the "О компании" page, matching the order MenuTest checks.
        menu.getChildAt(6).performClick();
        View view = screen(main, CustomSectionItem.CUSTOM_TAG + 21).getView();
        WebView page = (WebView) view.findViewById(R.id.announce);
        idleUntil(() -> page.getVisibility() == View.VISIBLE);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Мы готовим пиццу с 2010 года."));
        assertEquals("О компании", main.getToolbar().getTitle().toString());
    }

    @Test
    public void aboutShowsTheVersionAndTheYear() {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        main.findViewById(R.id.about_button_id).performClick();
        View about = screen(main, AboutScreen.TAG).getView();
        assertEquals("Версия 1.0.2", text(about, R.id.about_version));
        // The year is read from the calendar so the assertion holds in any year.
        assertEquals("© " + Calendar.getInstance().get(Calendar.YEAR) + " Интернет-магазин", text(about, R.id.about_bottom_text));
    }

    @Test
    public void deepLinksOpenTheProductTheNewsItemAndTheSection() {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch("product_id", "1002");
        View product = screen(main, DetailScreen.TAG).getView();
        // The product screen fills its header asynchronously, so the title is waited for.
        idleUntil(() -> "Пицца Пепперони".equals(text(product, R.id.detail_headar_title_id)));

        main = launch("news_id", "305");
        assertNotNull(screen(main, NewsDetailsScreen.TAG));
        // Only the request is checked: the news detail screen opens at once and then fetches item
        // 305.
        idleUntil(() -> logged("GET /api/news/305"));

        main = launch("section_id", "10");
        RecyclerView section = recycler(screen(main, CatalogMainScreen.TAG));
        // 12 rows are 1 subsection, 10 products and the preloader, as when the section is opened
        // from the catalog.
        idleUntil(() -> section.getAdapter().getItemCount() == 12);
        assertEquals("Острая пицца", ((CatalogSection) ((PaginationAdapter) section.getAdapter()).getItem(0)).getTitle());
    }

    @Test
    public void toolbarSearchShowsAndHidesItsField() {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        Menu menu = main.getToolbar().getMenu();
        View field = main.findViewById(R.id.search_edittext_id);
        // performIdentifierAction runs the same handler as a tap on the search item.
        menu.performIdentifierAction(R.id.action_search, 0);
        assertEquals(View.VISIBLE, field.getVisibility());
        assertTrue(menu.findItem(R.id.action_search_close).isVisible());
        // The toolbar title is cleared while the search field is open.
        assertEquals("", main.getToolbar().getTitle().toString());
        ShadowInputMethodManager keyboard = shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE));
        assertTrue(keyboard.isSoftInputVisible());

        menu.performIdentifierAction(R.id.action_search_close, 0);
        assertEquals(View.GONE, field.getVisibility());
        assertFalse(keyboard.isSoftInputVisible());
        assertTrue(menu.findItem(R.id.action_search).isVisible());
        // Closing the search restores the main title and leaves the main screen in place.
        assertEquals(main.getString(R.string.title_main_screen), main.getToolbar().getTitle().toString());
        assertNotNull(screen(main, MainScreen.TAG));
    }

}
