// Stand-in for RollViewPager's RollPagerView: a swipeable pager of a StaticPagerAdapter's pages (no auto-roll); tapping a page reports its position.
package com.jude.rollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class RollPagerView extends ViewPager {

    private OnItemClickListener onItemClickListener;

    public RollPagerView(Context context) {
        super(context);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }
}
