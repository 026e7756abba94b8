// Stand-in for AVLoadingIndicatorView (not served by a registry here): a plain square that shows
// while loading and hides when done, instead of the animated indicator.
package com.wang.avi;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {
    private static final int SIZE_DP = 48;

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.GRAY);
        setMinimumWidth((int) (SIZE_DP * getResources().getDisplayMetrics().density));
        setMinimumHeight((int) (SIZE_DP * getResources().getDisplayMetrics().density));
    }

    /**
     * Shows at once, whereas the library fades the view in.
     */
    public void smoothToShow() {
        setVisibility(VISIBLE);
    }

    public void smoothToHide() {
        setVisibility(GONE);
    }
}
