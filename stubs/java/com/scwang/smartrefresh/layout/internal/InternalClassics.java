// Stand-in for SmartRefreshLayout 1.x (not served): a row with a spinner and a state text, the
// base of ClassicsHeader and ClassicsFooter.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public abstract class InternalClassics extends LinearLayout {
    protected final ProgressBar progress;
    protected final TextView title;

    protected InternalClassics(Context context, String text) {
        super(context);
        setGravity(Gravity.CENTER);
        int size = dp(20);
        int padding = dp(12);
        setPadding(0, padding, 0, padding);
        progress = new ProgressBar(context);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(size, size));
        title = new TextView(context);
        title.setText(text);
        title.setGravity(Gravity.CENTER);
        title.setPadding(padding, 0, 0, 0);
        addView(title);
    }

    protected int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    public View getView() {
        return this;
    }
}
