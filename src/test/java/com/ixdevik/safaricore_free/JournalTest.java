/*
 * Checks the journal: its list of sightings, opening, deleting and adding entries, clearing it
 * from the settings, the date filter and mailing it as HTML. Entries are made three ways: sighting
 * writes a mammal row with any date straight into the favourites table, favorite adds an animal
 * through its own database as a user would, and VoidAnimalDatabase stores free-text entries. Dates
 * come from at, relative to today, so the today and yesterday filters hold on any run. Filtering
 * runs in the background, so apply and the adapter test wait for the published result before
 * reading the list.
 */
package com.ixdevik.safaricore_free;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DataSetObserver;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdevik.safaricore_free.database.BirdsDatabase;
import com.ixdevik.safaricore_free.database.DatabaseHelper;
import com.ixdevik.safaricore_free.database.MammalsDatabase;
import com.ixdevik.safaricore_free.database.VoidAnimalDatabase;
import com.ixdevik.safaricore_free.fragment.DetailFragment;
import com.ixdevik.safaricore_free.fragment.FavoritesFragment;
import com.ixdevik.safaricore_free.list.FavoritesAdapter;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.model.VoidAnimal;
import com.ixdevik.safaricore_free.utils.HTMLCreatorHelper;
import com.ixdevik.safaricore_free.view.DateFilterView;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 14, 15 and 16: the journal, its date filter and sharing it by mail.
 */
public class JournalTest extends AppTest {

    /**
     * Entries are listed oldest first: the tortoise from two days ago, the elephant from
     * yesterday, then the hornbill added now.
     */
    @Test
    public void journalListsSightingsByDateOpensDeletesAddsAndIsCleared() throws Exception {
        startOnboarded();
        sighting("S1", at("1 09:00:00"));
        favorite("V110");
        VoidAnimal tortoise = new VoidAnimal();
        tortoise.setName("Leopard tortoise");
        tortoise.setFavoriteDate(DatabaseHelper.dateFormat.format(at("2 08:00:00")));
        new VoidAnimalDatabase(safari()).addFavorites(tortoise);
        openJournal();
        assertEquals(asList("Leopard tortoise", "African elephant", "Southern ground hornbill"), journal());

        // Row 1 is the elephant; a detail opened from the journal knows it came from there, and
        // back returns to the journal.
        journalList().performItemClick(row(1), 1, 0);
        idle();
        assertTrue(((DetailFragment) fragment()).isFromFav());
        assertEquals("S1", ((Animal) fragment().getArguments().getSerializable("animal")).getIdentifier());
        activity.onBackPressed();
        idle();
        assertTrue(fragment() instanceof FavoritesFragment);

        // Long-pressing the hornbill asks before deleting; confirming removes its row from the
        // birds' favourites table.
        longPress(2);
        TextView question = (TextView) shadowOf((AlertDialog) dialog()).getView();
        assertEquals(app.getString(R.string.delete_entry_question), question.getText().toString());
        ok();
        assertEquals(asList("Leopard tortoise", "African elephant"), journal());
        assertEquals(0, rows(new BirdsDatabase(safari()), "favorites"));

        // The add dialog's view is an EditText; the new free entry is dated now, so it is listed
        // last, and the free-entry table then holds two rows.
        click(R.id.add_favorite);
        ((EditText) shadowOf((AlertDialog) dialog()).getView()).setText("Cape buffalo herd");
        ok();
        assertEquals(asList("Leopard tortoise", "African elephant", "Cape buffalo herd"), journal());
        assertEquals(2, rows(new VoidAnimalDatabase(safari()), "void_animal"));

        // Clearing the journal from the settings empties all three tables, and the reopened
        // journal is empty.
        click(R.id.settings);
        click(R.id.clear_journal);
        ok();
        assertEquals(0, rows(new MammalsDatabase(safari()), "favorites") + rows(new BirdsDatabase(safari()), "favorites")
                + rows(new VoidAnimalDatabase(safari()), "void_animal"));
        openJournal();
        assertEquals(0, journal().size());
    }

    @Test
    public void dateFilterShowsTodayYesterdayOrAPeriodAndClearShowsAll() throws Exception {
        startOnboarded();
        // The elephant is three days old, the honey badger from yesterday and the hamerkop from
        // today.
        sighting("S1", at("3 12:00:00"));
        sighting("S5", at("1 12:00:00"));
        favorite("V114");
        openJournal();

        filterBy(R.id.today);
        assertEquals(singletonList("Hamerkop"), journal());
        filterBy(R.id.yesterday);
        assertEquals(singletonList("Honey badger"), journal());
        click(R.id.filter);
        click(R.id.period);
        // The period runs from three days ago until yesterday and includes both end days.
        pick(R.id.from, at("3 00:00:00"));
        pick(R.id.until, at("1 00:00:00"));
        apply(R.id.btn_apply);
        assertEquals(asList("African elephant", "Honey badger"), journal());
        click(R.id.filter);
        apply(R.id.btn_clear);
        assertEquals(asList("African elephant", "Honey badger", "Hamerkop"), journal());
        // Choosing period again without picking dates keeps the period picked before.
        click(R.id.filter);
        click(R.id.period);
        apply(R.id.btn_apply);
        assertEquals(asList("African elephant", "Honey badger"), journal());
    }

