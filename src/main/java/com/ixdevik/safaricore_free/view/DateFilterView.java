/*
 * Lets the user filter by date: today, yesterday, or a custom period picked with two date pickers.
 * The three options act as mutually exclusive toggles. Each tap updates the highlight of the three
 * labels, shows the pickers only for the period, and records the choice in the static filterMode
 * string. The Apply button turns the picked days into dateFrom and dateUntil before calling apply,
 * and setFilter rebuilds the highlight and picker dates from those values. Because filterMode,
 * dateFrom and dateUntil are static, every instance shares the choice and it outlives a rebuilt
 * view.
 */
package com.ixdevik.safaricore_free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ixdevik.safaricore_free.R;
import com.ixdevik.safaricore_free.database.filter.Filter;

import java.util.Calendar;
import java.util.Date;

public class DateFilterView extends FilterView {

    /**
     * Null means no date filter; otherwise it holds "today", "yesterday" or "period", the strings
     * setFilter compares against.
     */
    public static String filterMode;
    ViewGroup datePickerLayout;
    TextView todayTextView;
    TextView yesterdayTextView;
    TextView periodTextView;
    Button applyButton;
    Button clearButton;
    DatePicker from;
    DatePicker until;

    /**
     * These flags mirror filterMode for this instance's labels. At most one is true, since each
     * click handler clears the other two and clearFilter clears all three.
     */
    boolean today;
    boolean yesterday;
    boolean period;

    /**
     * The period range: after Apply, dateFrom is 00:00:00 of its day and dateUntil is 23:59:59 of
     * its day. Both start as the current time if they are still null when init runs.
     */
    public static Date dateFrom;
    public static Date dateUntil;

    OnVisibilityChangeListener onVisibilityChangeListener;


    public DateFilterView(Context context) {
        super(context);
    }

    public DateFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DateFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setVisibility(int visibility) {
        // The listener hears the new visibility before the view applies it.
        if(onVisibilityChangeListener != null){
            onVisibilityChangeListener.onVisibilityChange(visibility);
        }
        super.setVisibility(visibility);
    }

    @Override
    protected void clearFilter() {
        // Returns the panel to its no-filter state: mode and flags off, every label plain, pickers
        // hidden.
        filterMode = null;
        today = false;
        yesterday = false;
        period = false;

        todayTextView.setBackgroundResource(android.R.color.transparent);
        yesterdayTextView.setBackgroundResource(android.R.color.transparent);
        periodTextView.setBackgroundResource(android.R.color.transparent);

        todayTextView.setTextColor(context.getResources().getColor(android.R.color.black));
        yesterdayTextView.setTextColor(context.getResources().getColor(android.R.color.black));
        periodTextView.setTextColor(context.getResources().getColor(android.R.color.black));

        datePickerLayout.setVisibility(GONE);
        filter();
    }

