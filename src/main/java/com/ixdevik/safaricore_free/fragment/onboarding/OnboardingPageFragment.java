/*
 * Shows a single onboarding page. A factory stores the text, image resource and last-page flag in
 * the fragment's arguments, and onCreate reads them back. onCreateView then either fills the image
 * and text or, for the last page, hides both and clears the background. Keeping the values in
 * arguments lets the framework rebuild the page with the same content after recreation.
 */
package com.ixdevik.safaricore_free.fragment.onboarding;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdevik.safaricore_free.R;

public class OnboardingPageFragment extends Fragment {
    private static final String IS_LAST_ARG = "is_last_arg";
    private static final String TEXT_ARG = "text_arg";
    private static final String IMAGE_ARG = "image_arg";

    private String text;
    private int imageId;
    private boolean isLast = false;

    public static OnboardingPageFragment getInstance() {
        // Builds the closing page; onCreateView hides its image and text, so the empty text and -1
        // id are never displayed.
        return getInstance("", -1, true);
    }

    public static OnboardingPageFragment getInstance(String text, int imageId) {
        return getInstance(text, imageId, false);
    }

    public static OnboardingPageFragment getInstance(String text, int imageId, boolean isLast) {
        Bundle args = new Bundle();
        args.putString(TEXT_ARG, text);
        args.putInt(IMAGE_ARG, imageId);
        args.putBoolean(IS_LAST_ARG, isLast);
        OnboardingPageFragment onboardingPageFragment = new OnboardingPageFragment();
        onboardingPageFragment.setArguments(args);
        return onboardingPageFragment;
    }

    public OnboardingPageFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: null text, image id 0 and isLast
        // false.
        if (getArguments() != null) {
            text = getArguments().getString(TEXT_ARG);
            imageId = getArguments().getInt(IMAGE_ARG);
            isLast = getArguments().getBoolean(IS_LAST_ARG);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding_page, container, false);
        ViewGroup root = view.findViewById(R.id.root);
        ImageView imageView = view.findViewById(R.id.onboarding_image);
        TextView textView = view.findViewById(R.id.onboarding_text);
        if (isLast) {
            // A transparent root lets whatever lies behind the pager show through this page.
            root.setBackgroundColor(Color.TRANSPARENT);
            imageView.setVisibility(View.GONE);
            textView.setVisibility(View.GONE);
        } else {
            imageView.setImageResource(imageId);
            textView.setText(text);
        }
        return view;
    }
}
