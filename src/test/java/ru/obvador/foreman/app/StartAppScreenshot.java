/*
 * Runs the start path on the host and saves a PNG of the main menu. The only assertion is that the
 * splash leads to MenuMain; the image is written for inspection.
 */
package ru.obvador.foreman.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ru.obvador.foreman.menu.MenuMain;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on the host under Robolectric: SplashActivity runs its progress and hands over
 * to MenuMain, whose screen is saved as target/screenshots/menu_main.png.
 * Run: mvn -o test -Dtest=StartAppScreenshot
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartAppScreenshot {

    @Test
    public void start() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = StartTest.splashToMenu(splash);
        assertEquals(MenuMain.class.getName(), next.getComponent().getClassName());
        MenuMain menu = Robolectric.buildActivity(MenuMain.class, next).setup().get();
        // Pending main-looper work is drained so that the menu is laid out and has a size before
        // it is drawn.
        shadowOf(getMainLooper()).idle();
        View screen = menu.getWindow().getDecorView();
        // The bitmap takes the decor view's width and height, so it captures the whole window
        // including its decor.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/menu_main.png");
        // mkdirs creates target/screenshots when it is missing. Its result is not checked, and
        // opening the stream throws if the folder could not be made.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("MenuMain's screen: " + png.getAbsolutePath());
    }
}
