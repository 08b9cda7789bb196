/*
 * Runs under Robolectric with the real app instance and checks how MammalsDatabase and
 * BirdsDatabase filter animals and group them into grid rows. The helpers build a filter, run it
 * on a fresh database and reduce the result to identifier strings, so each assertion compares
 * plain lists and also checks their order. SettingsFragment.lang is static state shared with the
 * app, and one test switches it to German, so setUp puts it back to English before every test.
 */
package com.ixdevik.safaricore_free.database;

import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.database.filter.BirdFilter;
import com.ixdevik.safaricore_free.database.filter.Filter;
import com.ixdevik.safaricore_free.database.filter.MammalFilter;
import com.ixdevik.safaricore_free.fragment.SettingsFragment;
import com.ixdevik.safaricore_free.list.GridItem;
import com.ixdevik.safaricore_free.list.ImagesRow;
import com.ixdevik.safaricore_free.list.TextRow;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.model.Bird;
import com.ixdevik.safaricore_free.model.Mammal;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The rules under the grids, search and filters: the filter queries against the databases built
 * from the app's data, and the grouping of the grid.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseRulesTest {
    /**
     * The app instance that every database in these tests is built from; it is set in setUp.
     */
    SafariApp app;

    @Before
    public void setUp() {
        app = (SafariApp) RuntimeEnvironment.getApplication();
        // The mammal test sets this to "de" partway through, so each test starts again from
        // English.
        SettingsFragment.lang = "en";
    }

    /**
     * Each element is cast to Animal, so a list holding anything else throws ClassCastException;
     * the order of the result is kept.
     */
    static List<String> ids(List<?> animals) {
        List<String> ids = new ArrayList<>();
        for (Object animal : animals) {
            ids.add(((Animal) animal).getIdentifier());
        }
        return ids;
    }

    /**
     * Returns the same filter so the call can sit inside the filter() argument.
     */
    static Filter search(Filter filter, String text) {
        filter.addSearchText(text);
        return filter;
    }

    /**
     * Height goes first and foot second in the array; a null leaves that condition out, as the
     * first assertion shows with all three mammals.
     */
    List<String> mammals(String height, String foot, String text) {
        return ids(new MammalsDatabase(app).filter(search(new MammalFilter(new String[] {height, foot}), text)));
    }

    /**
     * Four clauses in this order: sizes, beaks, a one-element array for the observed place, then
     * colours; with no colours given, the last clause is an empty array.
     */
    List<String> birds(String[] sizes, String[] beaks, String observed, String... colours) {
        List<String[]> clauses = Arrays.asList(sizes, beaks, new String[] {observed}, colours);
        return ids(new BirdsDatabase(app).filter(search(new BirdFilter(clauses), "")));
    }

    @Test
    public void mammalFilterMatchesHeightFootAndTextInEnglishAndTheChosenLanguage() {
        assertEquals(List.of("S1", "S2", "S5"), mammals(null, null, ""));
        // Height and foot are joined by AND: ">75" with "ungulate" keeps S1 and S2, but "<75" with
        // "ungulate" keeps none.
        assertEquals(List.of("S1", "S2"), mammals(">75", "ungulate", ""));
        assertEquals(List.of("S5"), mammals("<75", null, ""));
        assertEquals(List.of("S5"), mammals(null, "plantigrade", ""));
        assertEquals(List.of(), mammals("<75", "ungulate", ""));
        assertEquals(List.of("S1"), mammals(null, null, "ivory"));
        assertEquals(List.of("S5"), mammals(null, null, "mustelids"));
        assertEquals(List.of("S2"), mammals(null, null, "strepsiceros"));
        // "Rüssel" finds nothing in English but finds S1 once the language is "de", so search also
        // covers the chosen language.
        assertEquals(List.of(), mammals(null, null, "Rüssel"));

        SettingsFragment.lang = "de";
        assertEquals(List.of("S1"), mammals(null, null, "Rüssel"));
        assertEquals(List.of("S5"), mammals(null, null, "Honigdachs"));
        // English text still matches while the language is "de".
        assertEquals(List.of("S1"), mammals(">75", "ungulate", "ivory"));
    }

    @Test
    public void birdFilterJoinsSizesAndBeaksByOrAndColoursByAnd() {
        String[] none = new String[3];
        assertEquals(List.of("V110", "V114", "V120"), birds(none, none, null));
        // Entries within one clause are joined by OR: "<30" or ">70" gives V110 and V120.
        assertEquals(List.of("V110", "V120"), birds(new String[] {"%<30%", null, "%>70%"}, none, null));
        assertEquals(List.of("V114"), birds(new String[] {null, "%30-70%", null}, none, null));
        assertEquals(List.of("V110", "V120"), birds(none, new String[] {"short", null, "long"}, null));
        assertEquals(List.of("V114"), birds(none, none, "water"));
        assertEquals(List.of("V120"), birds(none, none, "above ground"));
        // Colours must all match: red with black keeps two birds, red with brown keeps none.
        assertEquals(List.of("V110", "V120"), birds(none, none, null, "%red%", "%black%"));
        assertEquals(List.of(), birds(none, none, null, "%red%", "%brown%"));
        assertEquals(List.of("V110"), birds(new String[] {null, null, "%>70%"}, none, "ground", "%red%"));
        // An entry of just "%" beside "%>70%" must still give V110 alone, not every bird.
        assertEquals(List.of("V110"), birds(new String[] {"%", null, "%>70%"}, none, null));
        assertEquals(List.of("V110", "V120"), birds(none, none, null, null, "%red%"));
    }

    static Mammal mammal(String identifier, String height, String shoulderHeight) {
        // The id is the identifier's hashCode, so equal identifiers give equal ids.
        Mammal mammal = new Mammal(identifier.hashCode());
        mammal.setIdentifier(identifier);
        mammal.setHeight(height);
        mammal.setSholderHeight(shoulderHeight);
        return mammal;
    }

    /**
     * TextRow headers become their text; every other item is cast to ImagesRow, and its empty
     * cells (null) show as "-", e.g. "S43 - - -".
     */
    static List<String> rows(List<GridItem> items) {
        List<String> rows = new ArrayList<>();
        for (GridItem item : items) {
            if (item instanceof TextRow) {
                rows.add(((TextRow) item).getText());
            } else {
                List<String> row = new ArrayList<>();
                for (Animal animal : ((ImagesRow) item).getAnimals()) {
                    row.add(animal == null ? "-" : animal.getIdentifier());
                }
                rows.add(String.join(" ", row));
            }
        }
        return rows;
    }

    @Test
    public void gridPutsFreeAnimalsFirstInEachHeightGroupInRowsOfFour() {
        List<Mammal> mammals = new ArrayList<>(List.of(
                mammal("S40", ">75", "300"), mammal("S41", ">75", "290"), mammal("S1", ">75", "250"),
                mammal("S42", ">75", "200"), mammal("S43", ">75", "180"), mammal("S5", "<75", "28"),
                mammal("S44", "?", "20")));
        MammalsDatabase database = new MammalsDatabase(app);
        database.fillGridItemList(mammals);

        // S1, the free animal, leads the ">75" group, followed by the rest in list order; the
        // fifth animal, S43, starts a second row that is padded to four cells. S44, whose height
        // is "?", shows up under no header.
        assertEquals(List.of(">75", "S1 S40 S41 S42", "S43 - - -", "<75", "S5 - - -"), rows(database.gridItems));
    }

    @Test
    public void birdWithSeveralBandsIsListedUnderTheBandItsSizeFalls() {
        Bird bird = new Bird(1);
        bird.setIdentifier("V110");
        bird.setSize("80");
        bird.setHeight("30-70;>70");
        BirdsDatabase database = new BirdsDatabase(app);
        database.fillGridItemList(new ArrayList<>(List.of(bird)));

        // The bird lists two bands, but its size of 80 falls in ">70", so it appears only there.
        assertEquals(List.of(">70", "V110 - - -"), rows(database.gridItems));
    }
}
