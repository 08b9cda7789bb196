/*
 * Mammal filter panel with two pairs of mutually exclusive toggles, height below or above 75 and
 * foot type plantigrade or ungulate. Each tap flips one flag, clears its partner, restyles both
 * views and calls filter, which sends a MammalFilter built from {height, foot} plus the displayed
 * foot label to the listener. setFilter restores the same state from an existing filter's clauses,
 * and clearFilter resets everything and reports the empty selection. init must receive a
 * MainActivity context because it reads the unit setting and the inch conversion from it.
 */
package com.ixdevik.safaricore_free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.activity.MainActivity;
import com.ixdevik.safaricore_free.database.filter.Filter;
import com.ixdevik.safaricore_free.database.filter.MammalFilter;

public class MammalFilterView extends FilterView {

    /**
     * Selection flags; at most one of each pair is true at a time, because each handler sets its
     * partner false.
     */
    boolean firstHeight, secondHeight, plantigrade, ungulate;

    TextView firstHeightTextView, secondHeightTextView,
             plantigradeTextView, ungulateTextView;

    Button applyButton, clearButton;

    /**
     * height holds "<75", ">75" or null and foot holds "plantigrade", "ungulate" or null;
     * footLocalized is the on-screen text of the chosen foot view, or null when no foot is chosen.
     */
    String height, foot, footLocalized;

    /**
     * Only "cm" shows centimetre labels; any other value shows the threshold converted to inches.
     */
    String unit;

    public MammalFilterView(Context context) {
        super(context);
    }

    public MammalFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MammalFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void filter() {
        // Without a listener the selection is only kept locally. Unselected groups appear as null
        // entries in the clause array.
        if( onFilterClickListener != null) {
            onFilterClickListener.onFilterClick( new MammalFilter( new String[] { height, foot }), footLocalized);
        }
    }

    @Override
    protected void clearFilter() {
        firstHeight = false;
        secondHeight = false;
        plantigrade = false;
        ungulate = false;

        firstHeightTextView.setBackgroundResource(android.R.color.transparent);
        secondHeightTextView.setBackgroundResource(android.R.color.transparent);
        plantigradeTextView.setBackgroundResource(android.R.color.transparent);
        ungulateTextView.setBackgroundResource(android.R.color.transparent);

        firstHeightTextView.setTextColor(context.getResources().getColor(android.R.color.black));
        secondHeightTextView.setTextColor(context.getResources().getColor(android.R.color.black));
        plantigradeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
        ungulateTextView.setTextColor(context.getResources().getColor(android.R.color.black));

        height = null;
        foot = null;
        footLocalized = null;

        // Reporting after the reset sends a filter whose height and foot clauses are both null.
        filter();
    }

