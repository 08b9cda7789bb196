/*
 * Base class for the app's fragments that holds the host activity, the application and the host's
 * buttons-row controller. onAttach stores these before onCreate reads them. initActionBar, called
 * by subclasses, shows a localized title and starts with the filter and favorite icons hidden.
 */
package com.ixdevik.safaricore_free.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.SafariApp;
import com.ixdevik.safaricore_free.activity.MainActivity;

import java.util.Locale;

public abstract class AppFragment extends Fragment {

    SafariApp app;
    ImageView filterImageView;
    MainActivity activity;
    ButtonsRowVisibilityManager buttonsRowVisibilityManager;
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MainActivity that also implements ButtonsRowVisibilityManager;
        // otherwise either cast throws ClassCastException.
        this.activity = (MainActivity) activity;
        this.buttonsRowVisibilityManager = (ButtonsRowVisibilityManager) activity;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Depends on onAttach having already set activity.
        app = ((SafariApp) activity.getApplication());
        setHasOptionsMenu(true);
        setRetainInstance(true);
    }
    
    ViewGroup initActionBar(int resId) {
        // The bar's layout is inflated fresh on every call, so each call builds a new custom view.
        ViewGroup toolbarContainer = (ViewGroup) View.inflate(getActivity(), R.layout.action_bar, null);
        Configuration config = activity.getResources().getConfiguration();
        boolean isSameLang = config.locale.getLanguage().equals(SettingsFragment.getLang(activity));
        // The resource locale is switched to the stored language before getString, so the title
        // comes from that language's strings.
        if (!isSameLang) {
            Locale locale = new Locale(SettingsFragment.getLang(activity));
            config.locale = locale;
            activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
        }
        String title = this.getString(resId);

        TextView titleText = ((TextView) toolbarContainer.findViewById(R.id.title));
        titleText.setText(title);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            if (!activity.isOnboardingShowing()) {
                actionBar.show();
            }
            // The custom title view replaces the default title display.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(toolbarContainer);
            // The custom view only has a Toolbar parent after setCustomView, and clearing that
            // parent's padding and insets lets the bar fill the full width.
            Toolbar parent = (Toolbar) toolbarContainer.getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }
        // Both icons start hidden, and subclasses that need them must make them visible again.
        filterImageView = toolbarContainer.findViewById(R.id.filter);
        if (filterImageView != null) {
            filterImageView.setVisibility(View.INVISIBLE);
        }
        toolbarContainer.findViewById(R.id.add_favorite).setVisibility(View.INVISIBLE);
        return toolbarContainer;
    }

    protected void showKeyboard(EditText editText) {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hideKeyboard(EditText editText) {
        final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }


    /**
     * Implemented by the host activity and reached through the cast in onAttach.
     */
    public interface ButtonsRowVisibilityManager {
        void show();
        void hide();
    }

}
