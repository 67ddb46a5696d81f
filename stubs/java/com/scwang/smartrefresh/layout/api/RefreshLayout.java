// Stand-in for SmartRefreshLayout 1.x (not served): what listeners and creators see of the layout.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

public interface RefreshLayout {
    RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener);

    /** Starts refreshing as if pulled down; false when a refresh or load is already running. */
    boolean autoRefresh();

    /** Starts loading more as if pulled up; false when a refresh or load is already running. */
    boolean autoLoadmore();

    RefreshLayout finishRefresh(boolean success);

    RefreshLayout finishLoadmore(boolean success);

    boolean isRefreshing();

    boolean isLoading();
}
