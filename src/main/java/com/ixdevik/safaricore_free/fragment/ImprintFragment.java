/*
 * Shows the imprint page and hides the translator hint when the app language is German. The
 * language comes from the default shared preferences under the pref_key_lang key and falls back to
 * DEFAULT_LANG. It is cached in the lang field, so later view creations reuse the first value
 * read.
 */
package com.ixdevik.safaricore_free.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ixdevik.safaricore_free.R;

public class ImprintFragment extends AppFragment {

    public static final String DEFAULT_LANG = "en";

    private String lang;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initActionBar(R.string.imprint);
        View view = inflater.inflate(R.layout.fragment_imprint, container, false);
        LinearLayout translatorHint = view.findViewById(R.id.translator_layout);

        if (lang == null || lang.isEmpty()) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            lang = sharedPref.getString(getActivity().getString(R.string.pref_key_lang), DEFAULT_LANG);
        }

        // The null check allows layouts that have no translator_layout.
        if (lang.equals("de") && translatorHint != null) {
            translatorHint.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        buttonsRowVisibilityManager.show();
    }
}
