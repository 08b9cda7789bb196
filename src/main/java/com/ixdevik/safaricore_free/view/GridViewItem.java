/*
 * Image cell for a grid that keeps itself square: onMeasure passes the width constraint as the
 * height constraint too, so both dimensions are measured against the same bounds.
 */
package com.ixdevik.safaricore_free.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GridViewItem extends ImageView {
    public GridViewItem(Context context) {
        super(context);
    }

    public GridViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GridViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Use the width for both dimensions to keep the item square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
