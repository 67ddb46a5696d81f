/*
 * Pull-to-refresh list of rent summaries that owns the merged result list but leaves loading to
 * others. It asks an OnGetDataListener for pages on attach (from cache), on refresh and on
 * load-more. The caller pushes results back through addRents. addRents merges them by id, can drop
 * rents outside a radius of the user's position, sorts by distance and hands the list to
 * RentAdapter. The data listener must be set before attach or any refresh, since those calls use
 * it without a null check.
 */
package com.jalvero.rentparking.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.adapter.RentAdapter;
import com.jalvero.rentparking.listener.ItemBottomClickListener;
import com.jalvero.rentparking.model.SimpleRentBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RentListView extends LinearLayout{

    /**
     * While either of radius and myCoordinate is null, addRents does no distance filtering or
     * sorting.
     */
    Integer radius;
    LatLng myCoordinate;
    List<SimpleRentBean> rents = new ArrayList<>();
    /**
     * The last page index passed to addRents; load-more asks for page + 1.
     */
    int page = 0;
    RentAdapter adapter;
    SmartRefreshLayout refreshLayout;
    Handler handler;
    OnGetDataListener listener;
    ItemBottomClickListener bottomClickListener;

    public RentListView(Context context) {
        super(context);
        initView(context, null);
    }

    public RentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public RentListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public RentListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_rent_list_view, this);
        refreshLayout = findViewById(R.id.srl_rent_list_view_refresh);
        RecyclerView recyclerview = findViewById(R.id.rv_rent_list_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayout.VERTICAL, false);
        recyclerview.setLayoutManager(layoutManager);

        refreshLayout.setOnRefreshLoadmoreListener(new OnRefreshLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                // Load-more and pull-down refresh both request fresh data, not the cache.
                listener.loadPage(page + 1, false);
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                listener.loadPage(0, false);
            }
        });

        // rlType picks the row layout: 1 uses item_rent_delete, 2 or more uses
        // item_rent_edit_delete, and anything else uses item_rent.
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.rentList, 0, 0);
            int type = array.getInt(R.styleable.rentList_rlType, 0);
            array.recycle();

            if (type >= 2) {
                adapter = new RentAdapter(R.layout.item_rent_edit_delete);
            } else if (type == 1) {
                adapter = new RentAdapter(R.layout.item_rent_delete);
            }
        }

        // No attributes, or an rlType of 0 or less, gets the plain row layout.
        if (adapter == null) {
            adapter = new RentAdapter(R.layout.item_rent);
        }

        // bottomClickListener is always null at this point in construction;
        // setOnItemBottomClickListener passes the real one to the adapter later.
        adapter.setOnItemBottomClickListener(bottomClickListener);
        recyclerview.setAdapter(adapter);
    }

    /**
     * Every attach loads page 0 from the cache first, so the data listener has to be set before the
     * view is attached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        listener.loadPage(0, true);
    }

    public void refresh() {
        listener.loadPage(0, false);
    }

    /**
     * Merges one page of results. Page 0 replaces the list, and later pages append only rents not
     * already present by id. For example, a list [1,2] plus page 1 bringing [2,3] gives [1,2,3]. A
     * null page is ignored and leaves page unchanged.
     */
    public void addRents(int page, List<SimpleRentBean> newRents) {
        if (newRents == null) return;

        // Recorded before merging, so the next load-more asks for page + 1.
        this.page = page;

        if (page == 0) {
            rents.clear();
        }
        if (rents.isEmpty()) {
            rents.addAll(newRents);
        } else {
            for (SimpleRentBean rent : newRents) {
                if (!rents.contains(rent)) {
                    rents.add(rent);
                }
            }
        }

        //根据距离进行筛选
        rents = filterByDistance(rents, myCoordinate, radius);

        // filterByDistance trims and sorts this same list in place, so the adapter gets the view's
        // own list object.
        adapter.setRents(rents);
        adapter.notifyDataSetChanged();
        listener.onCountChanged(adapter.getItemCount());
    }

    /**
     * Removes rents farther than radius from myCoordinate and sorts the rest by ascending
     * distance, changing and returning the passed list itself. It loops over a copy because
     * removing from the list being iterated would throw ConcurrentModificationException. The check
     * is on the coordinate string, but the distance comes from latitude and longitude. Rents with
     * an empty coordinate keep their old distance (0 if never set), so they stay and sort first.
     */
    private static List<SimpleRentBean> filterByDistance(final List<SimpleRentBean> rents,
                                                         LatLng myCoordinate, Integer radius) {

        if (rents == null) return null;

        if (myCoordinate == null || radius == null) return rents;

        //去除不在圆内的
        List<SimpleRentBean> tempRents = new ArrayList<>();
        tempRents.addAll(rents);
        for (SimpleRentBean simpleRentBean : tempRents) {
            if (!TextUtils.isEmpty(simpleRentBean.coordinate)) {
                try {
                    //计算与当前位置的距离
                    simpleRentBean.distance = (int) DistanceUtil.getDistance(myCoordinate,
                            new LatLng(simpleRentBean.latitude, simpleRentBean.longitude));
                    // With radius 1000, a computed distance of 1200 drops the rent, while exactly
                    // 1000 keeps it.
                    if (simpleRentBean.distance > radius) {
                        rents.remove(simpleRentBean);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Collections.sort is stable, so rents at equal distance keep their merge order.
        Collections.sort(rents, new Comparator<SimpleRentBean>() {
            @Override
            public int compare(SimpleRentBean o1, SimpleRentBean o2) {
                if (o1.distance == o2.distance) {
                    return 0;
                } else if (o1.distance > o2.distance) {
                    return 1;
                } else {
                    return -1;
                }
            }
        });

        return rents;
    }

    public void setMyCoordinate(LatLng latLng) {
        myCoordinate = latLng;
    }

    public void setRadius(Integer radius) {
        this.radius = radius;
    }

    /**
     * Empties the list and the adapter and reports a count of 0; page is left as it was, so a
     * following load-more still asks for page + 1.
     */
    public void clear() {
        rents.clear();
        adapter.setRents(null);
        adapter.notifyDataSetChanged();
        listener.onCountChanged(0);
    }

    public void setGetDataListener(OnGetDataListener listener) {
        this.listener = listener;
    }

    /**
     * Drops every pending handler callback, then passes the same outcome to both finish calls.
     */
    public void finishRefreshing(boolean success) {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        refreshLayout.finishRefresh(success);
        refreshLayout.finishLoadmore(success);
    }

    public interface OnGetDataListener {
        void loadPage(int page, boolean fromCache);
        void onCountChanged(int count);
    }

    public void setOnItemBottomClickListener(final ItemBottomClickListener l) {
        // The wrapper is kept in the field as well as handed to the adapter, and each callback
        // just forwards to l.
        bottomClickListener = new ItemBottomClickListener() {
            @Override
            public void onItemClick(Long id, int pos) {
                l.onItemClick(id, pos);
            }

            @Override
            public void onItemDelete(Long id, int pos) {
                l.onItemDelete(id, pos);
            }
        };

        if (adapter != null) {
            adapter.setOnItemBottomClickListener(bottomClickListener);
        }
    }

    /**
     * pos indexes the current distance-sorted list, which is the order the adapter shows.
     */
    public void removeRent(int pos) {
        rents.remove(pos);
        adapter.setRents(rents);
        adapter.notifyDataSetChanged();

        if (listener != null) {
            listener.onCountChanged(adapter.getItemCount());
        }
    }

    /**
     * Returns the view's own list object, not a copy.
     */
    public List<SimpleRentBean> getRents() {
        return rents;
    }
}
