/*
 * Hosts every screen of the app: it applies the UI language, asks for external storage write
 * permission and, once it is granted, makes sure the animal data is unpacked from an expansion
 * archive before loading the databases and showing the mammal grid. checkAppResources sets the
 * OBB_EXTRACTED preference from three entries in the obb folder and a stored version code, and
 * appInitialization then either runs the background extract task, which calls init when it
 * finishes, or calls init at once. Every screen is swapped into one container by the private
 * openFragment, which the tab buttons, the back key and the fragment callbacks all use. State
 * lives in default preferences and in static fields that outlive the restart triggered by a
 * language change.
 */
package com.ixdevik.safaricore_free.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.database.BirdsDatabase;
import com.ixdevik.safaricore_free.database.DatabaseHelper;
import com.ixdevik.safaricore_free.database.MammalsDatabase;
import com.ixdevik.safaricore_free.database.VoidAnimalDatabase;
import com.ixdevik.safaricore_free.fragment.AppFragment;
import com.ixdevik.safaricore_free.fragment.DetailFragment;
import com.ixdevik.safaricore_free.fragment.FavoritesFragment;
import com.ixdevik.safaricore_free.fragment.FootprintFragment;
import com.ixdevik.safaricore_free.fragment.GalleryFragment;
import com.ixdevik.safaricore_free.fragment.GridFragment;
import com.ixdevik.safaricore_free.fragment.ImprintFragment;
import com.ixdevik.safaricore_free.fragment.IntroductionFragment;
import com.ixdevik.safaricore_free.fragment.LegendFragment;
import com.ixdevik.safaricore_free.fragment.SettingsFragment;
import com.ixdevik.safaricore_free.fragment.UpdatableFragement;
import com.ixdevik.safaricore_free.fragment.onboarding.OnboardingFragment;
import com.ixdevik.safaricore_free.list.BaseListAdapter;
import com.ixdevik.safaricore_free.list.GridItem;
import com.ixdevik.safaricore_free.model.Animal;
import com.ixdevik.safaricore_free.model.Bird;
import com.ixdevik.safaricore_free.model.Mammal;
import com.ixdevik.safaricore_free.utils.StoreManager;
import com.ixdevik.safaricore_free.utils.StringUtil;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.livefront.bridge.Bridge;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Implements the fragments' callbacks: a tapped animal opens its detail, a tapped image opens the
 * gallery, fragments can hide or show the tab row, and a language change restarts the activity.
 */
