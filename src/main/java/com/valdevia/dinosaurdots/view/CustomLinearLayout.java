/*
 * A LinearLayout that makes its height follow its width by passing the width measure spec for both
 * dimensions.
 */
package com.valdevia.dinosaurdots.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout {
    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs,
                              int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * The parent's heightMeasureSpec is ignored, so with an EXACTLY 600px width spec the layout
     * and its children are measured against a 600px height as well.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Force the height -> width
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