    @Override
    protected void init(Context context) {
        this.context = context;

        // The layout is inflated into this view itself, so root is this view and all child lookups
        // go through it.
        root = (ViewGroup) inflate(this.context, R.layout.date_filter, this);
        todayTextView = root.findViewById(R.id.today);
        yesterdayTextView = root.findViewById(R.id.yesterday);
        periodTextView = root.findViewById(R.id.period);
        datePickerLayout = root.findViewById(R.id.date_pickers_layout);
        from = root.findViewById(R.id.from);
        until = root.findViewById(R.id.until);

        // Neither picker allows a day later than the moment the panel was built.
        from.setMaxDate(Calendar.getInstance().getTimeInMillis());
        until.setMaxDate(Calendar.getInstance().getTimeInMillis());

        todayTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the selected option turns it off and clears filterMode. Tapping it while
                // it is off selects it and deselects the other two.
                today = !today;
                yesterday = false;
                period = false;
                if (today) {
                    todayTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    todayTextView.setBackgroundResource(R.drawable.background_pressed);
                    yesterdayTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    yesterdayTextView.setBackgroundResource(android.R.color.transparent);
                    periodTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    periodTextView.setBackgroundResource(android.R.color.transparent);
                    // The pickers belong to period mode only, so selecting today or yesterday
                    // hides them.
                    datePickerLayout.setVisibility(GONE);
                    filterMode = "today";
                } else {
                    todayTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    todayTextView.setBackgroundResource(android.R.color.transparent);
                    filterMode = null;
                }
                filter();
            }
        });

        yesterdayTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                yesterday = !yesterday;
                today = false;
                period = false;
                if (yesterday) {
                    todayTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    todayTextView.setBackgroundResource(android.R.color.transparent);
                    yesterdayTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    yesterdayTextView.setBackgroundResource(R.drawable.background_pressed);
                    periodTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    periodTextView.setBackgroundResource(android.R.color.transparent);
                    datePickerLayout.setVisibility(GONE);
                    filterMode = "yesterday";
                } else {
                    yesterdayTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    yesterdayTextView.setBackgroundResource(android.R.color.transparent);
                    filterMode = null;
                }
                filter();
            }
        });

        periodTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                period = !period;
                today = false;
                yesterday = false;
                if (period) {
                    todayTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    todayTextView.setBackgroundResource(android.R.color.transparent);
                    yesterdayTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    yesterdayTextView.setBackgroundResource(android.R.color.transparent);
                    periodTextView.setTextColor(context.getResources().getColor(android.R.color.white));
                    periodTextView.setBackgroundResource(R.drawable.background_pressed);
                    // Selecting period only shows the pickers; dateFrom and dateUntil change only
                    // when Apply is pressed.
                    datePickerLayout.setVisibility(VISIBLE);
                    filterMode = "period";
                } else {
                    datePickerLayout.setVisibility(GONE);
                    periodTextView.setTextColor(context.getResources().getColor(android.R.color.black));
                    periodTextView.setBackgroundResource(android.R.color.transparent);
                    filterMode = null;
                }
                filter();
            }
        });

        Calendar calendar = Calendar.getInstance();
        // Values that already exist are kept, so a rebuilt panel does not lose a range picked
        // earlier; only the first build seeds them.
        if (dateFrom == null) {
            dateFrom = calendar.getTime();
        }
        if (dateUntil == null) {
            dateUntil = calendar.getTime();
        }
        // The pickers open on today here; setFilter moves them to the stored range when the mode
        // is period.
        from.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        until.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);

        applyButton = root.findViewById(R.id.btn_apply);
        clearButton = root.findViewById(R.id.btn_clear);

        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                // DatePicker months are zero-based like Calendar's, so they pass through
                // unchanged. The from day starts at midnight and the until day ends at 23:59:59,
                // so both whole days are included: 3 May to 5 May gives 03.05 00:00:00 through
                // 05.05 23:59:59.
                calendar.set(
                        from.getYear(),
                        from.getMonth(),
                        from.getDayOfMonth(),
                        0, 0, 0);
                dateFrom = calendar.getTime();
                calendar.set(
                        until.getYear(),
                        until.getMonth(),
                        until.getDayOfMonth(),
                        23, 59, 59);
                dateUntil = calendar.getTime();
                apply();
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                clear();
            }
        });
    }

    @Override
    protected void filter() {
    }


    @Override
    public void setFilter(Filter filter) {
        // Restores the labels and pickers from the static state, for example after the panel is
        // rebuilt. With no stored mode, nothing changes.
        if (filterMode == null) {
            return;
        }
        Calendar calendarFrom = Calendar.getInstance();
        Calendar calendarTo = Calendar.getInstance();
        if (filterMode.equals("today")) {
            // Each branch repeats the styling of the matching click handler, so the display
            // matches filterMode without toggling it.
            today = true;
            yesterday = false;
            period = false;

            todayTextView.setTextColor(context.getResources().getColor(android.R.color.white));
            todayTextView.setBackgroundResource(R.drawable.background_pressed);
            yesterdayTextView.setTextColor(context.getResources().getColor(android.R.color.black));
            yesterdayTextView.setBackgroundResource(android.R.color.transparent);
            periodTextView.setTextColor(context.getResources().getColor(android.R.color.black));
            periodTextView.setBackgroundResource(android.R.color.transparent);
            datePickerLayout.setVisibility(GONE);
        } else if (filterMode.equals("yesterday")) {
            yesterday = true;
            today = false;
            period = false;
            todayTextView.setTextColor(context.getResources().getColor(android.R.color.black));
            todayTextView.setBackgroundResource(android.R.color.transparent);
            yesterdayTextView.setTextColor(context.getResources().getColor(android.R.color.white));
            yesterdayTextView.setBackgroundResource(R.drawable.background_pressed);
            periodTextView.setTextColor(context.getResources().getColor(android.R.color.black));
            periodTextView.setBackgroundResource(android.R.color.transparent);
            datePickerLayout.setVisibility(GONE);
        } else if (filterMode.equals("period")) {
            period = true;
            today = false;
            yesterday = false;
            todayTextView.setTextColor(context.getResources().getColor(android.R.color.black));
            todayTextView.setBackgroundResource(android.R.color.transparent);
            yesterdayTextView.setTextColor(context.getResources().getColor(android.R.color.black));
            yesterdayTextView.setBackgroundResource(android.R.color.transparent);
            periodTextView.setTextColor(context.getResources().getColor(android.R.color.white));
            periodTextView.setBackgroundResource(R.drawable.background_pressed);
            datePickerLayout.setVisibility(VISIBLE);

            // Only period mode moves the pickers, to the days held in dateFrom and dateUntil; the
            // pickers ignore the time of day.
            calendarFrom.setTime(dateFrom);
            calendarTo.setTime(dateUntil);

            from.init(calendarFrom.get(Calendar.YEAR), calendarFrom.get(Calendar.MONTH), calendarFrom.get(Calendar.DAY_OF_MONTH), null);
            until.init(calendarTo.get(Calendar.YEAR), calendarTo.get(Calendar.MONTH), calendarTo.get(Calendar.DAY_OF_MONTH), null);
        }

    }

    /**
     * Reads the static mode, so every instance reports the same value.
     */
    public String getFilterMode() {
        return filterMode;
    }

    public void setOnVisibilityChangeListener(OnVisibilityChangeListener onVisibilityChangeListener){
        this.onVisibilityChangeListener = onVisibilityChangeListener;
    }

    /**
     * Lets a parent react when the panel is shown or hidden through setVisibility.
     */
    public interface OnVisibilityChangeListener{
        void onVisibilityChange(int visibility);
    }
}