    @Override
    protected void init( Context context) {

        // Kept for the click handlers and clearFilter, which look up colours through it.
        this.context = context;

        // With this view as root the layout is attached here and root is this same view, so the
        // lookups below search the inflated layout.
        root = (ViewGroup) inflate( this.context, R.layout.mammal_filter, this);

        firstHeightTextView = root.findViewById( R.id.first_height);
        secondHeightTextView = root.findViewById( R.id.second_height);
        plantigradeTextView = root.findViewById(R.id.plantigrade);
        ungulateTextView = root.findViewById(R.id.ungulate);

        // The cast throws if the view is built with any other Context.
        MainActivity mainActivity = (MainActivity) context;

        unit = mainActivity.getUnits();
        // Only the label depends on the unit; the clause values set below stay "<75" and ">75"
        // either way.
        if( unit.equals("cm")) {
            firstHeightTextView.setText("<75cm");
            secondHeightTextView.setText(">75cm");
        }
        else {
            firstHeightTextView.setText("<" + mainActivity.convertToInches( 75));
            secondHeightTextView.setText(">" + mainActivity.convertToInches( 75));
        }

        // Tapping a selected toggle deselects it and clears height; tapping the other one switches
        // over. For example: first tap sets "<75", second tap on the same view sets null, then a
        // tap on the other view sets ">75".
        firstHeightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                firstHeight = !firstHeight;
                secondHeight = false;
                if( firstHeight) {
                    height = "<75";
                    firstHeightTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    firstHeightTextView.setBackgroundResource(R.drawable.background_pressed);
                    secondHeightTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    secondHeightTextView.setBackgroundResource(android.R.color.transparent);
                }
                else {
                    height = null;
                    firstHeightTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    firstHeightTextView.setBackgroundResource(android.R.color.transparent);
                }
                filter();
            }
        });

        secondHeightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                secondHeight = !secondHeight;
                firstHeight = false;
                if( secondHeight) {
                    height = ">75";
                    secondHeightTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    secondHeightTextView.setBackgroundResource(R.drawable.background_pressed);
                    firstHeightTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    firstHeightTextView.setBackgroundResource(android.R.color.transparent);
                }
                else {
                    height = null;
                    secondHeightTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    secondHeightTextView.setBackgroundResource(android.R.color.transparent);
                }
                filter();
            }
        });

        // The foot toggles follow the same rules as the height toggles, and also record the
        // displayed label so the listener receives text in the interface language.
        plantigradeTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                plantigrade = !plantigrade;
                ungulate = false;
                if( plantigrade) {
                    foot = "plantigrade";
                    footLocalized = plantigradeTextView.getText().toString();
                    plantigradeTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    plantigradeTextView.setBackgroundResource(R.drawable.background_pressed);
                    ungulateTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    ungulateTextView.setBackgroundResource(android.R.color.transparent);
                }
                else {
                    foot = null;
                    footLocalized = null;
                    plantigradeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    plantigradeTextView.setBackgroundResource(android.R.color.transparent);
                }
                filter();
            }
        });

        ungulateTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ungulate = !ungulate;
                plantigrade = false;
                if( ungulate) {
                    foot = "ungulate";
                    footLocalized = ungulateTextView.getText().toString();
                    ungulateTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    ungulateTextView.setBackgroundResource(R.drawable.background_pressed);
                    plantigradeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    plantigradeTextView.setBackgroundResource(android.R.color.transparent);
                }
                else {
                    foot = null;
                    footLocalized = null;
                    ungulateTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    ungulateTextView.setBackgroundResource(android.R.color.transparent);
                }
                filter();
            }
        });

        applyButton = root.findViewById( R.id.btn_apply);

        clearButton = root.findViewById( R.id.btn_clear);

        // Apply only notifies the listener; the selection was already reported on each tap.
        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                apply();
            }
        });

        // Clear resets the toggles, reports the empty filter and then asks the listener to close.
        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
    }

    /**
     * Runs only when the filter has at least two clauses, reading height from clause index 3 and
     * foot from index 4. A null clause leaves that group's flags and styling as they were, and a
     * value other than the known strings is stored and passed on without changing any toggle.
     */
    public void setFilter( Filter filter) {
        if( filter != null && filter.getClauses() != null && filter.getClauses().length >= 2) {
            height = filter.getClauses()[3];
            foot = filter.getClauses()[4];

            if( height != null) {
                if( height.equals("<75")) {
                    firstHeight = true;
                    secondHeight = false;
                    firstHeightTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    firstHeightTextView.setBackgroundResource(R.drawable.background_pressed);
                    secondHeightTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    secondHeightTextView.setBackgroundResource(android.R.color.transparent);
                } else if (height.equals(">75")) {
                    secondHeight = true;
                    firstHeight = false;
                    secondHeightTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    secondHeightTextView.setBackgroundResource(R.drawable.background_pressed);
                    firstHeightTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    firstHeightTextView.setBackgroundResource(android.R.color.transparent);
                }
            }

            if( foot != null) {
                if( foot.equals("plantigrade")) {
                    plantigrade = true;
                    ungulate = false;
                    // Taking the label from the view gives the listener the same text a tap would
                    // have sent.
                    footLocalized = plantigradeTextView.getText().toString();
                    plantigradeTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    plantigradeTextView.setBackgroundResource(R.drawable.background_pressed);
                    ungulateTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    ungulateTextView.setBackgroundResource(android.R.color.transparent);
                }
                else if( foot.equals("ungulate")) {
                    ungulate = true;
                    plantigrade = false;
                    footLocalized = ungulateTextView.getText().toString();
                    ungulateTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    ungulateTextView.setBackgroundResource(R.drawable.background_pressed);
                    plantigradeTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    plantigradeTextView.setBackgroundResource(android.R.color.transparent);
                }
            }

            // Re-reports the restored selection so the listener gets the label alongside the
            // clauses.
            filter();
        }
    }

}
