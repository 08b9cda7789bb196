/*
 * Shows the introduction text, an HTML string resource, in a WebView, plus a logo that opens a
 * partner web page. The logo image is set once the page has finished loading. The WebView cache is
 * cleared when the view is created and again on stop. The button row is hidden while the fragment
 * is resumed and shown again on stop.
 */
package com.ixdevik.safaricore_free.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.ixdevik.safaricore_free.R;

public class IntroductionFragment extends AppFragment {

    WebView webView;
    ImageView fssLogo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_introduction, container, false);
        webView = view.findViewById(R.id.text);
        webView.clearCache(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setDomStorageEnabled(true);
        // The HTML comes from a string resource with a null base URL, so relative links have no
        // base to resolve against.
        webView.loadDataWithBaseURL(null, getString(R.string.fragment_introduction_text), "text/html", "utf-8", null);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Page loading finishes asynchronously, after fssLogo is assigned below. The null
                // check guards any earlier callback.
                if (fssLogo != null) {
                    fssLogo.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.introduction_logo));
                }
            }
        });
        fssLogo = view.findViewById(R.id.fss_logo);
        fssLogo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Uri webpage = Uri.parse("http://partner-site.example");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // The browser is started only when some app can handle the link. Otherwise the tap
                // does nothing.
                if (intent.resolveActivity(activity.getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });

        initActionBar(R.string.introduction);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        buttonsRowVisibilityManager.hide();
    }

    @Override
    public void onStop() {
        super.onStop();
        webView.clearCache(true);
        buttonsRowVisibilityManager.show();
    }
}
