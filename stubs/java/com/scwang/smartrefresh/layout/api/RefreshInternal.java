// Stand-in for SmartRefreshLayout 1.x (not served): the part shared by headers and footers.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {
    View getView();

    /** The refresh or load this view stands for has started. */
    void onStart(RefreshLayout layout);

    void onFinish(RefreshLayout layout, boolean success);
}
