/*
 * Launches the app against the stub shop server and reports the screen it settles on. An optional
 * city is written to prefs first, and an optional key=value extra is passed as a deep-link extra.
 * The run then waits in stages: the main list, then the details card if a product was linked, then
 * two seconds of real time. It prints the texts of the toolbar, side menu, screen and any open
 * dialog, and renders the window's decor view into a PNG.
 */
package com.zalvivan.internetshop;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalvivan.internetshop.screens.DetailScreen;
import com.zalvivan.internetshop.screens.MainScreen;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (not part of the suite: its name matches no test pattern). Starts the stub shop
 * server, launches the splash from the launcher intent, follows it to the main window, lets it load,
 * prints what the screen shows and writes target/run/main.png:
 *   mvn test -Dtest=RunApp [-Dextra=product_id=1001] [-Dcity=1]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RunApp extends ShopTest {

    @Test
    public void run() throws Exception {
        // The city is saved before launch, so prefs already hold it when the splash starts. The
        // title is left empty, and a value that is not a number makes parseInt throw.
        if (!System.getProperty("city", "").isEmpty()) {
            saveCity(Integer.parseInt(System.getProperty("city")), "");
        }
        String extra = System.getProperty("extra", "");
        // The split is limited to two parts, so "product_id=1001" becomes the pair ("product_id",
        // "1001") for launch's varargs. Text without '=' launches with no extras.
        final MainFragmentActivity main = extra.contains("=") ? launch(extra.split("=", 2)) : launch();
        // The main list must hold more than one item, not just exist, before anything is read from
        // it.
        idleUntil(() -> screen(main, MainScreen.TAG) != null && screen(main, MainScreen.TAG).getView() != null
                && ((RecyclerView) screen(main, MainScreen.TAG).getView().findViewById(R.id.recyclerview_id)).getAdapter().getItemCount() > 1);
        if (extra.startsWith("product_id=")) {
            // This assumes the deep link has opened the details screen; it waits until the
            // description is shown.
            idleUntil(() -> screen(main, DetailScreen.TAG).getView().findViewById(R.id.description_layout).getVisibility() == View.VISIBLE);
        }
        long until = System.currentTimeMillis() + 2000;
        // Each pass advances the looper clock by 10 ms and sleeps briefly, for about 2 s of real
        // time, so late tasks such as image loads can finish before the dump.
        idleUntil(() -> System.currentTimeMillis() > until);

        System.out.println("toolbar title: " + main.getToolbar().getTitle());
        System.out.println("side menu: " + texts(main.findViewById(R.id.side_recyclerview_id)));
        System.out.println("screen: " + texts(main.findViewById(R.id.container_id)));
        // This is null when no dialog was ever created, and a dismissed one fails isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the window's laid-out size, and createBitmap throws if either side is
        // zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/run/main.png");
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
