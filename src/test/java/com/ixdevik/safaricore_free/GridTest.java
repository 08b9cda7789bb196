/*
 * Checks the mammal and bird grids, the search box, both filter panels and the locked animals, all
 * through the views of an onboarded start. The grid adapter is read with rows, which turns header
 * rows into their text and image rows into identifiers, while search and filter results go through
 * the app's own list adapter and are read with listed. Most steps click a view by id and run the
 * main looper, so each assertion sees the result of the step before it. The upgrade tests set the
 * store's price directly on the StoreManager singleton, which AppTest resets for each test.
 */
package com.ixdevik.safaricore_free;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.ixdevik.safaricore_free.fragment.DetailFragment;
import com.ixdevik.safaricore_free.fragment.GridFragment;
import com.ixdevik.safaricore_free.fragment.SettingsFragment;
import com.ixdevik.safaricore_free.list.GridAdapter;
import com.ixdevik.safaricore_free.list.ImagesRow;
import com.ixdevik.safaricore_free.list.ListAdapter;
import com.ixdevik.safaricore_free.list.TextRow;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.utils.StoreManager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 4 to 9: the mammal and bird grids, search, both filters and the locked animals.
 */
public class GridTest extends AppTest {

    /**
     * The grid's rows: a header's text, or the identifiers of a row's animals.
     */
    List<String> rows() {
        // Header rows give their text, image rows the identifiers of their animals joined by
        // single spaces; empty slots of a row that is not full are skipped, so a row of S1 and S2
        // becomes "S1 S2".
        List<String> rows = new ArrayList<>();
        GridAdapter adapter = (GridAdapter) list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof TextRow) {
                rows.add(((TextRow) item).getText());
            } else {
                StringBuilder row = new StringBuilder();
                for (Animal animal : ((ImagesRow) item).getAnimals()) {
                    if (animal != null) {
                        row.append(row.length() == 0 ? "" : " ").append(animal.getIdentifier());
                    }
                }
                rows.add(row.toString());
            }
        }
        return rows;
    }

    /**
     * The identifiers the search and filter list shows.
     */
    List<String> listed() {
        List<String> listed = new ArrayList<>();
        // The cast works only while search or a filter has replaced the grid with the list
        // adapter; in grid mode it throws ClassCastException.
        ListAdapter adapter = (ListAdapter) list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            listed.add(adapter.get(i).getIdentifier());
        }
        return listed;
    }

    String subtitle(int position) {
        // Binds a fresh row view for the position and reads its size line, such as ">75cm" for the
        // first header.
        View row = list().getAdapter().getView(position, null, list());
        return ((TextView) row.findViewById(R.id.size_text)).getText().toString();
    }

    @Test
    public void mammalsGridGroupsByHeightWithFreeAnimalsInColour() throws Exception {
        startOnboarded();

        // Mammals are grouped under a taller and a shorter header; a free animal has no colour
        // filter, while the locked S2 carries one.
        assertEquals(List.of(">75", "S1 S2", "<75", "S5"), rows());
        assertEquals(">75cm", subtitle(0));
        assertNull(((ImageView) cell("S1")).getColorFilter());
        assertNull(((ImageView) cell("S5")).getColorFilter());
        assertNotNull(((ImageView) cell("S2")).getColorFilter());
    }

    @Test
    public void birdsGridGroupsBySizeBands() throws Exception {
        startOnboarded();
        click(R.id.birds);

        assertEquals(Animal.Type.Bird, ((GridFragment) fragment()).getType());
        // Birds are grouped in three size bands, each holding one bird here.
        assertEquals(List.of(">70", "V110", "30-70", "V114", "<30", "V120"), rows());
        assertEquals("30-70cm", subtitle(2));
        assertNotNull(((ImageView) cell("V120")).getColorFilter());
    }

    @Test
    @Config(qualifiers = "w320dp-h320dp")
    public void scrollPositionIsKeptPerType() throws Exception {
        startOnboarded();
        list().setSelection(2);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int position = list().getFirstVisiblePosition();
        assertTrue(position > 0);

        click(R.id.birds);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The bird grid starts at the top, and going back to mammals restores their earlier first
        // visible row, so the position is kept separately for each type.
        assertEquals(0, list().getFirstVisiblePosition());
        click(R.id.mammals);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(position, list().getFirstVisiblePosition());
    }

    @Test
    public void searchSwitchesTheGridToAListAndBack() throws Exception {
        startOnboarded();
        EditText search = activity.findViewById(R.id.search);

        // Typing switches the grid to the list at once; a query can match text beyond the common
        // name, including the scientific name, as "Loxodonta" shows.
        search.setText("tusk");
        assertTrue(list().getAdapter() instanceof ListAdapter);
        assertEquals(List.of("S1"), listed());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.clear).getVisibility());
        search.setText("bovids");
        assertEquals(List.of("S2"), listed());
        search.setText("Loxodonta");
        assertEquals(List.of("S1"), listed());

        // Clearing empties the box, brings the grid back and makes the clear button invisible.
        click(R.id.clear);
        assertEquals("", search.getText().toString());
        assertTrue(list().getAdapter() instanceof GridAdapter);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.clear).getVisibility());
    }

    @Test
    public void mammalFilterChoosesHeightAndFoot() throws Exception {
        startOnboarded();
        click(R.id.filter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mammal_filter_view).getVisibility());

        // Choosing a height and a foot type filters at once, before apply, and shows chips in the
        // filters row: the height chip is a layout whose second child holds the text, the foot
        // chip a plain TextView.
        click(R.id.second_height);
        click(R.id.ungulate);
        assertEquals(List.of("S1", "S2"), listed());
        LinearLayout chosen = activity.findViewById(R.id.filters_row);
        assertEquals(View.VISIBLE, chosen.getVisibility());
        assertEquals(">75cm", ((TextView) ((LinearLayout) chosen.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals("Hooves", ((TextView) chosen.getChildAt(1)).getText().toString());

        // Apply only hides the panel; the list keeps the result.
        click(R.id.btn_apply);
        assertEquals(View.GONE, activity.findViewById(R.id.mammal_filter_view).getVisibility());
        assertEquals(List.of("S1", "S2"), listed());

        click(R.id.filter);
        // A new height and foot type narrow the result to S5; the panel's clear button brings the
        // grid back and hides the chips.
        click(R.id.first_height);
        click(R.id.plantigrade);
        assertEquals(List.of("S5"), listed());
        click(R.id.btn_clear);
        assertTrue(list().getAdapter() instanceof GridAdapter);
        assertEquals(View.GONE, chosen.getVisibility());
    }

    @Test
    public void searchLeftForADetailStaysInTheBoxAndNarrowsTheFilterUntilCleared() throws Exception {
        startOnboarded();
        ((EditText) activity.findViewById(R.id.search)).setText("honey");
        // The first hit for "honey" is opened and left with back, which DeviceShadows makes pop
        // the fragment back stack as a device does.
        list().performItemClick(null, 0, 0);
        idle();
        activity.onBackPressed();
        idle();

        // The search text survives the detail, and a filter chosen then is applied on top of it,
        // so hooves and "honey" match nothing; clearing the search leaves only the filter, giving
        // S1 and S2.
        assertEquals("honey", text(R.id.search));
        click(R.id.filter);
        click(R.id.ungulate);
        assertEquals(List.of(), listed());
        click(R.id.clear);
        assertEquals(List.of("S1", "S2"), listed());
    }

    @Test
    public void birdFilterChoosesSizeBeakPlaceAndColours() throws Exception {
        startOnboarded();
        click(R.id.birds);
        click(R.id.filter);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bird_filter_view).getVisibility());

        // Beak lengths each select one bird; a second click on short beak turns it off again.
        click(R.id.long_beak);
        assertEquals(List.of("V110"), listed());
        click(R.id.short_beak);
        assertEquals(List.of("V120"), listed());
        click(R.id.short_beak);
        click(R.id.red);
        // With both colours chosen, both birds match; size and place then narrow the result, and a
        // second click on ground removes that choice again.
        click(R.id.black);
        assertEquals(List.of("V110", "V120"), listed());
        click(R.id.first_size);
        assertEquals(List.of("V120"), listed());
        click(R.id.ground);
        assertEquals(List.of(), listed());
        click(R.id.ground);

        LinearLayout chosen = activity.findViewById(R.id.filters_row);
        // The size chip's text ends with a space, and three chips remain after ground was turned
        // off.
        assertEquals("<30cm ", ((TextView) ((LinearLayout) chosen.getChildAt(0)).getChildAt(1)).getText().toString());
        assertEquals(3, chosen.getChildCount());
        // The bird panel's apply button has its own id, apply, not btn_apply as on the mammal
        // panel.
        click(R.id.apply);
        assertEquals(View.GONE, activity.findViewById(R.id.bird_filter_view).getVisibility());
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(List.of("V120"), listed());
    }

    @Test
    public void lockedAnimalOffersTheUpgradeAndStaysLocked() throws Exception {
        startOnboarded();
        // Tapping a locked cell shows the upgrade dialog instead of the detail, with the counts of
        // all mammals and birds in its text.
        cell("S2").performClick();
        idle();

        Dialog dialog = dialog();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertEquals("Unlock all 3 mammals and 3 birds for only CHF 8.00.", message);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // After the positive button the app is still not the full version, the grid stays and S2
        // keeps its colour filter, while the free S1 still opens its detail.
        assertFalse(SettingsFragment.isPro(activity));
        assertTrue(fragment() instanceof GridFragment);
        assertNotNull(((ImageView) cell("S2")).getColorFilter());

        cell("S1").performClick();
        idle();
        assertTrue(fragment() instanceof DetailFragment);
    }

    @Test
    public void upgradeDialogOfTheListBoldsThePriceAsWrittenOrAsksToConnect() throws Exception {
        startOnboarded();
        EditText search = activity.findViewById(R.id.search);
        // "kudu" leaves a single locked animal at position 0 of the list, so clicking it shows the
        // upgrade dialog.
        search.setText("kudu");

        StoreManager.getInstance(activity).price = "US$ 9.99";
        list().performItemClick(null, 0, 0);
        idle();
        Spanned message = (Spanned) ((TextView) dialog().findViewById(android.R.id.message)).getText();
        StyleSpan bold = message.getSpans(0, message.length(), StyleSpan.class)[0];
        assertEquals(Typeface.BOLD, bold.getStyle());
        // The bold span starts one character before the price and ends at its end: with the price
        // at index p and "US$ 9.99" 8 characters long, the span covers p - 1 to p + 8.
        assertEquals(message.toString().indexOf("US$ 9.99") - 1, message.getSpanStart(bold));
        assertEquals(message.toString().indexOf("US$ 9.99") + 8, message.getSpanEnd(bold));
        dialog().dismiss();

        // With no price from the store the dialog asks the user to connect instead, and the grid
        // stays shown.
        StoreManager.getInstance(activity).price = "";
        list().performItemClick(null, 0, 0);
        idle();
        assertEquals(activity.getString(R.string.shoud_connect_to_internet),
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertTrue(fragment() instanceof GridFragment);
    }
}
