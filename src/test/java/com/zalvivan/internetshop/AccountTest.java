/*
 * Drives the account flows through the launched main activity. Each test saves a city, launches,
 * clicks views and fills fields. It waits with idleUntil for the asynchronous replies, then
 * asserts on views, preferences and the request log. login signs in directly through RestAPI so a
 * test can start logged in. placeOrders posts orders and waits until the server log shows them
 * all. fragment finds a shown page inside the account screen's child fragments.
 */
package com.zalvivan.internetshop;

import static com.zalvivan.internetshop.ShoppingTest.snackbar;
import static com.zalvivan.internetshop.ShoppingTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.android.gms.analytics.Tracker;
import com.zalvivan.internetshop.analytics.EasyTracker;
import com.zalvivan.internetshop.entities.Cart;
import com.zalvivan.internetshop.entities.CatalogProduct;
import com.zalvivan.internetshop.entities.Order;
import com.zalvivan.internetshop.entities.OrderInfo;
import com.zalvivan.internetshop.entities.RegisterResponse;
import com.zalvivan.internetshop.screens.ChangePasswordScreen;
import com.zalvivan.internetshop.screens.LkAuthScreen;
import com.zalvivan.internetshop.screens.LkRegScreen;
import com.zalvivan.internetshop.screens.LkScreen;
import com.zalvivan.internetshop.screens.MainScreen;
import com.zalvivan.internetshop.screens.OrderDetailsScreen;
import com.zalvivan.internetshop.screens.OrdersListScreen;
import com.zalvivan.internetshop.screens.PreferenceScreen;
import com.zalvivan.internetshop.screens.UserProfileScreen;
import com.zalvivan.internetshop.utils.Prefs;
import com.zalvivan.internetshop.utils.RestAPI;
import com.zalvivan.internetshop.utils.VolleyCallback;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Login, registration and recovery, the account screens and the settings. */
public class AccountTest extends ShopTest {

    @Test
    public void registrationRecoveryAndLogin() {
        // The saved city goes with each request, which is why the logged lines below carry city=1.
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        RecyclerView menu = (RecyclerView) main.findViewById(R.id.side_recyclerview_id);
        // While logged out, the first side menu row opens the login screen; the last assertion
        // checks that the same row shows the account title after login.
        menu.getChildAt(0).performClick();
        View auth = screen(main, LkAuthScreen.TAG).getView();

        auth.findViewById(R.id.lk_auth_register).performClick();
        View reg = screen(main, LkRegScreen.TAG).getView();
        fill(reg, R.id.auth_login, "new@example.com");
        fill(reg, R.id.auth_password, "12345");
        fill(reg, R.id.auth_password_confirm, "12345");
        // A five-character password is refused before any request: the error is on the password
        // field, and the form stays for the second try.
        reg.findViewById(R.id.lk_reg_button).performClick();
        assertEquals("Пароль короче 6 символов", ((EditText) reg.findViewById(R.id.auth_password)).getError().toString());
        fill(reg, R.id.auth_password, "123456");
        fill(reg, R.id.auth_password_confirm, "123456");
        reg.findViewById(R.id.lk_reg_button).performClick();
        // On success the message layout is shown and the form hidden; the logged body has the
        // login URL-encoded, with @ as %40.
        idleUntil(() -> reg.findViewById(R.id.lk_reg_message_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, reg.findViewById(R.id.lk_reg_layout).getVisibility());
        // cookie=null: registration is sent with no session.
        assertTrue(logged("POST /api/users/register city=1 cookie=null body=login=new%40example.com&pass=123456"));
        reg.findViewById(R.id.lk_reg_back_button).performClick();
        // The short idle lets the back navigation finish before the login screen's views are used
        // again.
        idle(100);

        auth.findViewById(R.id.lk_auth_recover).performClick();
        // Recovery opens under the LkRegScreen tag as well, so the same lookup finds the recovery
        // form.
        View recover = screen(main, LkRegScreen.TAG).getView();
        fill(recover, R.id.auth_login, "nobody@example.com");
        recover.findViewById(R.id.lk_reg_button).performClick();
        idleUntil(() -> recover.findViewById(R.id.lk_reg_error_message).getVisibility() == View.VISIBLE);
        // An unknown address gets the server's error text; a known one then gets the success
        // message from resources.
        assertEquals("Пользователь с таким e-mail не найден", text(recover, R.id.lk_reg_error_message));
        fill(recover, R.id.auth_login, "demo@example.com");
        recover.findViewById(R.id.lk_reg_button).performClick();
        idleUntil(() -> recover.findViewById(R.id.lk_reg_message_layout).getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.lk_recover_success), text(recover, R.id.lk_reg_success_message));
        recover.findViewById(R.id.lk_reg_back_button).performClick();
        idle(100);

        fill(auth, R.id.auth_login, "demo@example.com");
        fill(auth, R.id.auth_password, "wrong12");
        auth.findViewById(R.id.lk_auth_try_login).performClick();
        idleUntil(() -> auth.findViewById(R.id.lk_auth_error_message).getVisibility() == View.VISIBLE);
        // A wrong password shows the error and saves no cookie; the correct one below closes the
        // login screen and leaves a cookie saved.
        assertEquals("Неверный пароль", text(auth, R.id.lk_auth_error_message));
        assertFalse(Prefs.isAuthorized(main));
        fill(auth, R.id.auth_password, "secret1");
        auth.findViewById(R.id.lk_auth_try_login).performClick();
        // Waiting for the screen to close, not for a fixed time, ties the next assertion to the
        // login reply.
        idleUntil(() -> screen(main, LkAuthScreen.TAG) == null);
        assertTrue(Prefs.isAuthorized(main));
        idle(100);
        assertEquals("Личный кабинет", ((TextView) menu.getChildAt(0)).getText().toString());
    }

