/*
 * Drives the app from an onboarded start to an animal's detail screen and checks what that screen
 * shows and where its buttons lead: names, sizes in the chosen units, region icon, photo pager,
 * description page, the journal button, the full-screen gallery and the footprint PDF. Every test
 * starts with startOnboarded and reaches the detail through open, which clicks the animal's grid
 * cell. The zoom test builds raw two-finger MotionEvents with pinch and event, then reads the
 * picture's matrix with scale to compare the zoom before and after.
 */
package com.ixdevik.safaricore_free;

import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.github.barteksc.pdfviewer.PDFView;
import com.ixdevik.safaricore_free.database.DatabaseHelper;
import com.ixdevik.safaricore_free.database.MammalsDatabase;
import com.ixdevik.safaricore_free.fragment.DetailFragment;
import com.ixdevik.safaricore_free.fragment.FootprintFragment;
import com.ixdevik.safaricore_free.fragment.GalleryFragment;
import com.ixdevik.safaricore_free.fragment.SettingsFragment;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.view.zoom.ZoomableImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 10 to 13: an animal's detail, adding it to the journal, the gallery and the footprint.
 */
public class DetailTest extends AppTest {

    /**
     * Reads back, through the Robolectric shadow, which drawable resource the ImageView's picture
     * was created from, so icons are compared by resource id and not by pixels.
     */
    int imageResource(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Clicks the grid cell that AppTest.cell binds, runs the main looper so the fragment change is
     * carried out, and fails unless the detail fragment now fills the container.
     */
    void open(String identifier) {
        cell(identifier).performClick();
        idle();
        assertTrue(fragment() instanceof DetailFragment);
    }

    @Test
    public void detailShowsNamesHeightRegionPhotosAndDescriptionInTheChosenLanguage() throws Exception {
        // The language is stored before start together with is_lang_selected, so the app starts in
        // German; the English name line stays English, the local name is German and the
        // description URL carries the _de suffix.
        prefs().edit().putString("lang", "de").putBoolean("is_lang_selected", true).commit();
        startOnboarded();
        open("S1");

        assertEquals("EN: African elephant", text(R.id.eng_name));
        assertEquals("DE: Afrikanischer Elefant", text(R.id.name));
        assertEquals("(Loxodonta africana)", text(R.id.lt_name));
        assertEquals("250/330cm", text(R.id.height));
        assertEquals(R.drawable.ic_southern, imageResource(R.id.region_icon));
        assertEquals("50", text(R.id.foot_size));
        assertEquals(View.GONE, activity.findViewById(R.id.female_horns_mark).getVisibility());
        // The pager holds one page for each of the two photos of this animal.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("file:///android_asset/mammals/S1/S1_de.html",
                shadowOf((WebView) activity.findViewById(R.id.description_web_view)).getLastLoadedUrl());
    }

    @Test
    public void fullVersionOpensALockedAnimalWithItsFemaleHornsMarkInInches() throws Exception {
        // Turning the full version on before start unlocks S2, which the grid tests show as
        // locked; the inch setting turns centimetre values into feet and inches.
        SettingsFragment.setPro(app, true);
        prefs().edit().putString("units", "inch").commit();
        startOnboarded();
        open("S2");

        assertEquals(View.VISIBLE, activity.findViewById(R.id.female_horns_mark).getVisibility());
        assertEquals("3'11\"/4'11\"", text(R.id.height));
        assertEquals("3\"", text(R.id.foot_size));
        assertEquals(R.drawable.ic_eastern, imageResource(R.id.region_icon));
    }

    @Test
    public void birdDetailHasNoFootprint() throws Exception {
        startOnboarded();
        // V114 is a bird, so the grid has to be switched to birds before its cell can be found.
        click(R.id.birds);
        open("V114");

        assertEquals("EN: Hamerkop", text(R.id.eng_name));
        assertEquals(View.GONE, activity.findViewById(R.id.name).getVisibility());
        assertEquals("56cm", text(R.id.height));
        assertEquals(View.GONE, activity.findViewById(R.id.foot_info_layout).getVisibility());
        // The bird's size line shows the horizontal-arrow icon, and the foot block is hidden
        // entirely.
        assertEquals(R.drawable.ic_double_horizontal_arrow, imageResource(R.id.height_icon));
    }

