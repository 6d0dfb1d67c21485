/*
 * End-to-end shopping tests on the stub server's data, each starting with city 1 saved and the
 * main activity launched. They cover the details card with its cart and like buttons, marking
 * favourites from a category list, cart totals with delete, undo and swipe, and order validation,
 * failure and success. Clicks act synchronously, so totals are asserted right after performClick,
 * while async work is waited for with the looper helpers. openPizza is shared by the later tests
 * and opens the first catalog category. snackbar, text and touch find views and send raw touch
 * events.
 */
package com.zalvivan.internetshop;

import static com.zalvivan.internetshop.CatalogTest.click;
import static com.zalvivan.internetshop.CatalogTest.products;
import static com.zalvivan.internetshop.CatalogTest.recycler;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.zalvivan.internetshop.analytics.EasyTracker;
import com.zalvivan.internetshop.db.DBHelper;
import com.zalvivan.internetshop.entities.Cart;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.entities.NetworkBannerItem;
import com.zalvivan.internetshop.entities.ProductDetails;
import com.zalvivan.internetshop.screens.CartScreen;
import com.zalvivan.internetshop.screens.CatalogMainScreen;
import com.zalvivan.internetshop.screens.CatalogScreen;
import com.zalvivan.internetshop.screens.DetailScreen;
import com.zalvivan.internetshop.screens.FavoriteScreen;
import com.zalvivan.internetshop.screens.LkAuthScreen;
import com.zalvivan.internetshop.screens.MainScreen;
import com.zalvivan.internetshop.screens.OrderScreen;
import com.zalvivan.internetshop.views.CheckImage;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import shopstub.ShopServer;
import java.util.Map;

/** Details, favourites, the cart and ordering. */
public class ShoppingTest extends ShopTest {

    @Test
    public void detailsShowTheProductAndAddItToCartAndFavourites() throws Exception {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        RecyclerView hits = recycler(screen(main, MainScreen.TAG));
        // The main list shows 7 items once loaded, and the item at position 4 opens the details of
        // product 1001.
        idleUntil(() -> hits.getAdapter().getItemCount() == 7);
        click(hits, 4);
        final View view = screen(main, DetailScreen.TAG).getView();
        // the card slides in from the banner's height (320 x 160 banner: half the screen width)
        final View card = view.findViewById(R.id.details_layout);
        // The clock is not advanced here. Advancing it could run the slide-in to its end and clear
        // the animation before it is read.
        runTasksUntil(() -> card.getAnimation() != null);
        // The animation's start offset is private, so it is read by reflection.
        Field from = TranslateAnimation.class.getDeclaredField("mFromYValue");
        from.setAccessible(true);
        // The expected start is minus half the width in pixels; a screen 360 px wide gives -180.
        assertEquals(-main.getResources().getDisplayMetrics().widthPixels / 2f, from.getFloat(card.getAnimation()), 0.5f);
        assertEquals(View.VISIBLE, view.findViewById(R.id.description_layout).getVisibility());
        idle(100);

        assertEquals("Пицца Маргарита", text(view, R.id.detail_headar_title_id));
        assertEquals("390 руб.", text(view, R.id.detail_price_id));
        // The description title starts with a newline, so the whole string is compared as is.
        assertEquals("\nБренд: Пиццерия\nВес: 400 г", text(view, R.id.detail_description_title_id));
        String description = text(view, R.id.detail_description_id);
        assertTrue(description.contains("Пицца «Маргарита» на тонком тесте.") && description.contains("Состав: тесто"));
        // The counter starts at 1, so two increments make it 3, the basket count asserted below.
        view.findViewById(R.id.incrementor).findViewById(R.id.increment_id).performClick();
        view.findViewById(R.id.incrementor).findViewById(R.id.increment_id).performClick();
        view.findViewById(R.id.in_cart_id).performClick();
        CatalogProduct inCart = Cart.getInstance().getProduct(0);
        assertEquals(1001, inCart.getId());
        assertEquals(3, inCart.getBasketCount());
        // The related product id is an Integer, so it is boxed for an object comparison.
        assertEquals(Integer.valueOf(2001), inCart.relatedProduct.id);

        DBHelper db = DBHelper.getHelper(main);
        CheckImage like = (CheckImage) view.findViewById(R.id.like_button_id);
        // Liking writes three things: the product, its details and one banner row keyed by
        // product_id. Unliking removes all three.
        like.performClick();
        assertTrue(like.isChecked());
        assertTrue(db.isExists(1001, CatalogProduct.class));
        assertNotNull(db.getItemById(1001, ProductDetails.class));
        assertEquals(1, db.getItemsByField("product_id", 1001, NetworkBannerItem.class).size());
        like.performClick();
        assertFalse(like.isChecked());
        assertFalse(db.isExists(1001, CatalogProduct.class));
        assertNull(db.getItemById(1001, ProductDetails.class, false));
        assertEquals(0, db.getItemsByField("product_id", 1001, NetworkBannerItem.class).size());
    }

