/*
 * Settings screen where the user picks an interface language and a length unit (cm or inch). Both
 * choices are saved in the default shared preferences. The screen also runs the upgrade flow: a
 * buy button priced from StoreManager, a restore flow that scans purchase history, and a stored
 * pro flag. onCreate loads preferences and the cached values, and onCreateView binds the views,
 * highlights the current choices and wires the handlers. onResume listens for price broadcasts,
 * refreshes the screen and asks for the price, and onPause stops listening. Update switches the
 * buy and restore controls and the upgrade text according to the pro flag.
 */
package com.ixdevik.safaricore_free.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.utils.StoreManager;
import com.ixdevik.safaricore_free.view.OnSingleClickListener;

import java.util.List;
import java.util.Locale;

public class SettingsFragment extends AppFragment implements UpdatableFragement {

    /**
     * Fallback language when no language preference has been stored.
     */
    public static final String DEFAULT_LANG = "en";
    /**
     * shared preferences key to get information if user have explicitly selected app language
     */
    public static final String IS_LANG_SELECTED = "is_lang_selected";

    /**
     * Static cache shared by every instance and by static callers; once it is non-empty, getLang
     * returns it without reading preferences, so the click handlers assign it directly.
     */
    public static String lang;
    /**
     * Per-instance cache of the unit, filled lazily by getUnit.
     */
    String unit;

    /**
     * Language toggle buttons; each set* language method restyles all three together so exactly
     * the chosen one looks filled.
     */
    Button en;
    Button de;
    Button fr;

    Button cm;
    Button inch;

    SharedPreferences prefs;
    /**
     * One editor created in onCreate and reused by every click handler; each handler's apply()
     * commits its own put.
     */
    SharedPreferences.Editor editor;

    /**
     * Upgrade text built in onCreateView; Update puts it back whenever the pro flag is false.
     */
    String message;

    /**
     * Created in onCreate, registered in onResume and unregistered in onPause.
     */
    PriceBroadcastReceiver receiver;

    AppCompatButton        buyButton;
    AppCompatButton        restoreButton;
    TextView limitedEditionTV;

    ImageView googlePlayBage;

    /**
     * The host activity, cast in onAttach; a host that does not implement the interface makes
     * onAttach throw ClassCastException.
     */
    OnLangChangeListener onLangChangeListener;

    /**
     * Reads preferences only while the cache is null or empty: on a first call with nothing stored
     * it returns "en" and keeps it in lang, and later calls return the cache directly.
     */
    static public String getLang(Context context) {
        if (lang == null || lang.isEmpty())
            lang = PreferenceManager.getDefaultSharedPreferences(context).
                    getString(context.getString(R.string.pref_key_lang), DEFAULT_LANG);
        return lang;
    }

