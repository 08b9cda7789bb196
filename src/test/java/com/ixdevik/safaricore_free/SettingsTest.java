/*
 * Drives the settings screen and the pages reached from it. Each test reaches settings past
 * onboarding, clicks views, and then checks the preferences written, the views shown, the dialogs
 * and the intents the activity started. Helpers take the next started intent from the activity's
 * shadow, search a view tree depth first, and register a fake browser for one URL so that a view
 * intent for it resolves. Tests that relaunch the app replace the shared activity field before
 * reading views again.
 */
package com.ixdevik.safaricore_free;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;


import com.ixdevik.safaricore_free.activity.MainActivity;
import com.ixdevik.safaricore_free.fragment.SettingsFragment;
import com.ixdevik.safaricore_free.list.TextRow;
import com.ixdevik.safaricore_free.utils.StoreManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowResolveInfo;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 17–21 and 23: Settings (language, units, version, privacy policy, buying and restoring the
 * full version), the Introduction, Legend and Imprint pages, and the Google Play badge.
 */
public class SettingsTest extends AppTest {

    /**
     * Precondition for most tests: the app is past onboarding with the settings fragment current,
     * and the test fails at once if the click did not switch fragments.
     */
    private void openSettings() throws Exception {
        startOnboarded();
        click(R.id.settings);
        assertTrue(fragment() instanceof SettingsFragment);
    }