    @Test
    public void accountListsOrdersAndEditsTheProfileAndPassword() {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        // Logs in and places one order, so the account lists exactly one.
        login(main);
        placeOrders(main, 1);

        // login() went around the UI, so updateAuthorized is called before the account screen is
        // opened.
        main.updateAuthorized();
        main.setScreen(LkScreen.class, LkScreen.TAG);
        RecyclerView orders = (RecyclerView) fragment(main, OrdersListScreen.class).getView().findViewById(R.id.recyclerview_id);
        idleUntil(() -> orders.getChildCount() == 1);
        assertEquals("Заказ №1 | ", text(orders.getChildAt(0), R.id.order_info_id));
        // The total is two items at 390, that is 780.
        assertEquals("780 руб.", text(orders.getChildAt(0), R.id.order_info_total));
        // The details load asynchronously; the name field filling in marks the reply.
        orders.getChildAt(0).findViewById(R.id.clickable_area_id).performClick();
        View details = screen(main, OrderDetailsScreen.TAG).getView();
        idleUntil(() -> "Иван".equals(text(details, R.id.order_info_name)));
        // Delivery type 4 set in placeOrders shows as pickup.
        assertEquals("Самовывоз", text(details, R.id.order_info_delivery));
        RecyclerView goods = (RecyclerView) details.findViewById(R.id.order_info_goods);
        idleUntil(() -> goods.getChildCount() == 1);
        assertEquals("Пицца Маргарита", text(goods.getChildAt(0), R.id.order_details_good_title));
        // Back returns to the account pager; the idle lets that transaction finish.
        main.onBackPressed();
        idle(300);

        ViewPager pager = (ViewPager) screen(main, LkScreen.TAG).getView().findViewById(R.id.lk_pager);
        // Pager index 1 is the profile page, and index 2 below is the password form.
        pager.setCurrentItem(1);
        View profile = fragment(main, UserProfileScreen.class).getView();
        idleUntil(() -> "Иван Петров".equals(text(profile, R.id.user_info_name)));
        fill(profile, R.id.user_info_name, "Иван Сидоров");
        profile.findViewById(R.id.lk_save_user_info).performClick();
        idleUntil(() -> snackbar(main.getWindow().getDecorView(), "Данные сохранены") != null);
        // The profile is posted with the session cookie; the body carries the new name URL-encoded
        // as UTF-8 and the postcode that was already loaded.
        assertTrue(logged("POST /api/users/profile city=1 cookie=session="));
        assertTrue(logged("body=name=%D0%98%D0%B2%D0%B0%D0%BD+%D0%A1%D0%B8%D0%B4%D0%BE%D1%80%D0%BE%D0%B2&postcode=101000"));

        pager.setCurrentItem(2);
        View password = fragment(main, ChangePasswordScreen.class).getView();
        fill(password, R.id.change_password_old, "wrong");
        password.findViewById(R.id.change_password_save).performClick();
        // The error is asserted right after the click with no wait, so this check runs on the
        // device, against the password saved at login.
        assertEquals("Неверный старый пароль", ((EditText) password.findViewById(R.id.change_password_old)).getError().toString());
        fill(password, R.id.change_password_old, "secret1");
        fill(password, R.id.change_password_new, "secret2");
        fill(password, R.id.change_password_confirm, "secret2");
        password.findViewById(R.id.change_password_save).performClick();
        // The saved password is replaced only once the server accepts the change.
        idleUntil(() -> "secret2".equals(Prefs.getString(main, "key_authorized_pass")));
        assertTrue(logged("body=pass=secret2"));

        // both saves are answered after the account is left: no screen is touched, the new password is kept
        fill(password, R.id.change_password_old, "secret2");
        fill(password, R.id.change_password_new, "secret3");
        fill(password, R.id.change_password_confirm, "secret3");
        password.findViewById(R.id.change_password_save).performClick();
        profile.findViewById(R.id.lk_save_user_info).performClick();
        // Leaving the account removes its screen before either reply arrives.
        main.setScreen(MainScreen.class, MainScreen.TAG);
        assertNull(screen(main, LkScreen.TAG));
        idleUntil(() -> "secret3".equals(Prefs.getString(main, "key_authorized_pass")));
        // The extra idle gives the late callbacks time to run, so the test fails if either of them
        // touches the removed views.
        idle(500);
    }

