// Stand-in for SmartRefreshLayout 1.x (not served): header with a spinner, the state and the time
// of the last successful refresh.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.internal.InternalClassics;

import java.text.DateFormat;
import java.util.Date;

public class ClassicsHeader extends InternalClassics implements RefreshHeader {
    private DateFormat timeFormat = DateFormat.getDateTimeInstance();
    /**
     * Unlike the library's header, which stores this time and gives it its own line, it is kept
     * only in memory here.
     */
    private Date lastUpdate;

    public ClassicsHeader(Context context) {
        super(context, "下拉可以刷新");
    }

    public ClassicsHeader setTimeFormat(DateFormat format) {
        timeFormat = format;
        return this;
    }

    @Override
    public void onStart(RefreshLayout layout) {
        progress.setVisibility(VISIBLE);
        title.setText(lastUpdate == null ? "正在刷新..." : "正在刷新...\n" + timeFormat.format(lastUpdate));
    }

    @Override
    public void onFinish(RefreshLayout layout, boolean success) {
        progress.setVisibility(GONE);
        if (success) lastUpdate = new Date();
        title.setText(success ? "刷新完成" : "刷新失败");
    }
}
