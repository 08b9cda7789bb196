/*
 * Covers the first start, the unpacking of the expansion archive into the storage folder,
 * onboarding, and Back. Tests either start through base-class helpers or build the setup step by
 * step with grantStorage and putExpansionFile. That way they can leave out the permission, write
 * their own archive, or destroy the activity during unpacking. Checks read the fragment manager,
 * the files on disk and the shared preferences, which keep the extracted flag and the stored
 * version code from one launch to the next.
 */
package com.ixdevik.safaricore_free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.ixdevik.safaricore_free.activity.MainActivity;
import com.ixdevik.safaricore_free.fragment.DetailFragment;
import com.ixdevik.safaricore_free.fragment.GridFragment;
import com.ixdevik.safaricore_free.fragment.SettingsFragment;
import com.ixdevik.safaricore_free.fragment.onboarding.OnboardingFragment;
import com.ixdevik.safaricore_free.model.Animal;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 1, 2, 3 and 22: the start, the expansion file, onboarding and Back.
 */
public class StartTest extends AppTest {

    @Test
    public void firstStartShowsMammalsGridUnderOnboardingAndTheLimitedEditionDialog() throws Exception {
        start();

        assertEquals(Animal.Type.Mammal, ((GridFragment) fragment()).getType());
        // Onboarding sits over the grid in its own container, and the action bar stays hidden
        // until onboarding ends.
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.onboarding) instanceof OnboardingFragment);
        assertFalse(activity.getSupportActionBar().isShowing());
        Dialog dialog = dialog();
        assertTrue(dialog.isShowing());
        String text = ((TextView) dialog.findViewById(R.id.limited_edition_text)).getText().toString();
        assertTrue(text, text.contains("all 3 mammals and 3 birds"));
    }

    @Test
    public void withoutStoragePermissionOnlySettingsOpens() throws Exception {
        // The archive is in place but storage permission is not granted. No grid opens, only
        // settings, and nothing is unpacked.
        putExpansionFile();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertNull(fragment());

        click(R.id.mammals);
        click(R.id.favorites);
        assertNull(fragment());
        click(R.id.settings);
        assertTrue(fragment() instanceof SettingsFragment);
        assertFalse(new File(obbFolder(), "mammals").exists());
    }

    @Test
    public void withoutStoragePermissionClearJournalLeavesSettingsOpen() throws Exception {
        putExpansionFile();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        click(R.id.settings);

        // Confirming the clear-journal dialog without the permission must neither change the
        // screen nor finish the activity.
        click(R.id.clear_journal);
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(fragment() instanceof SettingsFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void expansionFileIsUnpackedIntoItsFolder() throws Exception {
        startOnboarded();

        File folder = obbFolder();
        assertTrue(new File(folder, "mammals/S1/S1_1.jpg").isFile());
        assertTrue(new File(folder, "birds/V120/V120_2.jpg").isFile());
        assertTrue(new File(folder, "FootprintsPDF/elephant.pdf").isFile());
        // The .nomedia markers are checked in animal folders of both groups.
        assertTrue(new File(folder, "mammals/S1/.nomedia").exists());
        assertTrue(new File(folder, "birds/V110/.nomedia").exists());
    }

    @Test
    public void unpackingSkipsEntriesOutsideTheFolder() throws Exception {
        grantStorage();
        putExpansionFile();
        File obb = new File(obbFolder(), EXPANSION_FILE);
        // Overwrites the archive with five entries: the three expected top folders, one name that
        // climbs out with "..", and one ordinary file.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb, false))) {
            for (String name : new String[] {"mammals/", "birds/", "FootprintsPDF/", "../outside.txt", "mammals/inside.txt"}) {
                zip.putNextEntry(new ZipEntry(name));
                if (!name.endsWith("/")) {
                    zip.write("x".getBytes());
                }
                zip.closeEntry();
            }
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The ordinary file appearing shows that unpacking ran. The climbing entry would land in
        // the folder's parent and must be absent there.
        waitFor(() -> new File(obbFolder(), "mammals/inside.txt").exists());
        assertFalse(new File(obbFolder().getParentFile(), "outside.txt").exists());
    }

    @Test
    public void anActivityDestroyedWhileUnpackingLetsTheUnpackingEndWithoutOpeningItsGrid() throws Exception {
        grantStorage();
        putExpansionFile();
        // Create is followed by destroy without a resume. Unpacking still runs to the end, which
        // the extracted flag in preferences marks.
        Robolectric.buildActivity(MainActivity.class).create().destroy();
        waitFor(() -> prefs().getBoolean("extracted", false));
        settle();
        assertTrue(new File(obbFolder(), "FootprintsPDF/elephant.pdf").isFile());
    }

    @Test
    public void expansionFileIsUnpackedAgainOnlyAfterAVersionChange() throws Exception {
        startOnboarded();
        File picture = new File(obbFolder(), "mammals/S1/S1_1.jpg");
        long size = picture.length();

        // The second start finds no stored version, stores 13 and unpacks again.
        Files.write(picture.toPath(), "changed".getBytes());
        launch();
        assertEquals(size, picture.length());
        assertEquals(13, prefs().getInt("ver_code", -1));

        // The same version finds the files unpacked.
        Files.write(picture.toPath(), "changed".getBytes());
        launch();
        // 7 is the byte length of "changed", so the file was not rewritten.
        assertEquals(7, picture.length());

        // An older stored version counts as a change and triggers unpacking again.
        prefs().edit().putInt("ver_code", 12).commit();
        launch();
        assertEquals(size, picture.length());
    }

    @Test
    public void swipingToTheFifthOnboardingPageEndsItForGood() throws Exception {
        start();
        ViewPager pager = activity.findViewById(R.id.onboarding_pager);
        // There are five pages: index 3 keeps onboarding, while index 4 removes it and shows the
        // action bar.
        assertEquals(5, pager.getAdapter().getCount());

        pager.setCurrentItem(3);
        idle();
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.onboarding) instanceof OnboardingFragment);
        pager.setCurrentItem(4);
        idle();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.onboarding));
        assertTrue(activity.getSupportActionBar().isShowing());

        // Onboarding stays gone after a relaunch, so its end is persisted.
        launch();
        assertNull(activity.getFragmentManager().findFragmentById(R.id.onboarding));
    }

    @Test
    public void backLeadsFromADetailToItsGridAndFromTheGridOutOfTheApp() throws Exception {
        startOnboarded();
        click(R.id.birds);
        cell("V110").performClick();
        idle();
        assertTrue(fragment() instanceof DetailFragment);

        // The first Back pops the detail back to the bird grid. The second, with only the grid
        // left, finishes the activity.
        activity.onBackPressed();
        idle();
        assertEquals(Animal.Type.Bird, ((GridFragment) fragment()).getType());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backOnSettingsAfterADetailLeavesOnlySettingsOnScreen() throws Exception {
        startOnboarded();
        cell("S1").performClick();
        idle();
        activity.onBackPressed();
        idle();
        click(R.id.settings);

        // Back on settings finishes the activity. The container keeps a single child, so the
        // earlier grid is not left beneath settings.
        activity.onBackPressed();
        idle();
        assertTrue(fragment() instanceof SettingsFragment);
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.fragment)).getChildCount());
        assertTrue(activity.isFinishing());
    }
}
