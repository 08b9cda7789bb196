package com.ixdevik.safaricore_free;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does around the app: permissions, the store's expansion file, and time for the
 * looper and the background work.
 */
public class AppTest {
    static final String EXPANSION_FILE = "main.13.ch.telroto.safari_free.obb";

    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static File obbFolder() {
        Application app = RuntimeEnvironment.getApplication();
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + app.getPackageName());
    }

    static void putExpansionFile() throws Exception {
        File folder = obbFolder();
        folder.mkdirs();
        try (InputStream in = AppTest.class.getResourceAsStream("/" + EXPANSION_FILE)) {
            Files.copy(in, new File(folder, EXPANSION_FILE).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Runs the main looper while background threads (the unpacking task, the image loader) finish
     * and post their results.
     */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
