/*
 * Limits a ScrollView's height to maxHeight pixels by changing the height spec before ScrollView
 * measures. A value of 0 or less turns the limit off.
 */
package com.peldevio.sahahizmetleri.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView whose measured height never exceeds maxHeight (pixels). A maxHeight of 0 or less
 * means no limit.
 */
public class ScrollViewWithMaxHeight extends ScrollView {

    private int maxHeight = 0;

    public ScrollViewWithMaxHeight(Context context) {
        super(context);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewWithMaxHeight(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        // requestLayout makes a new limit take effect without waiting for another layout change.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            // Example with maxHeight 300: EXACTLY 500 and UNSPECIFIED both become AT_MOST 300,
            // while EXACTLY 200 is left as it is.
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    || MeasureSpec.getSize(heightMeasureSpec) > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
