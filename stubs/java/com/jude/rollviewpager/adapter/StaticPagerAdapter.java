// Stand-in for RollViewPager's StaticPagerAdapter: pages made by getView; a tap on a page in a RollPagerView goes to its OnItemClickListener.
package com.jude.rollviewpager.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.OnItemClickListener;
import com.jude.rollviewpager.RollPagerView;

public abstract class StaticPagerAdapter extends PagerAdapter {

    public abstract View getView(ViewGroup container, int position);

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        View page = getView(container, position);
        if (container instanceof RollPagerView) {
            page.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OnItemClickListener listener = ((RollPagerView) container).getOnItemClickListener();
                    if (listener != null) listener.onItemClick(position);
                }
            });
        }
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /** Pages are rebuilt on notifyDataSetChanged, since their content may have changed. */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
