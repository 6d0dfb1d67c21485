/*
 * Base class for the app tests. Before each test it clears the app's process-wide singletons by
 * reflection and starts a fresh stub server, and after it closes the server and releases the
 * database helper. Robolectric's main looper is paused, so nothing posted runs until a test drives
 * it through idleUntil, runTasksUntil, drawUntil or idle. launch goes from the launcher intent
 * through the splash to the main activity. screen, texts, items and logged then inspect fragments,
 * views, list items and the server's request log.
 */
package com.zalvivan.internetshop;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zalvivan.internetshop.analytics.EasyTracker;
import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.db.DBHelper;
import com.zalvivan.internetshop.entities.Cart;
import com.zalvivan.internetshop.loaders.VolleyLoader;
import com.zalvivan.internetshop.utils.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import shopstub.ShopServer;

/**
 * Runs the app under Robolectric against the stub shop server, started for each test.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h1400dp")
public abstract class ShopTest {

    protected ShopServer server;

    @Before
    public void startServer() throws Exception {
        // the app keeps these singletons for the process; each test is a new process to the app
        VolleyLoader old = (VolleyLoader) setStatic(VolleyLoader.class, "instance", null);
        // Stopping the old queue keeps its dispatchers from delivering earlier responses into this
        // test.
        if (old != null) {
            old.getRequestQueue().stop();
        }
        // The cart is cleared by nulling its singleton, so each test starts with an empty cart.
        setStatic(Cart.class, "instance", null);
        // a load left running by an earlier test would take this test's requests for the same image
        setStatic(Picasso.class, "singleton", null);
        // The tracker is nulled and then re-initialised, so the hits read by ShoppingTest contain
        // only this test's events.
        setStatic(EasyTracker.class, "easyTracker", null);
        EasyTracker.init(RuntimeEnvironment.getApplication());
        // Config and ColorConfig state is disposed here as well, before the new server starts.
        Config.dispose();
        ColorConfig.dispose();
        server = new ShopServer();
    }

    @After
    public void stopServer() {
        server.close();
        // The database helper is released, so a later test's DBHelper.getHelper does not reuse
        // this one.
        DBHelper.releaseHelper();
    }

    /**
     * Reads and overwrites a static field, private ones included, and returns the old value so the
     * caller can shut it down. A wrong name throws NoSuchFieldException.
     */
    protected static Object setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        Object old = field.get(null);
        field.set(null, value);
        return old;
    }

    /** Runs the paused main looper, moving its clock, until cond holds. */
    public static void idleUntil(BooleanSupplier cond) {
        // The deadline is 20 s of real time, not looper time.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The condition is tested only after this step, so the looper always advances at least
            // 10 ms, even when the condition is already true.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The short sleep gives background threads, such as network responses, time to
                // post back to the main looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper's tasks one at a time, without moving its clock, until cond holds. */
    protected static void runTasksUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 20000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // The condition is checked before any task runs, and the clock never moves, so delayed
        // tasks stay queued. This lets a test see a state, such as a freshly set animation, before
        // time moves it on.
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            if (looper.isIdle()) {
                // When nothing is queued, the loop yields to let other threads post work instead
                // of spinning on runOneTask.
                Thread.yield();
            } else {
                looper.runOneTask();
            }
        }
    }

    /** As idleUntil, drawing the view each frame as the renderer would (drawer slides move on draw). */
    protected static void drawUntil(View view, BooleanSupplier cond) {
        // Only the side effects of draw matter, so an 8x8 target is enough.
        final Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        idleUntil(() -> {
            view.draw(canvas);
            return cond.getAsBoolean();
        });
    }

    /**
     * Advances the clock once by the given time, with no condition and no timeout.
     */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void saveCity(int id, String title) {
        Prefs.saveInt(RuntimeEnvironment.getApplication(), "key_selected_city_id", id);
        Prefs.saveString(RuntimeEnvironment.getApplication(), "key_selected_city_title", title);
    }

    /** Launches the splash as the launcher does (with optional deep-link extras) and follows it to the main window. */
    protected static MainFragmentActivity launch(String... extras) {
        // The intent comes from the package manager, so it carries the launcher's action and
        // category.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Extras are read as key/value pairs, and a trailing odd key is ignored. For example,
        // ("product_id", "1001") gives one string extra.
        for (int i = 0; i + 1 < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // The splash starts the main activity asynchronously, so the test waits until a start is
        // recorded.
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the recorded intent, and the main activity is built from
        // that exact intent, so its extras and flags carry over.
        final MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        // The main activity counts as ready only once its root progress bar is GONE.
        idleUntil(() -> main.findViewById(R.id.root_progress_bar).getVisibility() == View.GONE);
        return main;
    }

    protected static Fragment screen(MainFragmentActivity main, String tag) {
        // Commits are asynchronous, so pending transactions are run first. Otherwise a
        // just-switched screen would not yet be found, and the lookup would give null.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The texts of the TextViews under a view, in layout order. */
    protected static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // Visibility is tested only on the TextView itself. A visible TextView inside a hidden
        // parent is still listed, and Buttons count because they extend TextView.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /** The list's items of one type, in order. */
    protected static <T> List<T> items(android.support.v7.widget.RecyclerView list, Class<T> type) {
        List<T> out = new ArrayList<>();
        // The list must use PaginationAdapter; any other adapter throws ClassCastException.
        com.zalvivan.internetshop.adapters.PaginationAdapter adapter = (com.zalvivan.internetshop.adapters.PaginationAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                out.add(type.cast(adapter.getItem(i)));
            }
        }
        return out;
    }

    protected boolean logged(String part) {
        // A line matches when it contains the part anywhere; the first match returns true.
        for (String line : server.log()) {
            if (line.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
