/*
 * Start-up tests for the splash. With a network, the splash fetches both configs, writes them as
 * files in the app's files dir and opens the main window, whose settings then match the stub
 * server. With no active network, it shows the reload dialog and sends no config request. Once the
 * network is back, the dialog's button retries the fetch and opens the main window.
 */
package com.zalvivan.internetshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.DialogFragment;

import com.zalvivan.internetshop.configs.ColorConfig;
import com.zalvivan.internetshop.configs.Config;
import com.zalvivan.internetshop.dialogs.ReloadDialog;
import com.zalvivan.internetshop.screens.MainScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class StartTest extends ShopTest {

    @Test
    public void splashLoadsBothConfigsAndOpensTheMainWindow() {
        saveCity(1, "Москва");
        MainFragmentActivity main = launch();
        File files = main.getFilesDir();
        assertTrue(new File(files, "config.json").exists());
        assertTrue(new File(files, "color_config.json").exists());
        assertEquals(Integer.valueOf(1), Config.getInstance(main).getCatalogIndex());
        // The expected color is an ARGB int; the 0xFF prefix is full opacity.
        assertEquals(0xFFC62828, ColorConfig.getInstance(main).toolbar_background);
        assertNotNull(screen(main, MainScreen.TAG));
    }

    @Test
    public void offlineFirstStartShowsTheReloadDialogWhoseButtonRetries() {
        saveCity(1, "Москва");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline part.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        // The splash is built directly rather than with launch, which would wait for a main
        // activity that never starts here.
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle(100);
        DialogFragment dialog = (DialogFragment) splash.getSupportFragmentManager().findFragmentByTag(ReloadDialog.TAG);
        assertNotNull(dialog);
        // While offline, no config request reaches the server.
        assertFalse(logged("/api/config"));

        shadowOf(cm).setActiveNetworkInfo(online);
        dialog.getDialog().findViewById(R.id.continue_button).performClick();
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(MainFragmentActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(logged("/api/config") && logged("/api/colors"));
    }
}
