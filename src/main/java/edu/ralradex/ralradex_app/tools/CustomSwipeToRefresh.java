/*
 * A SwipeRefreshLayout subclass that adds no behaviour and keeps only the constructor used when
 * inflating from XML.
 */
package edu.ralradex.ralradex_app.tools;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class CustomSwipeToRefresh extends SwipeRefreshLayout {

    public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