    @Test
    public void journalButtonAddsTheAnimal() throws Exception {
        startOnboarded();
        open("S5");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(R.id.favorite);

        // Reloads the stored favourites into DatabaseHelper's static list, which AppTest empties
        // each test, so the assertions check what the click wrote to the database.
        new MammalsDatabase((SafariApp) app).loadFavorites();
        List<Animal> favorites = DatabaseHelper.getFavorites();
        assertEquals(1, favorites.size());
        assertEquals("S5", favorites.get(0).getIdentifier());
    }

    @Test
    public void photoOpensFullScreenZoomsAndCloses() throws Exception {
        startOnboarded();
        open("S1");
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Clicking the first pager page opens the gallery full screen, which hides the detail's
        // buttons row until the gallery is closed.
        pager.getChildAt(0).performClick();
        idle();

        assertTrue(fragment() instanceof GalleryFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.buttons_row).getVisibility());
        ZoomableImageView picture = activity.findViewById(R.id.image_view);
        // The picture is loaded in the background, so the test waits until a drawable is set
        // before reading the fitted scale.
        waitFor(() -> picture.getDrawable() != null);
        float fitted = scale(picture);
        // The fingers go from 100 to 300 pixels apart, a span ratio of 3 that stays under the 5x
        // cap, so the scale should end well above 1.5 times the fitted one.
        pinch(picture, 100, 300);
        assertTrue(scale(picture) > fitted * 1.5f);

        click(R.id.close_gallery);
        assertTrue(fragment() instanceof DetailFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.buttons_row).getVisibility());
    }

    /**
     * Takes the X scale from the 3x3 image matrix; the view always scales both axes by the same
     * factor, so this is the fit scale times the zoom.
     */
    static float scale(ImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Two fingers on a horizontal line through the centre, from `from` to `to` pixels apart.
     */
    static void pinch(View view, int from, int to) {
        // Both fingers sit on a horizontal line through the view's centre.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // The first finger goes down alone, half the starting spread left of the centre.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x, y, from, 1));
        // The second pointer goes down with its index 1 packed into the action's pointer-index
        // bits, as a device reports it.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from, 2));
        // Ten moves widen the spread in equal steps; with from 100 and to 300, step 5 gives 100 +
        // 200 * 5 / 10 = 200 pixels apart.
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(event(down + step * 10, MotionEvent.ACTION_MOVE, x, y, from + (to - from) * step / 10, 2));
        }
        // The second finger lifts at the final spread, then the first finger ends the gesture with
        // ACTION_UP.
        view.dispatchTouchEvent(event(down + 120, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to, 2));
        view.dispatchTouchEvent(event(down + 130, MotionEvent.ACTION_UP, x, y, to, 1));
    }

    /**
     * Builds an event with one or two finger pointers whose ids equal their indexes; pointer 0
     * sits apart/2 left of x and pointer 1 apart/2 right, so x = 540 and apart = 100 give 490 and
     * 590.
     */
    static MotionEvent event(long down, int action, float x, float y, int apart, int fingers) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[fingers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers];
        for (int i = 0; i < fingers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + (i == 0 ? -apart / 2f : apart / 2f);
            coords[i].y = y;
        }
        // Down time and event time are both the passed time, and the precision arguments are 1.
        return MotionEvent.obtain(down, down, action, fingers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The footprint page opens the PDF from the expansion file's folder; the file must exist
     * there, which shows the start unpacked the expansion file.
     */
    @Test
    public void footprintOpensTheFootprintPage() throws Exception {
        startOnboarded();
        open("S1");
        click(R.id.foot_print);

        assertTrue(fragment() instanceof FootprintFragment);
        assertTrue(fragment().getView() instanceof PDFView);
        String file = fragment().getArguments().getString("filename");
        assertEquals(new File(obbFolder(), "FootprintsPDF/elephant.pdf").getPath(), file);
        assertTrue(new File(file).isFile());
        assertEquals(View.GONE, activity.findViewById(R.id.buttons_row).getVisibility());
    }
}
