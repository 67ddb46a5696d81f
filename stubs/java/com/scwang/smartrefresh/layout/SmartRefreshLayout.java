// Stand-in for SmartRefreshLayout 1.x (not served): a vertical layout around one content view
// with a header shown while refreshing and a footer shown while loading more. Pulling down at the
// top of the content starts a refresh, pulling up at its end a load more; both also start from code.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreater;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreater;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

/**
 * Unlike the library's dragged and animated header and footer, these are only hidden or shown
 * here, and a refresh or load starts only when the finger lifts after a pull past 60 dp.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {
    private static DefaultRefreshHeaderCreater headerCreater;
    private static DefaultRefreshFooterCreater footerCreater;

    private final RefreshHeader header;
    private final RefreshFooter footer;
    private final float pullDistance;
    private View content;
    private OnRefreshLoadmoreListener listener;
    private boolean refreshing, loading;
    private float downY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        header = headerCreater != null ? headerCreater.createRefreshHeader(context, this) : new ClassicsHeader(context);
        footer = footerCreater != null ? footerCreater.createRefreshFooter(context, this) : new ClassicsFooter(context);
        header.getView().setVisibility(GONE);
        footer.getView().setVisibility(GONE);
        pullDistance = 60 * getResources().getDisplayMetrics().density;
    }

    /** Applies to the layouts created after this call. */
    public static void setDefaultRefreshHeaderCreater(DefaultRefreshHeaderCreater creater) {
        headerCreater = creater;
    }

    public static void setDefaultRefreshFooterCreater(DefaultRefreshFooterCreater creater) {
        footerCreater = creater;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Unlike the library, which finds header and footer views among the XML children, this
        // stub always takes the first child as the content.
        content = getChildAt(0);
        if (content != null) content.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(header.getView(), 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(footer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public RefreshLayout setOnRefreshLoadmoreListener(OnRefreshLoadmoreListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (refreshing || loading) return false;
        refreshing = true;
        header.getView().setVisibility(VISIBLE);
        header.onStart(this);
        if (listener != null) listener.onRefresh(this);
        return true;
    }

    @Override
    public boolean autoLoadmore() {
        if (refreshing || loading) return false;
        loading = true;
        footer.getView().setVisibility(VISIBLE);
        footer.onStart(this);
        if (listener != null) listener.onLoadmore(this);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        if (refreshing) {
            refreshing = false;
            header.onFinish(this, success);
            // Unlike the library, which finishes after a delay, the header is hidden at once here.
            header.getView().setVisibility(GONE);
        }
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore(boolean success) {
        if (loading) {
            loading = false;
            footer.onFinish(this, success);
            footer.getView().setVisibility(GONE);
        }
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) downY = event.getY();
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && pull(event.getY() - downY) != 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            int pull = pull(event.getY() - downY);
            if (pull > 0) autoRefresh();
            else if (pull < 0) autoLoadmore();
        }
        return true;
    }

    /** 1 for a long enough pull down with the content at its top, -1 for a pull up with it at its end. */
    private int pull(float dy) {
        if (dy > pullDistance && (content == null || !content.canScrollVertically(-1))) return 1;
        if (dy < -pullDistance && (content == null || !content.canScrollVertically(1))) return -1;
        return 0;
    }
}
