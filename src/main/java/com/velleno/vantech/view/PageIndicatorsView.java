/*
 * Text view that shows a zero-based page index as a one-based "current/total" label and sets its
 * text only when either number changes.
 */
package com.velleno.vantech.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PageIndicatorsView extends TextView {
    public static final String STRING_FORMAT = "%d/%d";

    /**
     * Starting values match page 0 of 1, so a first call of setPageInfo(0, 1) changes nothing and
     * sets no text.
     */
    private int remAll = 1, remCurrent = 0;

    public PageIndicatorsView(Context context) {
        super(context);
    }

    public PageIndicatorsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageIndicatorsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setPageInfo(int currentPage, int pageCount) {
        if (remCurrent != currentPage || remAll != pageCount) {
            remCurrent = currentPage;
            remAll = pageCount;
            // Example: setPageInfo(2, 5) shows "3/5".
            this.setText(String.format(STRING_FORMAT, currentPage + 1, pageCount));
        }
    }
}
