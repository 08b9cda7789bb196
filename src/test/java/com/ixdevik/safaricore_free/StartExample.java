package com.ixdevik.safaricore_free;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ixdevik.safaricore_free.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start, with Robolectric as the host: the storage permission granted as a user would, the
 * sample expansion file where the store puts it, then the launcher activity in its application.
 * Writes a screenshot of the first screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppTest.grantStorage();
        AppTest.putExpansionFile();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppTest.settle();

        View window = activity.getWindow().getDecorView();
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
