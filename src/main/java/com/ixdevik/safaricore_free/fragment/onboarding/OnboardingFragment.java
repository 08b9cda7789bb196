/*
 * Shows the onboarding as a swipeable pager of five page fragments with a circle indicator, and
 * tells a registered OnboardingInterface listener when onboarding ends. onCreateView connects the
 * pager to an OnboardingPagerAdapter, styles the indicator and adds a page-change listener.
 * Selecting the fifth page, which is blank, calls onboardingFinished; selecting any other page
 * moves the indicator. The attached MainActivity supplies resources, colors and the mammal and
 * bird counts shown on the first page, so the fragment must be attached to a MainActivity before
 * its view is created.
 */
package com.ixdevik.safaricore_free.fragment.onboarding;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.legacy.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.activity.MainActivity;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.Locale;

public class OnboardingFragment extends Fragment {

    /**
     * Optional; when it is null, reaching the last page only shows that page.
     */
    OnboardingInterface listener;
    public void setOnboardingInterface(OnboardingInterface listener) {
        this.listener = listener;
    }

    /**
     * Set only in onAttach, and only when the host is a MainActivity; onCreateView and the
     * adapter's first page both read it.
     */
    MainActivity activity;
    public static OnboardingFragment getInstance() {
        OnboardingFragment onboardingFragment = new OnboardingFragment();
        return onboardingFragment;
    }

    public OnboardingFragment() {}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof  MainActivity) {
            this.activity = (MainActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_onboarding, container, false);

        final ViewPager pager = view.findViewById(R.id.onboarding_pager);
        final float radius = activity.getResources().getDimension(R.dimen.onboarding_pager_indicator_height);
        final CirclePageIndicator onboardingIndicator = view.findViewById(R.id.onboarding_indicator);
        pager.setAdapter(new OnboardingPagerAdapter(getFragmentManager()));
        onboardingIndicator.setFillColor(ContextCompat.getColor(activity, R.color.onboarding_indicator_page));
        onboardingIndicator.setStrokeColor(ContextCompat.getColor(activity, R.color.onboarding_indicator_fill));
        onboardingIndicator.setPageColor(ContextCompat.getColor(activity, R.color.onboarding_indicator_fill));
        onboardingIndicator.setRadius(radius);
        onboardingIndicator.setStrokeWidth(0);
        // Four dots, one fewer than the adapter's five pages, so the blank closing page gets no
        // dot of its own.
        onboardingIndicator.setCountForced(4);
        onboardingIndicator.setCentered(true);
        onboardingIndicator.setViewPager(pager);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 4 is the blank page built by the no-argument
                // OnboardingPageFragment.getInstance. Swiping onto it ends onboarding, so the
                // indicator is never moved past its fourth dot.
                if (position == 4) {
                    if (listener != null) {
                        listener.onboardingFinished();
                    }
                } else {
                    onboardingIndicator.setCurrentItem(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    private class OnboardingPagerAdapter extends FragmentPagerAdapter {
        OnboardingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position){
                case 0:
                    // The first page's text is a format string filled with the mammal count and
                    // then the bird count from the activity, using the default locale.
                    return  OnboardingPageFragment.getInstance(String.format(Locale.getDefault(), getString(R.string.onboarding_page_1_text), String.valueOf(activity.getMammalsCount()), String.valueOf(activity.getBirdsCount())), R.drawable.onboarding_1);
                case 1:
                    return  OnboardingPageFragment.getInstance(getString(R.string.onboarding_page_2_text), R.drawable.onboarding_2);
                case 2:
                    return  OnboardingPageFragment.getInstance(getString(R.string.onboarding_page_3_text), R.drawable.onboarding_3);
                case 3:
                    return  OnboardingPageFragment.getInstance(getString(R.string.onboarding_page_4_text), R.drawable.onboarding_4);
                case 4:
                    return  OnboardingPageFragment.getInstance();
            }
            // Not reached while getCount returns 5, since positions run from 0 to 4.
            return null;
        }

        @Override
        public int getCount() {
            return 5;
        }
    }

    public interface OnboardingInterface {
        void onboardingFinished();
    }
}