public class MainActivity extends AppCompatActivity implements
        BaseListAdapter.OnAnimalClickListener,
        DetailFragment.OnImageClickListener,
        AppFragment.ButtonsRowVisibilityManager,
        SettingsFragment.OnLangChangeListener {

    /**
     * Package id of the listing that openGooglePlay opens in the store app or, failing that, in
     * the browser.
     */
    private static final String GP_APP_PACKAGE_NAME = "ch.telroto.safari";
    public static final String UNIT_CM = "cm";
    public static final String UNIT_INCH = "inch";
    /**
     * The names of the three entries that checkAppResources expects under the obb folder before it
     * trusts an earlier extraction.
     */
    private static final String FILE_EXISTS_MAMMALS = "mammals";
    private static final String FILE_EXISTS_BIRDS = "birds";
    private static final String FILE_EXISTS_FOOTPRINTS_PDF = "FootprintsPDF";
    /**
     * Preference key for whether the archive's contents are already unpacked; checkAppResources
     * and extractZip write it and appInitialization reads it.
     */
    private static final String OBB_EXTRACTED = "extracted";
    private static final String FIRST_TIME_LOAD = "first_time_load";
    /**
     * Preference key for the app version that the unpacked files belong to; checkAppResources is
     * the only place here that writes it.
     */
    private static final String VERSION_CODE = "ver_code";
    private static final String IS_FIRST_START = "is_first_start";
    private static final String IS_ONBOARDING_SHOWED = "is_onboarding_showed";
    /**
     * Evaluated once, when the class loads, from the external storage root.
     */
    public static final String OBB_DIR = Environment.getExternalStorageDirectory() + "/Android/obb/";
    public static final String DEFAULT_UNIT = UNIT_CM;
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 123;

    /**
     * Id of the last tab or menu view passed to openFragment(View), or of the tab that init
     * opened; it is compared with the previous value to decide when to clear the grid filter.
     */
    int currentFragment;

    /**
     * Static so that it survives the restart started by onLangChanged: the new instance then keeps
     * the grid filter and opens the settings tab instead of the mammals tab.
     */
    private static boolean isLangChanged = false;

    SharedPreferences prefs;

    View buttonsRow;
    Button mammalsButton;
    Button birdsButton;
    Button favoritesButton;
    Button settingsButton;
    ProgressBar progressBar;
    File root;
    String packageName;
    AsyncTask<Void, Void, Void> extractTask;

    ArrayList<Mammal> mammals;
    ArrayList<Bird> birds;
    ArrayList<GridItem> mammalsGridItems;
    ArrayList<GridItem> birdsGridItems;

    MammalsDatabase mammalsDatabase;
    BirdsDatabase birdsDatabase;
    VoidAnimalDatabase voidAnimalDatabase;
    /**
     * True only after the storage permission is held and initialization has started; while it is
     * false the databases are never created, so tab switching and clearing favorites are limited.
     */
    private boolean granted = false;
    /**
     * Cached counts for the first-start dialog; they are static, so they are shared across
     * instances, and 0 means not computed yet.
     */
    private static int mammalsCount = 0;
    private static int birdsCount = 0;

    /**
     * Saved list positions for each grid type (item index and top offset), so that switching tabs
     * can restore where the user was.
     */
    int mScrollIndex = 0;
    int bScrollIndex = 0;
    int mTopScrollPos = 0;
    int bTopScrollPos = 0;
    /**
     * True while the onboarding fragment covers the screen; the onboarding finish callback resets
     * it.
     */
    boolean isOnboardingShowing = false;

    @Override
    public void onAnimalClick(Animal animal, boolean fromFav) {
        // A detail keeps the tab row visible and goes on the back stack, so Back from a detail
        // opened from favorites returns to the journal.
        openFragment(View.VISIBLE, DetailFragment.getInstance(animal, fromFav), true);
    }

    @Override
    public void onImageClick(String imageName) {
        // The gallery hides the tab row and is added to the back stack, so Back returns to the
        // detail.
        openFragment(View.GONE, GalleryFragment.getInstance(imageName), true);
    }

    @Override
    public void hide() {
        setButtonsRowVisibility(View.GONE);
    }

    @Override
    public void show() {
        setButtonsRowVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final StoreManager storeManager = StoreManager.getInstance(this);
        storeManager.setPurchasesListener(new StoreManager.PurchaseInterface() {
            @Override
            public void purchaseCompleted(int purchaseCode, String sku) {
                // For the matching product, a result of 0 or 7 marks the app as pro; only 7 also
                // shows the already-owned dialog first.
                if (purchaseCode == 0 || purchaseCode == 7) {
                    if ("ch.telroto.safari.full_version".equals(sku)) {
                        if (purchaseCode == 7) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle(R.string.already_owned_title);
                            builder.setMessage(R.string.already_owned_message);
                            builder.setPositiveButton("OK", null);
                            // A failure to show the dialog is only logged, so that the pro flag
                            // below is still set.
                            try {
                                builder.create().show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        SettingsFragment.setPro(MainActivity.this, true);

                        // Lets the visible screen redraw with the pro state when it supports
                        // updating; other fragments are left as they are.
                        try {
                            Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);
                            if (fragment != null && fragment instanceof UpdatableFragement) {
                                ((UpdatableFragement) fragment).Update();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Asks the store manager for prices at once, on every creation, regardless of the
        // permission state.
        storeManager.loadPrice();

        overridePendingTransition(R.anim.in, R.anim.out);

        // A plain launch clears the grid's search filter, while the restart after a language
        // change keeps it.
        if (!isLangChanged) GridFragment.nullFilter();

        Resources res = getBaseContext().getResources();
        Configuration conf = res.getConfiguration();

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isLangSelected = prefs.getBoolean("is_lang_selected", false);

        // When the user never picked a language and the device uses English, German or French, the
        // device language becomes the app language; any other device language leaves
        // SettingsFragment's current value.
        String deviceLanguage = conf.locale.getLanguage();
        if (!isLangSelected && ("en".equals(deviceLanguage) || "de".equals(deviceLanguage) || "fr".equals(deviceLanguage))) {
            SettingsFragment.lang = conf.locale.getLanguage();
        }

        // The chosen language is written into the base context's configuration before
        // setContentView, so the layouts and strings inflated below use it.
        Locale loc = new Locale(SettingsFragment.getLang(this));

        DisplayMetrics dm = res.getDisplayMetrics();
        conf.locale = loc;
        res.updateConfiguration(conf, dm);

        getBaseContext().getResources().updateConfiguration(getBaseContext().getResources().getConfiguration(), getBaseContext().getResources().getDisplayMetrics());

        root = Environment.getExternalStorageDirectory();
        packageName = getPackageName();

        setContentView(R.layout.activity_main);

        // Stored Bridge state is cleared only on a fresh start, so that a recreated activity can
        // still restore what it saved.
        if (savedInstanceState == null) Bridge.clearAll(getApplicationContext());

        progressBar = findViewById(R.id.progress_bar);
        buttonsRow = findViewById(R.id.buttons_row);

        mammalsButton = findViewById(R.id.mammals);
        birdsButton = findViewById(R.id.birds);
        favoritesButton = findViewById(R.id.favorites);
        settingsButton = findViewById(R.id.settings);

        // The image loader is initialised on every creation, with weak references for its memory
        // cache.
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this).memoryCache(new WeakMemoryCache()).build());

        // Without the permission the rest of setup waits for onRequestPermissionsResult; with it,
        // the resource check must run before appInitialization, because that reads the flag the
        // check writes.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
        } else {
            granted = true;
            checkAppResources();
            appInitialization();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Hands the outgoing state to Bridge so that it can be restored on recreation.
        Bridge.saveInstanceState(this, outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The unpacking goes on, but a destroyed activity must not run init in onPostExecute.
        if (extractTask != null) extractTask.cancel(false);

        isFinishing();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant continues setup, in the same order as onCreate; a denial leaves granted
        // false, so only the settings tab can be opened.
        if (requestCode == STORAGE_PERMISSION_REQUEST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            granted = true;
            checkAppResources();
            appInitialization();
        }
    }

    /**
     * Chooses between unpacking (which calls init when it finishes) and calling init at once,
     * depending on the flag that checkAppResources has just set.
     */
    private void appInitialization() {
        if (!prefs.getBoolean(OBB_EXTRACTED, false)) {
            Log.e("MainActivity", "extract");
            extract();
        } else {
            init();
        }
    }

    /**
     * Trusts an earlier extraction only when all three entries exist and the stored version equals
     * the installed one. For example, stored 5 and installed 5 sets the flag true, while stored 4
     * and installed 5, or nothing stored yet (-1), deletes the entries, clears the flag and
     * records 5, so the next appInitialization unpacks again.
     */
    private void checkAppResources() {
        File mammalsFile = new File(root.toString() + "/Android/obb/" + packageName + File.separator + FILE_EXISTS_MAMMALS);
        File footPrintsFile = new File(root.toString() + "/Android/obb/" + packageName + File.separator + FILE_EXISTS_FOOTPRINTS_PDF);
        File birdsFile = new File(root.toString() + "/Android/obb/" + packageName + File.separator + FILE_EXISTS_BIRDS);

        if (mammalsFile.exists() && footPrintsFile.exists() && birdsFile.exists()) {
            Log.e("MainActivity", "files exist");
            int lastVersion = prefs.getInt(VERSION_CODE, -1);
            // Stays -1 if the package lookup fails, which never matches a stored version and so
            // forces the delete branch.
            int currentVersion = -1;
            try {
                currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            Log.e("MainActivity", "LAST: " + lastVersion + " CUR: " + currentVersion);
            if (lastVersion != -1 && lastVersion == currentVersion) {
                prefs.edit().putBoolean(OBB_EXTRACTED, true).apply();
            } else {
                try {
                    mammalsFile.delete();
                    footPrintsFile.delete();
                    birdsFile.delete();

                    prefs.edit().putBoolean(OBB_EXTRACTED, false).apply();
                    prefs.edit().putInt(VERSION_CODE, currentVersion).apply();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Any missing entry forces a new extraction, but the stored version is left as it is.
            prefs.edit().putBoolean(OBB_EXTRACTED, false).apply();
            Log.e("MainActivity", "files not  exist");
        }

        Log.e("MainActivity", prefs.getBoolean(OBB_EXTRACTED, false) + "");
    }

    /**
     * Logs an analytics event for the badge tap before opening the listing in the store app; if no
     * activity handles the market URI, the web listing is opened instead.
     */
    public void openGooglePlay() {

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "ACTION");
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "GOOGLE_PLAY_BADGE_CLICKED");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Google Play Badge Clicked");
        mFirebaseAnalytics.logEvent("Google_Play_Badge_Clicked",bundle);

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GP_APP_PACKAGE_NAME)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + GP_APP_PACKAGE_NAME)));
        }
    }

    /**
     * Puts an empty .nomedia file into each direct subdirectory of mediaDir that lacks one, then
     * asks the media scanner to rescan mediaDir itself. Files directly in mediaDir and deeper
     * levels get no marker; a missing mediaDir does nothing, and each failure is only logged.
     */
    void createNomedia(File mediaDir) {
        try {
            if (mediaDir.exists()) {
                File[] dirs = mediaDir.listFiles();
                if (dirs != null && dirs.length > 0) {
                    for (File dir : dirs) {
                        if (dir.isDirectory()) {
                            File nomedia = new File(dir.getAbsolutePath() + "/.nomedia");
                            if (!nomedia.exists()) {
                                try {
                                    nomedia.createNewFile();
                                } catch (Exception e) {
                                    Log.e("MEDIA", "Can not create nomedia file");
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }

                MediaScannerConnection.scanFile(this,
                        new String[] { mediaDir.getAbsolutePath() }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                                Log.e("MEDIA", "Scan completed for " + path);
                            }
                        });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs only after the permission is held and the data is unpacked: it hides the images from
     * the media scanner, removes older archives, loads both animal lists and their grid items,
     * opens the first screen and shows onboarding and the first-start dialog as needed.
     */
    void init() {
        File mammalsFile = new File(root.toString() + "/Android/obb/" + packageName + "/mammals");
        File birdsFile = new File(root.toString() + "/Android/obb/" + packageName + "/birds");

        createNomedia(mammalsFile);
        createNomedia(birdsFile);

        int savedVersion = prefs.getInt(VERSION_CODE, -1);
        if (savedVersion != -1) {
            // delete obb files left from older versions
            File mainDir = new File(root.toString() + "/Android/obb/" + packageName);

            // Removes archives named after earlier version numbers, counting down from one below
            // the stored version and stopping before 2. For example, stored version 7 checks
            // main.6 down to main.3; with a stored version of 3 or less, nothing is checked.
            for (int i = savedVersion - 1; i > 2; --i) {
                String filePath = mainDir + File.separator + "main." + i + "." + packageName + ".obb";
                File fileToDelete = new File(filePath);
                if (fileToDelete.exists()) {
                    Log.e("OBB", "Delete old obb: " + filePath);
                    try {
                        fileToDelete.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Each database is built on the application object; mammals, birds and their grid items
        // are fetched once here and reused whenever a grid is opened.
        mammalsDatabase = new MammalsDatabase((SafariApp) getApplication());
        birdsDatabase = new BirdsDatabase((SafariApp) getApplication());
        voidAnimalDatabase = new VoidAnimalDatabase((SafariApp) getApplication());
        mammals = mammalsDatabase.getMammals();
        birds = birdsDatabase.getBirds();
        mammalsGridItems = mammalsDatabase.getGridItems();
        birdsGridItems = birdsDatabase.getGridItems();
        voidAnimalDatabase.loadData();
        
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isFirstTimeLoad = preferences.getBoolean(FIRST_TIME_LOAD, true);

        // After a language restart the settings screen is shown again and the static flag is
        // reset, so that a later normal launch opens mammals.
        if (isLangChanged) {
            preferences.edit().putBoolean(FIRST_TIME_LOAD, false).apply();
            openFragment(View.VISIBLE, new SettingsFragment(), false);
            currentFragment = R.id.settings;
            isLangChanged = false;
            setSettings();
        } else {
            openFragment(View.VISIBLE, GridFragment.getInstance(R.string.mammal_search_hint, mammals, mammalsGridItems), false);
            currentFragment = R.id.mammals;
            setMammals();
        }

        boolean isFirstStart = preferences.getBoolean(IS_FIRST_START, true);
        boolean isOnboardingShowed = preferences.getBoolean(IS_ONBOARDING_SHOWED, false);

        // Onboarding sits in its own container on top of the screen chosen above, which keeps
        // loading behind it.
        if (!isOnboardingShowed) {
            showOnboarding();
            isOnboardingShowing = true;
        }

        // The flag is written before the dialog is built, so the dialog appears only once even if
        // building it fails.
        if (isFirstStart) {
            preferences.edit().putBoolean(IS_FIRST_START, false).apply();

            // show dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.dialog_limited_edition, null);
            TextView dialogText = view.findViewById(R.id.limited_edition_text);
            // The localized message is filled with the two species counts, which come from the
            // static caches or, when those are 0, from the databases created above.
            dialogText.setText(String.format(Locale.getDefault(), StringUtil.getLocalizedString(this, R.string.upgrade_settings_message), String.valueOf(getMammalsCount()), String.valueOf(getBirdsCount())));
            Button buyButton = view.findViewById(R.id.buy_button);
            Button restoreButton = view.findViewById(R.id.restore_button);
            // Both purchase buttons are hidden, so this dialog only informs and offers OK.
            buyButton.setVisibility(View.GONE);
            restoreButton.setVisibility(View.GONE);
            builder.setView(view);
            builder.setPositiveButton(getString(android.R.string.ok), null);
            builder.create().show();
        }
    }

    /**
     * Hides the action bar without animation so that onboarding covers the screen.
     */
    private void showOnboarding() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setShowHideAnimationEnabled(false);
            getSupportActionBar().hide();
        }

        OnboardingFragment fragment = OnboardingFragment.getInstance();
        // When onboarding finishes, the flag is saved, the action bar comes back with animation
        // and the onboarding fragment is removed from its container.
        fragment.setOnboardingInterface(new OnboardingFragment.OnboardingInterface() {
            @Override
            public void onboardingFinished() {
                isOnboardingShowing = false;
                prefs.edit().putBoolean(IS_ONBOARDING_SHOWED, true).apply();

                if (getSupportActionBar() != null) {
                    getSupportActionBar().setShowHideAnimationEnabled(true);
                    getSupportActionBar().show();

                    Fragment onboardFragment = getFragmentManager().findFragmentById(R.id.onboarding);
                    if (onboardFragment != null) {
                        getFragmentManager().beginTransaction().remove(onboardFragment).commitAllowingStateLoss();
                    }
                }
            }
        });

        // State loss is allowed because this can run when the unpacking task ends, which may be
        // after the state was saved.
        getFragmentManager().beginTransaction().replace(R.id.onboarding, fragment).commitAllowingStateLoss();
    }

    /**
     * Click handler for the tabs and menu entries: the view's id picks the screen. A tab that is
     * already showing is not replaced, and with no permission only the settings tab works.
     */
    public void openFragment(View view) {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);

        if (granted) {
            int prevFragment = currentFragment;
            // Updated for every id, so the filter rule below sees only the previous tap: mammals,
            // then favorites, then birds keeps the filter, because the tap before birds was
            // favorites.
            currentFragment = view.getId();

            if (view.getId() == R.id.mammals) {
                // Reopens the grid unless the mammal grid is already showing; the search filter is
                // cleared only on a direct switch from the birds tab.
                if (!(fragment instanceof GridFragment) || ((GridFragment) fragment).getType() != Animal.Type.Mammal) {
                    if (prevFragment == R.id.birds) GridFragment.nullFilter();

                    openFragment(View.VISIBLE, GridFragment.getInstance(R.string.mammal_search_hint, mammals, mammalsGridItems), false);
                    setMammals();
                }
            } else if (view.getId() == R.id.birds) {
                if (!(fragment instanceof GridFragment) || ((GridFragment) fragment).getType() != Animal.Type.Bird) {
                    if (prevFragment == R.id.mammals) GridFragment.nullFilter();

                    openFragment(View.VISIBLE, GridFragment.getInstance(R.string.bird_search_hint, birds, birdsGridItems), false);
                    setBirds();
                }
            } else if (view.getId() == R.id.favorites) {
                if (!(fragment instanceof FavoritesFragment)) {
                    openFragment(View.VISIBLE, new FavoritesFragment(), false);
                    setFavorites();
                }
            } else if (view.getId() == R.id.settings) {
                if (!(fragment instanceof SettingsFragment)) {
                    openFragment(View.VISIBLE, new SettingsFragment(), false);
                    setSettings();
                }
            } else if (view.getId() == R.id.introduction) {
                // The information screens hide the tab row and go on the back stack, so Back
                // returns to the screen beneath.
                openFragment(View.GONE, new IntroductionFragment(), true);
            } else if (view.getId() == R.id.legend) {
                openFragment(View.GONE, new LegendFragment(), true);
            } else if (view.getId() == R.id.imprint) {
                openFragment(View.GONE, new ImprintFragment(), true);
            } else if (view.getId() == R.id.foot_print || view.getId() == R.id.foot_size) {
                // The view's tag must be a String, because the cast fails on any other type; it is
                // handed to the footprint screen.
                openFragment(View.GONE, FootprintFragment.getInstance((String) view.getTag()), true);
            }
        } else {
            if (view.getId() == R.id.settings && !(fragment instanceof SettingsFragment)) {
                openFragment(View.VISIBLE, new SettingsFragment(), false);
                setSettings();
            }
        }
    }

    /**
     * Clicking view must be a TextView whose text is the address; the result is a mailto intent.
     */
    public void sendEmail(View view) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setType("message/rfc822");
        emailIntent.setData(Uri.parse("mailto:" + ((TextView) view).getText()));
        startActivity(emailIntent);
    }

    public void openSite(View view) {
        String url = "";
        if (view.getId() == R.id.safari || view.getId() == R.id.shutterstock || view.getId() == R.id.dreamstime || view.getId() == R.id.panthermedia || view.getId() == R.id.safari_afrika_site) {
            url = ((TextView) view).getText().toString();
        } else if (view.getId() == R.id.private_safais_logo) {
            url = getString(R.string.private_safaris_site);
        }

        if (url.isEmpty()) {
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("http://" + url));
        startActivity(intent);
    }

    /**
     * Each of the four set methods highlights exactly one tab button and greys the other three.
     */
    public void setMammals() {
        animalsOn();
        birdsOff();
        favoritesOff();
        settingsOff();
    }

    public void setBirds() {
        animalsOff();
        birdsOn();
        favoritesOff();
        settingsOff();
    }

    public void setFavorites() {
        animalsOff();
        birdsOff();
        favoritesOn();
        settingsOff();
    }

    public void setSettings() {
        animalsOff();
        birdsOff();
        favoritesOff();
        settingsOn();
    }

    /**
     * Checked state: the checked icon above the text and the brown text color.
     */
    void animalsOn() {
        mammalsButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.elephant_checked, 0, 0);
        mammalsButton.setTextColor(getResources().getColor(R.color.brown));
    }

    /**
     * Unchecked state: the plain icon and the gray text color.
     */
    void animalsOff() {
        mammalsButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.elephant, 0, 0);
        mammalsButton.setTextColor(getResources().getColor(R.color.gray));
    }

    void birdsOn() {
        birdsButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bird_checked, 0, 0);
        birdsButton.setTextColor(getResources().getColor(R.color.brown));
    }

    void birdsOff() {
        birdsButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bird, 0, 0);
        birdsButton.setTextColor(getResources().getColor(R.color.gray));
    }

    void favoritesOn() {
        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.journal_checked, 0, 0);
        favoritesButton.setTextColor(getResources().getColor(R.color.brown));
    }

    void favoritesOff() {
        favoritesButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.journal, 0, 0);
        favoritesButton.setTextColor(getResources().getColor(R.color.gray));
    }

    void settingsOn() {
        settingsButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.settings_checked, 0, 0);
        settingsButton.setTextColor(getResources().getColor(R.color.brown));
    }

    void settingsOff() {
        settingsButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.settings, 0, 0);
        settingsButton.setTextColor(getResources().getColor(R.color.gray));
    }

    /**
     * Replaces the main container with a fade. buttonsRowVisibility is a View visibility value.
     */
    private void openFragment(int buttonsRowVisibility, Fragment fragment, boolean addToBackSteak) {
        RelativeLayout root = findViewById(R.id.root);
        root.invalidate();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Every screen uses the same tag and replaces whatever the container holds.
        transaction.replace(R.id.fragment, fragment, "tag").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        // Only screens that Back should leave get a back stack entry; tab screens are opened
        // without one.
        if (addToBackSteak) {
            transaction.addToBackStack(null);
        }

        transaction.commit();
        // Runs the transaction at once, so findFragmentById returns the new fragment straight
        // away, which the tab checks and onBackPressed depend on.
        fragmentManager.executePendingTransactions();

        setButtonsRowVisibility(buttonsRowVisibility);
    }

    /**
     * Ignores calls made before setContentView has found the row.
     */
    private void setButtonsRowVisibility(int visibility) {
        if (buttonsRow != null) {
            buttonsRow.setVisibility(visibility);
        }
    }

    /**
     * Asks for confirmation in a centered bold dialog; Cancel does nothing, and Clear empties the
     * shared favorites collection and each database's favorites.
     */
    public void clearFavorites(View view) {
        TextView text = new TextView(this);
        text.setText(R.string.clear_favorites_question);
        text.setGravity(Gravity.CENTER);
        text.setTypeface(null, Typeface.BOLD);
        text.setPadding(10, 20, 10, 20);
        text.setTextAppearance(this, android.R.style.TextAppearance_Medium);

        AlertDialog dialog = new AlertDialog.Builder(this)
                .setView(text)
                .setNegativeButton(R.string.cancel_clear_journal, null)
                .setPositiveButton(R.string.clear, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without the storage permission no database was opened, so there is
                        // nothing to clear.
                        if (!granted) return;
                        DatabaseHelper.getFavorites().clear();
                        MainActivity.this.mammalsDatabase.clearFavorites();
                        MainActivity.this.birdsDatabase.clearFavorites();
                        MainActivity.this.voidAnimalDatabase.clearFavorites();
                    }
                })
                .show();
    }

    @Override
    public void onLangChanged(String lang) {
        // Set before the restart, so that the new instance, which shares this static field, opens
        // the settings screen.
        isLangChanged = true;
        Intent i = new Intent(MainActivity.this, MainActivity.class);
        // Clearing the task drops this instance and its back stack, so the new activity applies
        // the locale in onCreate from scratch.
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        overridePendingTransition(0, 0);
        GridFragment.nullFilter();
    }

    /**
     * Unpacks the newest expansion archive in the background while a progress bar replaces the tab
     * row, then runs init on the main thread; init runs even when unpacking failed.
     */
    public void extract() {
        extractTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                progressBar.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the row's space in the layout while the progress bar shows.
                buttonsRow.setVisibility(View.INVISIBLE);
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                File obbDir = new File(root.toString() + "/Android/obb/" + packageName);
                String filePath = null;
                // A missing obb folder skips unpacking, so the flag stays false.
                if (obbDir.exists()) {
                    Log.e("Extract File path", "===>" + filePath);

                    try {
                        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        int version = packageInfo.versionCode;
                        // Searches from the installed version down to 1 for
                        // main.<version>.<package>.obb and stops at the first file that exists.
                        // For example, installed 9 with only main.7 present tries 9 and 8, then
                        // uses 7.
                        while (version > 0) {
                            filePath = obbDir + File.separator + "main." + version + "." + packageName + ".obb";
                            Log.e("Extract File path", "===>" + filePath);
                            if (new File(filePath).exists()) {
                                Log.e("Extract From File path", "===> exist");
                                break;
                            }
                            version--;
                        }

                        // The archive is unpacked into the same obb folder that holds it, which is
                        // where checkAppResources and init look for the entries.
                        String unzippedFile = Environment.getExternalStorageDirectory() + "/Android/obb/" + packageName;
                        boolean returned = extractZip(filePath, unzippedFile);
                        Log.e("After Extract Zip", "===>" + returned);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                progressBar.setVisibility(View.GONE);
                buttonsRow.setVisibility(View.VISIBLE);
                init();
            }

            // Unpacks the zip at src into dst through a 1024-byte buffer. Errors in a single entry's
            // data are only logged and the loop moves on, and OBB_EXTRACTED is still set to true.
            // An error reading the next entry, or outside the loop such as src not opening, sets it
            // to false.
            private boolean extractZip(String src, String dst) {
                File output;
                try {

                    byte data[] = new byte[1024];

                    output = new File(dst);

                    if (!output.isDirectory()) {
                        output.mkdirs();
                    }

                    // The trailing separator matters: with target /x/pkg, an entry that resolves
                    // to /x/pkg2/a does not start with /x/pkg/ and is skipped.
                    String basePath = output.getCanonicalPath() + File.separator;

                    FileInputStream fis = new FileInputStream(src);
                    BufferedInputStream bis = new BufferedInputStream(fis, 1024);
                    ZipInputStream zis = new ZipInputStream(bis);
                    try {
                        String filename;
                        ZipEntry ze = null;

                        while ((ze = zis.getNextEntry()) != null) {
                            filename = ze.getName();
                            String dirs = dst + "/" + filename;
                            // An entry whose canonical path leaves the target, for example ../a
                            // resolving to /x/a, is skipped rather than written.
                            if (!new File(dirs).getCanonicalPath().startsWith(basePath)) {
                                Log.e("Exception", "Unzip skipped entry outside target: " + filename);
                                continue;
                            }
                            if (ze.isDirectory()) {
                                File fmd = new File(dirs);
                                if (!fmd.isDirectory()) {
                                    fmd.mkdirs();
                                }
                            } else {
                                int count;

                                // Files are overwritten, not appended to, so extracting again
                                // replaces earlier copies.
                                FileOutputStream fos = new FileOutputStream(dirs, false);
                                BufferedOutputStream bos = new BufferedOutputStream(
                                        fos, 1024);
                                try {
                                    // read returns -1 at the end of the current entry, not at the
                                    // end of the archive, so each file receives only its own
                                    // bytes.
                                    while ((count = zis.read(data, 0, 1024)) != -1) {
                                        bos.write(data, 0, count);
                                    }
                                    zis.closeEntry();
                                } catch (Exception e) {
                                    Log.e("Exception", "Unzip exception 1:" + e.toString());
                                } finally {
                                    bos.flush();
                                    bos.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e("Exception", "Unzip exception2 :" + e.toString());
                        // Rethrown so that the outer catch clears the flag after zis is closed in
                        // the finally below.
                        throw e;
                    } finally {
                        zis.close();
                    }

                    // Reached only when the entry loop ended normally.
                    prefs.edit().putBoolean(OBB_EXTRACTED, true).apply();
                    return true;
                } catch (Exception e) {
                    Log.e("Exception", "Unzip exception :" + e.toString());
                    prefs.edit().putBoolean(OBB_EXTRACTED, false).apply();
                    return false;
                }
            }
        }.execute();
    }

    /**
     * Stores the list position of one grid type; any other type is ignored.
     */
    public void saveScrollPos(int pos, int top, Animal.Type type) {
        switch (type) {
            case Mammal:
                mScrollIndex = pos;
                mTopScrollPos = top;
                break;
            case Bird:
                bScrollIndex = pos;
                bTopScrollPos = top;
                break;
        }
    }

    /**
     * Returns the item index and the top offset saved for the type, or 0 and 0 for any other type
     * or before anything was saved.
     */
    public int[] retreiveScrollPos(Animal.Type type) {
        int[] posArr = new int[2];
        switch (type) {
            case Mammal:
                posArr[0] = mScrollIndex;
                posArr[1] = mTopScrollPos;
                break;
            case Bird:
                posArr[0] = bScrollIndex;
                posArr[1] = bTopScrollPos;
                break;
        }
        return posArr;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.fragment);

        // Back from a grid, the journal or the settings closes the activity: these open without
        // the back stack, so an entry an earlier detail left there must not come back. Back from a
        // detail not opened via favorites reopens that animal type's grid without using the back
        // stack. A type other than Mammal or Bird does nothing.
        if (fragment instanceof GridFragment || fragment instanceof FavoritesFragment || fragment instanceof SettingsFragment) {
            finish();
        } else if (fragment != null && fragment instanceof DetailFragment) {
            if (!((DetailFragment) fragment).isFromFav()) {
                try {
                    Animal.Type type = ((DetailFragment) fragment).getAnimalType();
                    switch (type) {
                        case Mammal:
                            openFragment(View.VISIBLE, GridFragment.getInstance(R.string.mammal_search_hint, mammals, mammalsGridItems), false);
                            setMammals();
                            break;
                        case Bird:
                            openFragment(View.VISIBLE, GridFragment.getInstance(R.string.bird_search_hint, birds, birdsGridItems), false);
                            setBirds();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A detail opened from favorites pops its back stack entry and returns to the
                // journal.
                super.onBackPressed();
            }
        } else {
            // Covers the information, footprint and gallery screens, which were added to the back
            // stack.
            super.onBackPressed();
        }
    }

    /**
     * Before onCreate has loaded the preferences, or when no choice is stored, centimetres are
     * used.
     */
    public String getUnits() {
        if (prefs != null) {
            return prefs.getString(getString(R.string.pref_key_units), DEFAULT_UNIT);
        }

        return DEFAULT_UNIT;
    }

    /**
     * Falls back to English when the preferences are not loaded yet or hold no language.
     */
    public String getLang() {
        if (prefs != null) {
            return prefs.getString(getString(R.string.pref_key_lang), "en");
        }

        return "en";
    }

    /**
     * Truncates to whole inches, raises 0 to 1 and splits off feet from 12 inches. For example, 30
     * cm gives 11.8, shown as 11", 40 cm gives 15.7, shown as 1'3", and 1 cm gives 0.39, shown as
     * 1".
     */
    public String convertToInches(int sizeInCm) {
        int sizeInInches = (int) (sizeInCm * 0.393701f);

        if (sizeInInches == 0) {
            ++sizeInInches;
        }
        int feet = 0;
        if (sizeInInches >= 12) {
            feet = sizeInInches / 12;
            sizeInInches = sizeInInches - feet * 12;
        }
        return (feet > 0) ? feet + "'" + sizeInInches + "\"" : sizeInInches + "\"";
    }

    /**
     * Counts the birds once and caches the result statically; if the database was never created,
     * the failure is logged and 0 is returned, and an empty result is counted again on every call.
     */
    public int getBirdsCount() {
        if (0 == birdsCount) {
            try {
                birdsCount = birdsDatabase.getBirds().size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return birdsCount;
    }

    /**
     * Same caching as the bird count, but for mammals.
     */
    public int getMammalsCount() {
        if (0 == mammalsCount) {
            try {
                mammalsCount = mammalsDatabase.getMammals().size();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mammalsCount;
    }

    /**
     * Lets fragments check whether onboarding still covers the screen.
     */
    public boolean isOnboardingShowing() {
        return isOnboardingShowing;
    }
}