    @Test
    public void aProductMarkedInTheCatalogIsListedInFavourites() {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        RecyclerView pizza = openPizza(main);
        // The heart at position 2 belongs to the product that favourites list below as "Пицца
        // Пепперони".
        pizza.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.product_favourite).performClick();

        main.setScreen(FavoriteScreen.class, FavoriteScreen.TAG);
        RecyclerView favourites = recycler(screen(main, FavoriteScreen.TAG));
        // The favourites screen loads asynchronously, so the test waits for exactly one product.
        idleUntil(() -> products(favourites).size() == 1);
        assertEquals("Пицца Пепперони", products(favourites).get(0).getTitle());
    }

    @Test
    public void cartTotalsQuantitiesDeleteUndoSwipeAndEmptyState() {
        saveCity(1, "Москва");
        final MainFragmentActivity main = launch();
        RecyclerView pizza = openPizza(main);
        // The products at positions 1, 2 and 3 are added once each. The total of 1360 and the
        // later totals fit prices of 390, 450 and 520.
        pizza.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.product_cart).performClick();
        pizza.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.product_cart).performClick();
        pizza.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.product_cart).performClick();
        // The toolbar's cart view exists only once the cart holds something, so the test waits for
        // it to appear.
        idleUntil(() -> main.findViewById(R.id.cart_view_text) != null);
        assertEquals("1360 руб.", text(main.getWindow().getDecorView(), R.id.cart_view_text));

        ((View) main.findViewById(R.id.cart_view_text).getParent()).performClick();
        CartScreen cart = (CartScreen) screen(main, CartScreen.TAG);
        final RecyclerView rows = recycler(cart);
        // The test waits until all three rows are laid out before touching them.
        idleUntil(() -> rows.getChildCount() == 3);
        // Row 0 is the 390 product, so one increment gives 1360 + 390 = 1750. The cart total and
        // the toolbar update in the same call.
        rows.getChildAt(0).findViewById(R.id.increment_id).performClick();
        assertEquals("Итого: 1750 руб.", text(cart.getView(), R.id.total_id));
        assertEquals("1750 руб.", text(main.getWindow().getDecorView(), R.id.cart_view_text));

        // Deleting removes the whole line whatever its count: 1750 - 2 × 390 = 970.
        rows.getChildAt(0).findViewById(R.id.product_delete).performClick();
        assertEquals(2, Cart.getInstance().getSize());
        assertEquals("Итого: 970 руб.", text(cart.getView(), R.id.total_id));
        // The snackbar is posted, not shown at once, so the test waits for its text to appear.
        idleUntil(() -> snackbar(main.getWindow().getDecorView(), "Товар удалён") != null);
        // Undo puts the product back at index 0 with its count of 2, so the total returns to 1750.
        snackbar(main.getWindow().getDecorView(), "Товар удалён").findViewById(R.id.snackbar_action).performClick();
        assertEquals(3, Cart.getInstance().getSize());
        assertEquals(2, Cart.getInstance().getProduct(0).getBasketCount());
        assertEquals("Итого: 1750 руб.", text(cart.getView(), R.id.total_id));

        // after the undo the row now second is the one deleted
        idleUntil(() -> rows.getChildCount() == 3 && !rows.isLayoutRequested());
        rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.product_delete).performClick();
        assertEquals("Пицца Маргарита", Cart.getInstance().getProduct(0).getTitle());
        assertEquals("Пицца Четыре сыра", Cart.getInstance().getProduct(1).getTitle());
        // The deleted row was the 450 product, so 1750 - 450 = 1300 = 2 × 390 + 520.
        assertEquals("Итого: 1300 руб.", text(cart.getView(), R.id.total_id));

        // a swipe across a row removes it; a tap on a row opens its details
        idleUntil(() -> rows.getChildCount() == 2 && !rows.isLayoutRequested());
        View second = rows.getChildAt(1);
        // The touches go to the vertical middle of the second row.
        float y = second.getTop() + second.getHeight() / 2f;
        // The drag runs right from x 20 to 300 in two moves at one height, and the item is removed
        // on the up event.
        touch(rows, MotionEvent.ACTION_DOWN, 20, y);
        touch(rows, MotionEvent.ACTION_MOVE, 120, y);
        touch(rows, MotionEvent.ACTION_MOVE, 300, y);
        touch(rows, MotionEvent.ACTION_UP, 300, y);
        assertEquals(1, Cart.getInstance().getSize());
        // Once one row is left, a down and up at the same point with no move counts as a tap,
        // which opens the details.
        idleUntil(() -> rows.getChildCount() == 1 && !rows.isLayoutRequested());
        View first = rows.getChildAt(0);
        touch(rows, MotionEvent.ACTION_DOWN, 40, first.getTop() + 10);
        touch(rows, MotionEvent.ACTION_UP, 40, first.getTop() + 10);
        assertNotNull(screen(main, DetailScreen.TAG));

        // The test returns to the cart and lets the transition run before deleting the last row,
        // which leaves the empty state.
        main.onBackPressed();
        idle(500);
        rows.getChildAt(0).findViewById(R.id.product_delete).performClick();
        idle(500);
        assertEquals(View.VISIBLE, cart.getView().findViewById(R.id.empty_view).getVisibility());
        // With an empty cart the order button is disabled as well.
        assertFalse(cart.getView().findViewById(R.id.place_order_id).isEnabled());
    }

    @Test
    public void orderChecksItsFieldsThenPostsTheCartAndEmptiesIt() throws Exception {
        saveCity(1, "Москва");
        final MainFragmentActivity main = launch();
        RecyclerView pizza = openPizza(main);
        // Position 1 is product 1001, the one the order body must carry.
        pizza.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.product_cart).performClick();
        main.showCart();
        CartScreen cart = (CartScreen) screen(main, CartScreen.TAG);
        // With no login the order button leads to the login screen, not the form.
        cart.getView().findViewById(R.id.place_order_id).performClick();
        // not logged in: the login dialog is offered first, and can be skipped
        LkAuthScreen auth = (LkAuthScreen) screen(main, LkAuthScreen.TAG);
        auth.getView().findViewById(R.id.auth_continue_without).performClick();
        idle(100);

        View form = screen(main, OrderScreen.TAG).getView();
        ((CheckBox) form.findViewById(R.id.order_agreement_checkbox)).setChecked(true);
        // Only the agreement is ticked and every field is empty, so the app shows a dialog and
        // marks each field with an error.
        form.findViewById(R.id.place_order_id).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Заполните обязательные поля", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
        idle(100);
        assertEquals("Обязательное поле", ((EditText) form.findViewById(R.id.order_name_edittext_id)).getError().toString());
        assertNotNull(((EditText) form.findViewById(R.id.order_phone_edittext_id)).getError());
        assertNotNull(((EditText) form.findViewById(R.id.order_address_edittext_id)).getError());
        // A failed check must send nothing to the server.
        assertFalse(logged("POST /api/orders"));

        ((EditText) form.findViewById(R.id.order_name_edittext_id)).setText("Пётр");
        ((EditText) form.findViewById(R.id.order_phone_edittext_id)).setText("+7 900 111-22-33");
        ((EditText) form.findViewById(R.id.order_address_edittext_id)).setText("ул. Мира, 5");
        // with the server away the order fails, and the buyer is told
        server.close();
        form.findViewById(R.id.place_order_id).performClick();
        // The dismissed validation dialog is still the latest until a new one is created. The test
        // waits for a different AlertDialog instance.
        idleUntil(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ошибка соединения с сервером", ((TextView) failed.findViewById(android.R.id.message)).getText().toString());
        failed.dismiss();
        idle(100);
        // The cart is kept when the order fails.
        assertEquals(1, Cart.getInstance().getSize());

        // A fresh server goes into the field, so @After closes this one.
        server = new ShopServer();
        form.findViewById(R.id.place_order_id).performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != failed && ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The log line gives the path, the saved city, no cookie and the form body. It is UTF-8
        // percent-encoded, with '+' for spaces, %2B for '+' and %2C for ','.
        assertTrue(logged("POST /api/orders/ city=1 cookie=null body=objid[]=1001&count[]=1&user[person]=%D0%9F%D1%91%D1%82%D1%80"
                + "&user[phone]=%2B7+900+111-22-33&user[address]=%D1%83%D0%BB.+%D0%9C%D0%B8%D1%80%D0%B0%2C+5"));
        // The remaining fields come later in the same body, so they are matched as a separate
        // substring.
        assertTrue(logged("&user[tp_deliv]=2&user[tp_pay]=8"));
        // the purchase reaches analytics with its lines
        Map<String, String> purchase = EasyTracker.getInstance().getTracker().getHits().get(
                EasyTracker.getInstance().getTracker().getHits().size() - 1);
        assertEquals("order_success", purchase.get("action"));
        assertEquals("1001", purchase.get("product1.id"));
        // The cart is checked empty only after the success dialog is dismissed and the looper has
        // run.
        ShadowDialog.getLatestDialog().dismiss();
        idle(100);
        assertEquals(0, Cart.getInstance().getSize());
    }

    static RecyclerView openPizza(MainFragmentActivity main) {
        // The catalog root must show 2 items before its first one is clicked. That opens the
        // category whose fragment tag ends in "_10".
        main.setScreen(CatalogMainScreen.class, CatalogMainScreen.TAG);
        RecyclerView root = recycler(screen(main, CatalogMainScreen.TAG));
        idleUntil(() -> root.getAdapter().getItemCount() == 2);
        click(root, 0);
        RecyclerView pizza = recycler(screen(main, CatalogScreen.TAG + "_10"));
        // The wait covers all 12 items and a bound holder at position 2, since callers click rows
        // directly.
        idleUntil(() -> pizza.getAdapter().getItemCount() == 12 && pizza.findViewHolderForAdapterPosition(2) != null);
        return pizza;
    }

    /** The shown snackbar with this text. */
    static View snackbar(View root, String text) {
        // The text view is matched by id and text, and its parent is returned so the caller can
        // find the action button beside it. The search is depth-first, and the first match wins.
        if (root.getId() == R.id.snackbar_text && text.equals(((TextView) root).getText().toString())) {
            return (View) root.getParent();
        }
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = snackbar(((android.view.ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(View root, int id) {
        // Throws when the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void touch(View view, int action, float x, float y) {
        // All events carry time 0 and no meta state, so a down and up together count as a quick
        // tap. Each event is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
