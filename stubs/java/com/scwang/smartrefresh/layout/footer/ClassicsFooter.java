// Stand-in for SmartRefreshLayout 1.x (not served): footer with a spinner and the load state.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

/**
 * Unlike the library's footer, which also has an arrow that turns with the pull, this one shows
 * only a spinner and text.
 */
public class ClassicsFooter extends InternalClassics implements RefreshFooter {

    public ClassicsFooter(Context context) {
        super(context, "上拉加载更多");
    }

    /** Size of the spinner in dp. */
    public ClassicsFooter setDrawableSize(float size) {
        ViewGroup.LayoutParams params = progress.getLayoutParams();
        params.width = params.height = dp(size);
        progress.setLayoutParams(params);
        return this;
    }

    @Override
    public void onStart(RefreshLayout layout) {
        progress.setVisibility(VISIBLE);
        title.setText("正在加载...");
    }

    @Override
    public void onFinish(RefreshLayout layout, boolean success) {
        progress.setVisibility(GONE);
        title.setText(success ? "加载完成" : "加载失败");
    }
}
