package com.ixdevik.safaricore_free;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdevik.safaricore_free.activity.MainActivity;
import com.ixdevik.safaricore_free.database.DatabaseHelper;
import com.ixdevik.safaricore_free.fragment.SettingsFragment;
import com.ixdevik.safaricore_free.list.ImagesRow;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.utils.StoreManager;
import com.ixdevik.safaricore_free.view.DateFilterView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the host does around the app: permissions, the store's expansion file, time for the looper
 * and the background work. Each test starts like a new process on one device: the same external
 * storage (MainActivity.OBB_DIR is fixed when the class loads, where Robolectric would give each
 * test a new folder) and the app's static fields as a new process has them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String EXPANSION_FILE = "main.13.ch.telroto.safari_free.obb";
    private static Path storage;

    Application app;
    MainActivity activity;

    @Before
    public void newProcess() throws Exception {
        if (storage == null) {
            storage = Files.createTempDirectory("external-storage");
        }
        deleteChildren(storage.toFile());
        ShadowEnvironment.setExternalStorageDirectory(storage);
        app = RuntimeEnvironment.getApplication();

        SettingsFragment.lang = null;
        DateFilterView.filterMode = null;
        DateFilterView.dateFrom = null;
        DateFilterView.dateUntil = null;
        DatabaseHelper.getFavorites().clear();
        ReflectionHelpers.setStaticField(MainActivity.class, "isLangChanged", false);
        ReflectionHelpers.setStaticField(StoreManager.class, "instance", null);
    }

    private static void deleteChildren(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteChildren(child);
                child.delete();
            }
        }
    }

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

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * The first start of a user who granted storage: unpacking, grid, onboarding and dialog.
     */
    MainActivity start() throws Exception {
        grantStorage();
        putExpansionFile();
        return launch();
    }

    /**
     * A start after onboarding and the first-start dialog were seen.
     */
    MainActivity startOnboarded() throws Exception {
        prefs().edit().putBoolean("is_onboarding_showed", true).putBoolean("is_first_start", false).commit();
        return start();
    }

    /**
     * Starts the launcher activity with the storage as it is and waits for its main screen.
     */
    MainActivity launch() throws InterruptedException {
        // A user taps the screen, so the window is in touch mode, where no view takes focus.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> fragment() != null);
        return activity;
    }

    Fragment fragment() {
        return activity.getFragmentManager().findFragmentById(R.id.fragment);
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    ListView list() {
        return activity.findViewById(R.id.z_list);
    }

    /**
     * The grid cell of an animal, bound by the grid's adapter as the list would bind it.
     */
    View cell(String identifier) {
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof ImagesRow) {
                Animal[] animals = ((ImagesRow) adapter.getItem(i)).getAnimals();
                for (int j = 0; j < animals.length; j++) {
                    if (animals[j] != null && identifier.equals(animals[j].getIdentifier())) {
                        return ((ViewGroup) adapter.getView(i, null, list())).getChildAt(j);
                    }
                }
            }
        }
        throw new AssertionError("no cell for " + identifier);
    }
}