    @Test
    public void shareMailsTheJournalAsHtmlAndWarnsWithoutAMailApp() throws Exception {
        startOnboarded();
        favorite("S1");
        favorite("V110");
        openJournal();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(R.id.share);
        // No app answers a mailto SENDTO intent yet, so share only warns and starts no activity.
        assertEquals("Please install and set up mail application to share your journal.",
                ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Registers a mail app for mailto SENDTO; share then starts a chooser wrapping that
        // intent, with the journal as a journal.html stream.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "com.example.mail.Compose";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mail);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(R.id.share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, send.getAction());
        assertEquals("mailto:", send.getDataString());
        File journal = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("journal.html", journal.getName());
        String html = new String(Files.readAllBytes(journal.toPath()), StandardCharsets.UTF_8);
        assertTrue(html, html.contains("African elephant") && html.contains("Southern ground hornbill"));
    }

    /**
     * Exercises the adapter's filter without any screen, for each of its three constraints.
     */
    @Test
    public void dateFilterKeepsWholeDaysAndLeavesOtherDaysOut() throws Exception {
        List<Animal> entries = new ArrayList<>();
        for (String when : asList("3 23:59:59", "2 00:00:00", "2 12:00:00", "1 00:00:00", "1 23:59:59",
                "0 00:00:00", "0 23:59:59")) {
            VoidAnimal entry = new VoidAnimal();
            entry.setName(when);
            entry.setFavoriteDate(DatabaseHelper.dateFormat.format(at(when)));
            entries.add(entry);
        }
        // The period starts two days ago at 15:00 and ends yesterday at 09:00, yet whole days
        // count: the entries two days ago at 00:00 and 12:00 and yesterday at 23:59:59 are kept,
        // while days 3 and 0 are left out.
        DateFilterView.dateFrom = at("2 15:00:00");
        DateFilterView.dateUntil = at("1 09:00:00");
        FavoritesAdapter adapter = new FavoritesAdapter(safari(), entries);

        Map<String, List<String>> expected = new LinkedHashMap<>();
        expected.put("today", asList("0 00:00:00", "0 23:59:59"));
        expected.put("yesterday", asList("1 00:00:00", "1 23:59:59"));
        expected.put("period", asList("2 00:00:00", "2 12:00:00", "1 00:00:00", "1 23:59:59"));
        Map<String, List<String>> shown = new LinkedHashMap<>();
        for (String constraint : expected.keySet()) {
            boolean[] done = {false};
            // The filter publishes on the main looper after a background pass, so the callback's
            // flag is awaited before reading the adapter.
            adapter.getFilter().filter(constraint, count -> done[0] = true);
            waitFor(() -> done[0]);
            shown.put(constraint, names(adapter));
        }
        assertEquals(expected, shown);
    }

    @Test
    public void deletingTheSecondSightingOfAnAnimalKeepsTheFirst() throws Exception {
        startOnboarded();
        Date first = at("0 00:00:01");
        // The first sighting is today at 00:00:01 and the second is added now, so row 1 is the
        // second one and the long press deletes it.
        sighting("S1", first);
        favorite("S1");
        openJournal();
        longPress(1);
        ok();

        filterBy(R.id.today);
        assertEquals(1, journal().size());
        // Only the first sighting remains, both in the filtered list and in the journal reloaded
        // after leaving it.
        assertEquals(first, ((Animal) journalList().getAdapter().getItem(0)).getFavoriteDate());
        click(R.id.mammals);
        openJournal();
        assertEquals(1, journal().size());
        assertEquals(first, ((Animal) journalList().getAdapter().getItem(0)).getFavoriteDate());
    }

    /**
     * Bird and mammal names get their own colours and free entries black; the first entry of a day
     * shows its full date, later ones that day only the time, and an entry without a date shows
     * nothing.
     */
    @Test
    public void journalHtmlColoursEachTypeAndDatesOnlyTheFirstEntryOfADay() throws Exception {
        Animal hornbill = animal("V110");
        hornbill.setFavoriteDate("03.05.2019 10:15:00");
        Animal elephant = animal("S1");
        elephant.setFavoriteDate("03.05.2019 14:30:00");
        VoidAnimal tortoise = new VoidAnimal();
        tortoise.setName("Leopard tortoise");
        tortoise.setFavoriteDate("04.05.2019 09:00:00");
        VoidAnimal herd = new VoidAnimal();
        herd.setName("Cape buffalo herd");
        herd.setFavoriteDate(null);

        String html = HTMLCreatorHelper.createHtmlString(app, asList(hornbill, elephant, tortoise, herd));
        assertEquals("#0844a4 03.05.2019 10:15", entry(html, "Southern ground hornbill"));
        assertEquals("#a47f51 14:30", entry(html, "African elephant"));
        assertEquals("black 04.05.2019 09:00", entry(html, "Leopard tortoise"));
        assertEquals("black ", entry(html, "Cape buffalo herd"));
    }

    private SafariApp safari() {
        return (SafariApp) app;
    }

    private Animal animal(String identifier) {
        // Looks through all mammals, then all birds, as the databases load them.
        List<Animal> animals = new ArrayList<>(new MammalsDatabase(safari()).getMammals());
        animals.addAll(new BirdsDatabase(safari()).getBirds());
        for (Animal animal : animals) {
            if (identifier.equals(animal.getIdentifier())) {
                return animal;
            }
        }
        throw new AssertionError("no animal " + identifier);
    }

    /** Today at the given time, or as many days before: "1 09:30:00" is yesterday at 09:30. */
    private static Date at(String daysAgoAndTime) throws ParseException {
        // The first character is the number of days back, so only 0 to 9 work; the time after the
        // space is appended to the day written as dd.MM.yyyy, and the joined text must match
        // DatabaseHelper.dateFormat.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -Integer.parseInt(daysAgoAndTime.substring(0, 1)));
        return DatabaseHelper.dateFormat.parse(new SimpleDateFormat("dd.MM.yyyy ", Locale.getDefault())
                .format(day.getTime()) + daysAgoAndTime.substring(2));
    }

    private void favorite(String identifier) {
        Animal animal = animal(identifier);
        // Adds through the animal's own database helper, so the entry is dated now.
        animal.getDatabaseHelper(safari()).addFavorites(animal);
    }

    /**
     * Inserts into the mammal favourites table directly, which allows sightings dated in the past.
     */
    private void sighting(String mammal, Date date) {
        MammalsDatabase db = new MammalsDatabase(safari());
        ContentValues values = new ContentValues();
        values.put(MammalsDatabase.MAMMAL_ID, animal(mammal).getId());
        values.put(DatabaseHelper.FAVORITE_DATE, DatabaseHelper.dateFormat.format(date));
        db.getWritableDatabase().insert(DatabaseHelper.FAVORITES_TABLE, null, values);
        db.close();
    }

    private static long rows(SQLiteOpenHelper db, String table) {
        // Counts the table's rows, then closes the helper opened for this one query.
        long rows = DatabaseUtils.queryNumEntries(db.getReadableDatabase(), table);
        db.close();
        return rows;
    }

    private void openJournal() throws InterruptedException {
        click(R.id.favorites);
        // The journal loads its entries in the background, so the looper is run for a while before
        // the list is read.
        settle();
    }

    private ListView journalList() {
        return fragment().getView().findViewById(R.id.list);
    }

    private View row(int position) {
        return journalList().getAdapter().getView(position, null, journalList());
    }

    private void longPress(int position) {
        // Calls the list's long-click listener directly with a freshly bound row view.
        journalList().getOnItemLongClickListener().onItemLongClick(journalList(), row(position), position, 0);
    }

    private List<String> journal() {
        return names(journalList().getAdapter());
    }

    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Reads each entry's English name, whatever the app's language.
            names.add(((Animal) adapter.getItem(i)).getKindOfAnimal("en"));
        }
        return names;
    }

    private static void ok() {
        ((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void pick(int picker, Date date) {
        // Calendar months start at 0, as DatePicker.updateDate expects, so the month is passed on
        // unchanged.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        ((DatePicker) activity.findViewById(picker)).updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    private void filterBy(int day) throws InterruptedException {
        click(R.id.filter);
        click(day);
        apply(R.id.btn_apply);
    }

    /** Clicks a button of the filter panel and waits until the list shows the filter's result. */
    private void apply(int button) throws InterruptedException {
        boolean[] published = {false};
        // The observer is registered before the click, so a result published right away is not
        // missed.
        journalList().getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                published[0] = true;
            }
        });
        click(button);
        waitFor(() -> published[0]);
    }

    /** The colour of an entry's name and the date text beside it. */
    private static String entry(String html, String name) {
        // Captures the colour attribute of the font just before the name and the text of the first
        // font inside the span that follows; for the elephant this gives "#a47f51 14:30".
        Matcher matcher = Pattern.compile("color=\"([^\"]+)\"[^>]*>" + Pattern.quote(name)
                + "</font><span[^>]*><font[^>]*>([^<]*)</font>").matcher(html);
        assertTrue(html, matcher.find());
        return matcher.group(1) + " " + matcher.group(2);
    }
}
