/*
 * Shows a legend explaining the measurement notation in two rows, one metric and one feet/inches.
 * Each row fills three hint lines from string resources with the unit values for that row. The
 * adapter gets the activity's language, which adds a cm-specific wording to the length hint in the
 * metric row. adjustHeight then fixes the list height to its content so every row is shown at full
 * height.
 */
package com.ixdevik.safaricore_free.fragment;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixdevik.safaricore_free.R;

import java.util.Locale;

public class LegendFragment extends AppFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initActionBar(R.string.legend);
        View view = inflater.inflate(R.layout.fragment_legend, container, false);
        ListView list = view.findViewById(R.id.legend_list);
        list.setAdapter(new LegendListAdapter(activity.getLang()));
        adjustHeight(list);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        buttonsRowVisibilityManager.show();
    }

    // Sets the list height to the summed heights of its items and dividers.
    private void adjustHeight(ListView list) {
        // Each row is inflated fresh and measured with UNSPECIFIED specs to get its natural
        // height. Gaps between rows add one divider height each. Example: rows of 100 and 120
        // pixels with a 2 pixel divider give 100 + 120 + 2 * (2 - 1) = 222.
        ListAdapter adapter = list.getAdapter();
        int h = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, list);
            item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            h += item.getMeasuredHeight();
            Log.w("HEIGHT" + i, String.valueOf(h));
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = h + (list.getDividerHeight() * (adapter.getCount() - 1));
        list.setLayoutParams(params);
        list.requestLayout();
    }

    /**
     * Inner class, not static, so it can call the fragment's getString for the hint formats.
     */
    private class LegendListAdapter extends BaseAdapter {

        String lang;

        public LegendListAdapter(String lang) {
            this.lang = lang;
        }

        /**
         * One row per entry. getView checks only for "cm", so any other entry gets the feet/inches
         * title and values.
         */
        private String[] items = new String[]{"cm", "inches"};

        /**
         * Index 0 fills the shoulder hint, 1 the head-body/tail hint and 2 the length hint.
         */
        private String[] cmValues = new String[]{"120cm", "60/8cm", "11"};
        private String[] feetValues = new String[] {"3'11\"", "1'11\"/3\"", "1'5\""};

        @Override
        public int getCount() {
            return items.length;
        }

        @Override
        public Object getItem(int position) {
            return items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            if (null == convertView) {
                convertView = layoutInflater.inflate(R.layout.legend_item, null, false);
            }
            TextView title = convertView.findViewById(R.id.legend_item_title);
            TextView shoulderHint = convertView.findViewById(R.id.legend_shoulder_name_hint);
            TextView headHint = convertView.findViewById(R.id.legend_body_tail_hint);
            TextView lengthHint = convertView.findViewById(R.id.legend_length_hint);

            String titleText;
            String[] unitValues;
            // The item chooses which title and value set the row uses.
            if ("cm".equals(getItem(position))) {
                titleText = "cm";
                unitValues = cmValues;
            } else {
                titleText = "feet/inches";
                unitValues = feetValues;
            }
            title.setText(titleText);
            title.setPaintFlags(title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG); // set underline in text;
            title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            // Each hint resource is a format string, and the unit value at the matching index is
            // inserted into it.
            String shoulderHintString = String.format(Locale.getDefault(),
                    getString(R.string.shoulder_name_hint), unitValues[0]);
            String headAndBodyHintString = String.format(Locale.getDefault(),
                    getString(R.string.head_body_tail_hint), unitValues[1]);
            String lengthHintString = String.format(Locale.getDefault(),
                    getString(R.string.mammal_length_hint), unitValues[2]);

            // Only the metric row gets a language-specific length suffix: en appends ", length in
            // cm", de and it append " in cm", and fr switches to a separate resource. Other
            // languages keep the plain hint. The lang passed in must be non-null, because a switch
            // on a null String throws NullPointerException.
            if ("cm".equals(getItem(position))) {
                switch (lang) {
                    case "en":
                        lengthHintString += ", length in cm";
                        break;
                    case "de":
                    case "it":
                        lengthHintString += " in cm";
                        break;
                    case "fr":
                        lengthHintString = String.format(Locale.getDefault(),
                                getString(R.string.mammal_length_hint_cm), unitValues[2]);
                        break;
                }
            }

            shoulderHint.setText(shoulderHintString);
            headHint.setText(headAndBodyHintString);
            lengthHint.setText(lengthHintString);

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }
    }
}
