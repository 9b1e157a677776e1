/*
 * Not an assertion test: it drives the app so its start can be seen. The Lamp must exist before
 * ScreenHome is set up, the main looper is idled so posted work settles, and then the decor view
 * is walked for visible text and drawn into a bitmap.
 */
package com.drasanex.blue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.drasanex.blue.screens.ScreenHome;
import com.drasanex.standin.Lamp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

/**
 * The app's start on this machine (see README): brings one lamp stand-in up, launches
 * BlueApplication and ScreenHome, prints the texts the home screen shows and writes
 * target/screen_home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The object is not kept; the test relies on the constructor alone.
        new Lamp("00:11:22:33:44:55", "Drasanex BlueII");
        ScreenHome home = Robolectric.buildActivity(ScreenHome.class).setup().get();
        ShadowLooper.idleMainLooper();
        View root = home.getWindow().getDecorView();
        print(root);
        // The qualifiers give a 360 by 640 dp screen at xhdpi (density 2), so the decor view is
        // laid out at about 720 by 1280 px; createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and target must already exist, or the
        // stream throws; try-with-resources closes it.
        try (FileOutputStream out = new FileOutputStream("target/screen_home.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen_home.png");
    }

    private static void print(View view) {
        // A view that is not shown is skipped with its whole subtree.
        if (!view.isShown()) {
            return;
        }
        // Text views with empty text are left out; each line carries the view's simple class name.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("[" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