    @Test
    public void ordersPageOnReloadAndLeaveNoPageBehind() {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        login(main);
        // Eleven orders with ten per page put the eleventh on page 2.
        placeOrders(main, 11);
        main.updateAuthorized();
        main.setScreen(LkScreen.class, LkScreen.TAG);
        OrdersListScreen screen = (OrdersListScreen) fragment(main, OrdersListScreen.class);
        RecyclerView orders = (RecyclerView) screen.getView().findViewById(R.id.recyclerview_id);
        idleUntil(() -> orders.getChildCount() > 0);
        // the last order comes alone on page 2, in the preloader's place
        orders.scrollToPosition(10);
        // Both counts must reach 11: the order items and the adapter total, so no preloader row is
        // left after the last page.
        idleUntil(() -> items(orders, OrderInfo.class).size() == 11 && orders.getAdapter().getItemCount() == 11);
        idleUntil(() -> !orders.isLayoutRequested());
        // Orders come newest first, so position 10 holds order 1 and, after the reload, position 0
        // holds order 11.
        assertEquals("Заказ №1 | ", text(orders.findViewHolderForAdapterPosition(10).itemView, R.id.order_info_id));

        // loaded again, the list shows page 1 and its preloader
        screen.load();
        // Ten orders and eleven items: page 1 plus the preloader row for the next page.
        idleUntil(() -> items(orders, OrderInfo.class).size() == 10 && orders.getAdapter().getItemCount() == 11 && !orders.isLayoutRequested());
        assertEquals("Заказ №11 | ", text(orders.findViewHolderForAdapterPosition(0).itemView, R.id.order_info_id));

        // the pages go with the account screen
        main.setScreen(MainScreen.class, MainScreen.TAG);
        assertNull(screen(main, LkScreen.TAG));
        // The activity's own fragment list is checked as well, not only the account screen.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            assertFalse(f instanceof OrdersListScreen);
        }
    }

    @Test
    public void anExpiredSessionIsRenewedWithTheSavedLogin() {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        login(main);
        // An expired cookie is planted after login, so the first orders request must fail and be
        // retried.
        Prefs.saveString(main, "key_cookie", "session=expired");
        main.updateAuthorized();
        main.setScreen(LkScreen.class, LkScreen.TAG);
        View orders = fragment(main, OrdersListScreen.class).getView();
        idleUntil(() -> orders.findViewById(R.id.no_items).getVisibility() == View.VISIBLE);
        // The empty-list text shows once the retried request is answered.
        assertEquals("Заказов нет", text(orders, R.id.no_items));
        assertTrue(logged("GET /api/orders/?&page=1&per-page=10 city=1 cookie=session=expired"));
        assertFalse("session=expired".equals(Prefs.getString(main, "key_cookie")));
        // The retry is logged with whatever cookie is now saved, which shows the renewed session
        // was used.
        assertTrue(logged("GET /api/orders/?&page=1&per-page=10 city=1 cookie=" + Prefs.getString(main, "key_cookie")));

        // when the saved login is refused as well, the page tells of the error
        Prefs.saveString(main, "key_cookie", "session=expired");
        // With a changed saved password the renewal login is refused as well, and the logged body
        // shows it was tried with that password.
        Prefs.saveString(main, "key_authorized_pass", "changed");
        ((OrdersListScreen) fragment(main, OrdersListScreen.class)).load();
        idleUntil(() -> main.getString(R.string.connection_error).equals(text(orders, R.id.no_items)));
        assertTrue(logged("body=login=demo%40example.com&pass=changed"));
    }

    @Test
    public void settingsLogInAndOutAndTheAnalyticsBoxStopsEvents() {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        // The tracker is taken once, so every hit count below is read from the same instance.
        Tracker tracker = EasyTracker.getInstance().getTracker();
        main.findViewById(R.id.settings_button_id).performClick();
        PreferenceScreen settings = (PreferenceScreen) screen(main, PreferenceScreen.TAG);
        ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
        // The settings list has two rows: the login entry at 0 and the analytics box at 1.
        idleUntil(() -> list.getChildCount() == 2);
        assertEquals("Вход", settings.findPreference("key_authorized_email").getTitle().toString());

        // Logged out, row 0 opens the login screen; after login its title changes and its summary
        // shows the account address.
        list.performItemClick(list.getChildAt(0), 0, 0);
        View auth = screen(main, LkAuthScreen.TAG).getView();
        fill(auth, R.id.auth_login, "demo@example.com");
        fill(auth, R.id.auth_password, "secret1");
        auth.findViewById(R.id.lk_auth_try_login).performClick();
        idleUntil(() -> screen(main, LkAuthScreen.TAG) == null);
        assertEquals("Выйти", settings.findPreference("key_authorized_email").getTitle().toString());
        assertEquals("demo@example.com", settings.findPreference("key_authorized_email").getSummary().toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertFalse(Prefs.isAuthorized(main));
        assertEquals("Вход", settings.findPreference("key_authorized_email").getTitle().toString());

        // a screen view reaches the analytics stand-in while the box is on, and none after it is off
        int hits = tracker.getHits().size();
        main.findViewById(R.id.about_button_id).performClick();
        screen(main, com.zalvivan.internetshop.screens.AboutScreen.TAG);
        assertEquals(hits + 1, tracker.getHits().size());
        assertEquals("О программе", tracker.getHits().get(hits).get("screenName"));
        main.onBackPressed();
        idle(300);
        // Clicking row 1 turns the analytics box off.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertFalse(EasyTracker.isLoggingEnabled(main));
        hits = tracker.getHits().size();
        main.findViewById(R.id.about_button_id).performClick();
        screen(main, com.zalvivan.internetshop.screens.AboutScreen.TAG);
        EasyTracker.getInstance().trackEvent("cart", "cart_open", "cart_open_from_menu");
        // Neither the screen view nor a direct trackEvent adds a hit while the box is off.
        assertEquals(hits, tracker.getHits().size());
    }

    /**
     * Signs in with the fixed account directly through RestAPI and waits for the parsed reply. The
     * one-slot array gives the anonymous callback somewhere to write. Errors are ignored, so only
     * a success ends the wait.
     */
    static void login(MainFragmentActivity main) {
        final RegisterResponse[] response = new RegisterResponse[1];
        RestAPI.makeAuthRequest(main, "demo@example.com", "secret1", new VolleyCallback<RegisterResponse>() {
            @Override
            public void success(Map<String, String> headers, RegisterResponse entity) {
                response[0] = entity;
            }

            @Override
            public void error(VolleyError error) {
            }
        });
        idleUntil(() -> response[0] != null);
        assertTrue(response[0].isSuccess());
    }

    /** Places the same order of two pizzas (1001, 390 руб.) for Иван, to be picked up, count times. */
    private void placeOrders(MainFragmentActivity main, int count) {
        CatalogProduct product = new CatalogProduct();
        product.id = 1001;
        product.price = 390;
        // The cart is the shared singleton, so the same cart with two units goes with every order.
        Cart.getInstance().addProduct(product, 2);
        Order order = new Order();
        order.cart = Cart.getInstance();
        order.person = "Иван";
        order.deliveryTypeId = 4;
        for (int i = 0; i < count; i++) {
            // The same order object is posted count times, without waiting for each reply.
            RestAPI.placeOrder(main, null, order);
        }
        // The wait counts every order POST in the server log, so it assumes no other order was
        // posted earlier in the test.
        idleUntil(() -> server.log().stream().filter(line -> line.startsWith("POST /api/orders/")).count() == count);
    }

    /** A shown page of the account screen. */
    static Fragment fragment(MainFragmentActivity main, Class<? extends Fragment> type) {
        // Pages appear asynchronously, so this waits until one of the type has its view.
        idleUntil(() -> page(main, type) != null);
        return page(main, type);
    }

    private static Fragment page(MainFragmentActivity main, Class<? extends Fragment> type) {
        for (Fragment f : screen(main, LkScreen.TAG).getChildFragmentManager().getFragments()) {
            // Only fragments with a view count, so a page that is added but not yet created is
            // skipped.
            if (type.isInstance(f) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    static void fill(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }
}