    /**
     * Casts without a check, so the view must be a TextView or a subclass such as Button; any
     * other view throws ClassCastException.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Takes the oldest queued intent off the shadow, so each call consumes one; null means nothing
     * was started since the last call.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Pre-order depth-first search: the root is tested first, then its children from left to
     * right, and the loop condition stops once any subtree returns a match. If the match is in the
     * second child, the whole first subtree is searched and returns null before the second is
     * tried. A non-group view ends the recursion, and null comes back when nothing matches.
     */
    private static View find(View root, Predicate<View> match) {
        View found = match.test(root) ? root : null;
        for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found = find(((ViewGroup) root).getChildAt(i), match);
        }
        return found;
    }

    /**
     * Without this resolve info the package manager finds no handler for a view intent on exactly
     * this URL; the logo and badge tests depend on that difference.
     */
    private void registerBrowserFor(String url) {
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)),
                ShadowResolveInfo.newResolveInfo("Browser", "com.example.browser", "com.example.browser.Browser"));
    }

    /**
     * A view intent passes only if both its action and its full data string are equal; the
     * component and extras are not compared.
     */
    private void assertViews(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(url, intent.getDataString());
    }

    @Test
    public void choosingGermanRestartsTheAppOnSettingsInGerman() throws Exception {
        openSettings();
        click(R.id.de);
        // The language is stored before the restart, so the relaunched activity can read it.
        assertEquals("de", prefs().getString("lang", null));

        Intent restart = nextStarted();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Builds the new activity from the restart intent itself and waits until it reopens
        // settings, before reading the German labels.
        activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        waitFor(() -> fragment() instanceof SettingsFragment);
        assertEquals("Säugetiere", text(R.id.mammals));
        assertEquals("Einstellungen", text(R.id.settings));
        assertTrue(text(R.id.limited_edition_text).endsWith("alle 3 Säugetiere und 3 Vögel."));
    }

    @Test
    public void inchUnitShowsGridSubtitlesAndDetailHeightsInFeetAndInches() throws Exception {
        openSettings();
        click(R.id.inch);
        assertEquals("inch", prefs().getString("units", null));

        click(R.id.mammals);
        ListAdapter adapter = list().getAdapter();
        List<String> subtitles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Only TextRow items carry a size subtitle, so other adapter items are skipped.
            if (adapter.getItem(i) instanceof TextRow) {
                subtitles.add(text(adapter.getView(i, null, list()).findViewById(R.id.size_text)));
            }
        }
        assertTrue(subtitles.toString(), subtitles.contains("<2'5\"") && subtitles.contains(">2'5\""));
        // The click queues a fragment change, and idling runs it before the height view is read.
        cell("S1").performClick();
        idle();
        assertEquals("8'2\"/10'9\"", text(R.id.height));
    }

    @Test
    public void settingsShowsTheVersionAndOpensThePrivacyPolicy() throws Exception {
        openSettings();
        assertEquals("Version v4.0 build 20200123", text(R.id.version));

        click(R.id.privacy_policy);
        assertViews("https://privacy-policy.example/", nextStarted());
    }

    @Test
    public void buyOffersTheStorePriceAndStartsAPurchaseThatStaysUnpaidOrIsUnavailableWithoutAPrice() throws Exception {
        openSettings();
        Button buy = activity.findViewById(R.id.buy_button);
        assertEquals("Buy for CHF 8.00", buy.getText().toString());
        assertTrue(buy.isEnabled());
        StoreManager store = StoreManager.getInstance(activity);
        // The store keeps its listener in a private field. Saving it lets the wrapper record each
        // result and still forward it, so the screen reacts as it would without the wrapper.
        StoreManager.PurchaseInterface original = ReflectionHelpers.getField(store, "purchaseInterface");
        List<String> results = new ArrayList<>();
        store.setPurchasesListener((code, sku) -> {
            results.add(code + ":" + sku);
            original.purchaseCompleted(code, sku);
        });
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(R.id.buy_button);
        // Exactly one callback arrives, with code 4 and an empty SKU. Nothing is unlocked
        // afterwards, and the buy button stays visible.
        assertEquals(List.of("4:"), results);
        assertFalse(SettingsFragment.isPro(activity));
        assertEquals(View.VISIBLE, buy.getVisibility());

        // An empty price must disable the button. Going to the grid and back rebuilds the settings
        // view, so the new price is read.
        store.price = "";
        click(R.id.mammals);
        click(R.id.settings);
        buy = activity.findViewById(R.id.buy_button);
        assertEquals("Not available", buy.getText().toString());
        assertFalse(buy.isEnabled());
    }

    @Test
    public void restoreShowsProgressThenReportsThatNoPurchaseWasFound() throws Exception {
        openSettings();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        click(R.id.restore_button);

        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // The progress dialog is the one shown just before the answer. It is identified by a
        // ProgressBar in its window and must already be dismissed.
        Dialog progress = shown.get(shown.size() - 2);
        assertNotNull(find(progress.getWindow().getDecorView(), v -> v instanceof ProgressBar));
        assertFalse(progress.isShowing());
        AlertDialog answer = (AlertDialog) dialog();
        assertTrue(answer.isShowing());
        assertEquals("No purchase of the full version was found.", shadowOf(answer).getMessage().toString());
        assertFalse(SettingsFragment.isPro(activity));
    }

    @Test
    public void completedPurchaseUnlocksSettingsAndTheGrid() throws Exception {
        startOnboarded();
        // A colour filter on a grid cell marks it as locked in the free version. The same cell
        // must have none once the grid is rebuilt after the purchase.
        assertNotNull(((ImageView) cell("S2")).getColorFilter());
        click(R.id.settings);

        // Calls the store's own listener directly with code 0 and the full-version SKU, which is
        // the path a successful purchase takes, without going through the store.
        StoreManager.PurchaseInterface listener = ReflectionHelpers.getField(StoreManager.getInstance(activity), "purchaseInterface");
        listener.purchaseCompleted(0, StoreManager.FULL_VERSION_SKU);
        assertTrue(SettingsFragment.isPro(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.buy_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.restore_button).getVisibility());
        assertEquals("Thank you for buying the full version.", text(R.id.limited_edition_text));

        click(R.id.mammals);
        assertNull(((ImageView) cell("S2")).getColorFilter());
    }

    @Test
    public void introductionShowsItsPageAndTheLogoOpensThePartnerOnlyWithABrowser() throws Exception {
        openSettings();
        click(R.id.introduction);
        WebView page = activity.findViewById(R.id.text);
        assertEquals("text/html", shadowOf(page).getLastLoadDataWithBaseURL().mimeType);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<h3>Welcome</h3>"));

        // With no browser registered, the click on the partner logo starts nothing. After
        // registration, the same click starts a view intent.
        click(R.id.fss_logo);
        assertNull(nextStarted());
        registerBrowserFor("http://partner-site.example");
        click(R.id.fss_logo);
        assertViews("http://partner-site.example", nextStarted());
    }

    @Test
    public void legendShowsACmRowAndAFeetAndInchesRow() throws Exception {
        openSettings();
        click(R.id.legend);
        ListView legend = activity.findViewById(R.id.legend_list);
        // Row 0 holds the metric hints and row 1 the same hints in feet and inches. For the feet
        // row, the footprint value is left out of the check; only the prefix and the suffix are
        // compared.
        String cm = legendRow(legend.getAdapter().getView(0, null, legend));
        String feet = legendRow(legend.getAdapter().getView(1, null, legend));

        assertEquals("cm | 120cm: shoulder height | 60/8cm: head and body length / tail length | 11: footprint, length in cm", cm);
        assertTrue(feet, feet.startsWith("feet/inches | 3'11\": shoulder height | 1'11\"/3\": head and body length / tail length | "));
        assertTrue(feet, feet.endsWith("\": footprint"));
    }

    private static String legendRow(View row) {
        return String.join(" | ", text(row.findViewById(R.id.legend_item_title)), text(row.findViewById(R.id.legend_shoulder_name_hint)),
                text(row.findViewById(R.id.legend_body_tail_hint)), text(row.findViewById(R.id.legend_length_hint)));
    }

    @Test
    public void imprintOpensItsLinksAndCreditsTheTranslatorOnlyOutsideGerman() throws Exception {
        openSettings();
        click(R.id.imprint);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.translator_layout).getVisibility());
        click(R.id.shutterstock);
        assertViews("http://www.shutterstock.com", nextStarted());
        click(R.id.private_safais_logo);
        assertViews("http://private-safaris.example", nextStarted());
        // The mail address has no id, so it is found by its exact text anywhere in the fragment's
        // tree; if find returned null, the click would throw.
        find(fragment().getView(), v -> v instanceof TextView && text(v).equals("info@safari-guide.example")).performClick();
        Intent mail = nextStarted();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:info@safari-guide.example", mail.getDataString());

        // Writes German and the language-chosen flag straight into preferences and clears the
        // static language field. The next launch then starts from the stored choice and skips the
        // language step.
        prefs().edit().putString("lang", "de").putBoolean(SettingsFragment.IS_LANG_SELECTED, true).commit();
        SettingsFragment.lang = null;
        launch();
        click(R.id.settings);
        click(R.id.imprint);
        assertEquals(View.GONE, activity.findViewById(R.id.translator_layout).getVisibility());
    }

    @Test
    public void googlePlayBadgeLogsTheClickAndOpensTheStoreOrElseItsWebPage() throws Exception {
        openSettings();
        click(R.id.google_play_badge);
        // The click is verified through the log tag that the analytics library writes to.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream()
                .anyMatch(log -> log.msg.startsWith("Google_Play_Badge_Clicked")));
        assertViews("market://details?id=ch.telroto.safari", nextStarted());

        String web = "https://play.google.com/store/apps/details?id=ch.telroto.safari";
        registerBrowserFor(web);
        // Once the shadow application checks activities, the market intent has no handler. The app
        // then opens the web page instead, for which a browser is registered.
        shadowOf(app).checkActivities(true);
        click(R.id.google_play_badge);
        assertViews(web, nextStarted());
    }

    @Test
    public void convertToInchesTruncatesKeepsAMinimumOfOneInchAndSplitsFeet() throws Exception {
        // convertToInches is called on an activity that is built but not created. 30 cm gives 11.8
        // inches, which is truncated to 11; 100 cm gives 39 inches, shown as 3'3"; 0 still yields
        // the minimum of 1 inch.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
        assertEquals("1\"", main.convertToInches(1));
        assertEquals("1\"", main.convertToInches(0));
        assertEquals("11\"", main.convertToInches(30));
        assertEquals("3'3\"", main.convertToInches(100));
    }
}
