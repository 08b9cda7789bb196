/*
 * Abstract base for filter panels: each constructor hands setup to the subclass's init, which
 * builds the panel, and selections are reported through an OnFilterClickListener set afterwards
 * with setOnFilterClickListener. Subclass buttons call apply to confirm and clear to reset, and
 * clear restores the subclass state through clearFilter before closing.
 */
package com.ixdevik.safaricore_free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ixdevik.safaricore_free.database.filter.Filter;

abstract public class FilterView extends FrameLayout {

    public interface OnFilterClickListener {
        void onFilterClick( Filter filter, String... strings);
        void onApplyFilter();
        void onCloseFilter();
    }

    OnFilterClickListener onFilterClickListener;
    Context context;
    ViewGroup root;

    public FilterView(Context context) {
        super(context);
        init( context);
    }

    public FilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init( context);
    }

    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init( context);
    }

    /**
     * init runs inside the superclass constructor, before any subclass field initializers, so a
     * subclass field given an initializer would overwrite whatever init assigned to it.
     */
    abstract protected void init( Context context);
    abstract protected void filter();

    abstract public void setFilter(Filter filter);
    abstract protected void clearFilter();

    public void setOnFilterClickListener(OnFilterClickListener onFilterClickListener) {
        this.onFilterClickListener = onFilterClickListener;
    }

    void apply() {
        onFilterClickListener.onApplyFilter();
    }

    /**
     * clearFilter runs first, so the listener sees the reset selection before it is told to close.
     */
    void clear() {
        clearFilter();
        onFilterClickListener.onCloseFilter();
    }

}