    /**
     * Writes the flag under the "pro" key with apply(); isPro reads the same key and yields false
     * when it was never set.
     */
    static public void setPro(Context context, boolean isPro) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("pro", isPro)
                .apply();
    }

    static public boolean isPro(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean("pro", false);
    }

    /**
     * Same lazy pattern as getLang, but per instance and with "cm" as the default.
     */
    public String getUnit(Context context) {
        if (unit == null || unit.isEmpty())
            unit = PreferenceManager.getDefaultSharedPreferences(context).
                    getString(context.getString(R.string.pref_key_units), "cm");
        return unit;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is non-null here because onAttach runs before onCreate.
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = prefs.edit();

        lang = getLang(getActivity());
        unit = getUnit(getActivity());

        // Must exist before onResume registers it.
        receiver = new PriceBroadcastReceiver();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onLangChangeListener = (OnLangChangeListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_settings, container, false);

        limitedEditionTV = rootView.findViewById(R.id.limited_edition_text);
        // Fills the upgrade message with the mammal and bird counts, each converted to a string.
        message = String.format(Locale.getDefault(), activity.getString(R.string.upgrade_settings_message), String.valueOf(activity.getMammalsCount()), String.valueOf(activity.getBirdsCount()));
        limitedEditionTV.setText(message);

        buyButton = rootView.findViewById(R.id.buy_button);
        buyButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Hands the purchase to the StoreManager singleton; this screen only changes when
                // Update or a price broadcast runs later.
                StoreManager.getInstance(activity).performPurchase(activity);
            }
        });

        restoreButton = rootView.findViewById(R.id.restore_button);
        restoreButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The non-cancelable progress dialog blocks the screen until the history callback
                // dismisses it.
                View progressView = LayoutInflater.from(activity).inflate(R.layout.dialog_progress, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false);
                builder.setView(progressView);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();

                StoreManager.getInstance(activity).restorePurchases(new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                        // Dismissed only if still showing, so a dialog already closed is not
                        // dismissed twice.
                        if (alertDialog.isShowing())
                            alertDialog.dismiss();

                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setTitle(activity.getString(R.string.restore_purchases));

                        // 0 is the billing library's OK response code
                        if (responseCode == 0) {
                            boolean hasFullVersion = false;
                            // Any purchase carrying the full-version product id is enough; the
                            // loop stops at the first match.
                            for (Purchase purchase : purchasesList) {
                                if ("ch.telroto.safari.full_version".equals(purchase.getSku())) {
                                    hasFullVersion = true;
                                    break;
                                }
                            }
                            if (hasFullVersion) {
                                // Saves the flag first so that Update, which reads it back through
                                // isPro, hides the buy and restore buttons and shows the thank-you
                                // text.
                                setPro(activity, true);
                                Update();
                                builder.setMessage(R.string.restore_get_content);
                            } else {
                                builder.setMessage(R.string.restore_does_not_have_content);
                            }
                        } else
                            builder.setMessage(R.string.can_not_restore);

                        builder.setPositiveButton("OK", null);
                        // If the result dialog cannot be shown, for example because the activity
                        // is gone by the time the callback runs, the exception is printed and no
                        // result dialog appears.
                        try {
                            builder.create().show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

        TextView privacyPolicyTV = rootView.findViewById(R.id.privacy_policy);
        privacyPolicyTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privacyPolicy();
            }
        });


        en = rootView.findViewById(R.id.en);
        fr = rootView.findViewById(R.id.fr);
        de = rootView.findViewById(R.id.de);

        cm = rootView.findViewById(R.id.cm);
        inch = rootView.findViewById(R.id.inch);

        googlePlayBage = rootView.findViewById(R.id.google_play_badge);
        googlePlayBage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.openGooglePlay();
            }
        });

        // Any unrecognised value falls through default into the en branch; "it" has no button of
        // its own, so setIt leaves all three unfilled and only changes the badge.
        switch (lang) {
            default:
            case "en":
                setEn();
                break;
            case "fr":
                setFr();
                break;
            case "de":
                setDe();
                break;
            case "it":
                setIt();
                break;
        }

        // There is no default, so a stored unit other than "cm" or "inch" leaves both buttons with
        // their layout styling.
        switch (unit) {
            case "cm":
                setCm();
                break;
            case "inch":
                setInch();
                break;
        }

        // Each language handler updates the static cache, restyles the buttons, marks the language
        // as explicitly chosen and saves it, then notifies the activity last, so preferences
        // already hold the new value when the activity reacts.
        en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lang = "en";
                setEn();
                setLang();

                editor.putString(getString(R.string.pref_key_lang), lang).apply();
                onLangChangeListener.onLangChanged(lang);
            }
        });

        de.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lang = "de";
                setDe();
                setLang();

                editor.putString(getString(R.string.pref_key_lang), lang).apply();
                onLangChangeListener.onLangChanged(lang);
            }
        });

        fr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lang = "fr";
                setFr();
                setLang();

                editor.putString(getString(R.string.pref_key_lang), lang).apply();
                onLangChangeListener.onLangChanged(lang);
            }
        });

        // Unit handlers follow the language pattern without the explicit-choice flag or a listener
        // call.
        cm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unit = "cm";
                setCm();

                editor.putString(getString(R.string.pref_key_units), unit).apply();
            }
        });

        inch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unit = "inch";
                setInch();

                editor.putString(getString(R.string.pref_key_units), unit).apply();
            }
        });

        try {
            // Reads this app's own package info to show its versionName; a NameNotFoundException
            // is only printed and the label keeps its layout text.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            TextView version = rootView.findViewById(R.id.version);
            version.setText(String.format("%s %s", getString(R.string.version), pInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        activity.setSettings();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar(R.string.settings);
        buttonsRowVisibilityManager.show();

        // subscribe to price loading event
        IntentFilter filter = new IntentFilter("price_loaded_action");
        // Registered before loadPrice is requested below, so a "price_loaded_action" broadcast
        // sent after the load reaches updateBuyButtonState.
        LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
        // Shows whatever price StoreManager already holds, before any new load finishes.
        updateBuyButtonState();

        Update();

        StoreManager.getInstance(activity).loadPrice();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration in onResume, so broadcasts are not handled while the screen is
        // paused.
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(receiver);
    }

    /**
     * With a null or empty price the button reads "not available", turns gray and is disabled;
     * otherwise it shows the formatted price in brown and is enabled. The null check covers
     * broadcasts that arrive before onCreateView has bound the button.
     */
    void updateBuyButtonState() {
        if (buyButton != null) {
            if (TextUtils.isEmpty(StoreManager.getInstance(activity).price)) {
                buyButton.setText(R.string.not_avlb);
                buyButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(activity, android.R.color.darker_gray));

                buyButton.setEnabled(false);
            } else {
                buyButton.setText(String.format(Locale.getDefault(), getString(R.string.buy_button_text), StoreManager.getInstance(activity).price));
                buyButton.setSupportBackgroundTintList(ContextCompat.getColorStateList(activity, R.color.brown));

                buyButton.setEnabled(true);
            }
        }
    }

    /**
     * Fills the left en button and outlines de and fr; the badge is checked for null before it is
     * switched to the English image.
     */
    void setEn() {
        en.setBackgroundResource(R.drawable.button_left_radius_filled);
        en.setTextColor(ContextCompat.getColor(activity, android.R.color.white));

        de.setBackgroundResource(R.drawable.button_no_radius);
        de.setTextColor(ContextCompat.getColor(activity, R.color.brown));

        fr.setBackgroundResource(R.drawable.button_right_radius);
        fr.setTextColor(ContextCompat.getColor(activity, R.color.brown));

        if (googlePlayBage != null)
            googlePlayBage.setImageResource(R.drawable.google_play_badge_en);
    }

    void setDe() {
        en.setBackgroundResource(R.drawable.button_left_radius);
        en.setTextColor(ContextCompat.getColor(activity, R.color.brown));

        de.setBackgroundResource(R.drawable.button_no_radius_filled);
        de.setTextColor(ContextCompat.getColor(activity, android.R.color.white));

        fr.setBackgroundResource(R.drawable.button_right_radius);
        fr.setTextColor(ContextCompat.getColor(activity, R.color.brown));

        if (googlePlayBage != null)
            googlePlayBage.setImageResource(R.drawable.google_play_badge_de);
    }

    void setFr() {
        en.setBackgroundResource(R.drawable.button_left_radius);
        en.setTextColor(ContextCompat.getColor(activity, R.color.brown));

        de.setBackgroundResource(R.drawable.button_no_radius);
        de.setTextColor(ContextCompat.getColor(activity, R.color.brown));

        fr.setBackgroundResource(R.drawable.button_right_radius_filled);
        fr.setTextColor(ContextCompat.getColor(activity, android.R.color.white));

        if (googlePlayBage != null)
            googlePlayBage.setImageResource(R.drawable.google_play_badge_fr);
    }

    /**
     * Leaves every language button unfilled; fr gets the square no-radius shape instead of its
     * right-rounded one.
     */
    void setIt() {
        en.setBackgroundResource(R.drawable.button_left_radius);
        en.setTextColor(ContextCompat.getColor(activity, R.color.brown));

        de.setBackgroundResource(R.drawable.button_no_radius);
        de.setTextColor(ContextCompat.getColor(activity, R.color.brown));

        fr.setBackgroundResource(R.drawable.button_no_radius);
        fr.setTextColor(ContextCompat.getColor(activity, R.color.brown));

        if (googlePlayBage != null)
            googlePlayBage.setImageResource(R.drawable.google_play_badge_it);
    }

    /**
     * Fills the left cm button and outlines the right inch button; setInch is the mirror image.
     */
    void setCm() {
        cm.setBackgroundResource(R.drawable.button_left_radius_filled);
        cm.setTextColor(ContextCompat.getColor(activity, android.R.color.white));

        inch.setBackgroundResource(R.drawable.button_right_radius);
        inch.setTextColor(ContextCompat.getColor(activity, R.color.brown));
    }

    void setInch() {
        cm.setBackgroundResource(R.drawable.button_left_radius);
        cm.setTextColor(ContextCompat.getColor(activity, R.color.brown));

        inch.setBackgroundResource(R.drawable.button_right_radius_filled);
        inch.setTextColor(ContextCompat.getColor(activity, android.R.color.white));
    }


    @Override
    public void Update() {
        if (isPro(activity)) {
            if (buyButton != null) {
                buyButton.setVisibility(View.GONE);
            }

            if (restoreButton != null)
                restoreButton.setVisibility(View.GONE);

            if (limitedEditionTV != null) {
                limitedEditionTV.setText(R.string.thank_you);
            }
        } else {
            if (buyButton != null) {
                buyButton.setVisibility(View.VISIBLE);
            }

            if (restoreButton != null)
                restoreButton.setVisibility(View.VISIBLE);

            if (limitedEditionTV != null) {
                limitedEditionTV.setText(message);
            }
        }
    }

    /**
     * Ignores the intent's contents and re-reads the current price from StoreManager.
     */
    private class PriceBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateBuyButtonState();
        }
    }

    /**
     * Marks the language as explicitly chosen using a fresh editor; does nothing if onCreate has
     * not yet set prefs.
     */
    private void setLang() {
        if (prefs != null) {
            prefs.edit().putBoolean(IS_LANG_SELECTED, true).apply();
        }
    }

    private void privacyPolicy() {
        // Opens the policy URL in an external viewer; if nothing can open it, the exception is
        // printed and the screen stays as it is.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy-policy.example/")));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Implemented by the host activity, which receives the new language code after it has been
     * saved.
     */
    public interface OnLangChangeListener {
        void onLangChanged(String lang);
    }
}
