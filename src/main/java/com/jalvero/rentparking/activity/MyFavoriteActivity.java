/*
 * Shows the user's favorite rentals as a paged list. The list behavior is inherited from
 * BaseRentListActivity, and these overrides only route page loads, clear-all and single deletes to
 * the favorite calls of RentApi. A FavoriteChangedEvent refreshes the list.
 */
package com.jalvero.rentparking.activity;

import android.os.Bundle;

import com.jalvero.rentparking.R;
import com.jalvero.rentparking.helper.RentApi;
import com.jalvero.rentparking.model.FavoriteChangedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyFavoriteActivity extends BaseRentListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the views are looked up, and both fields must be assigned
        // before initView runs.
        setContentView(R.layout.activity_my_favorite);
        rentListView = findViewById(R.id.rlv_my_favorite_list);
        emptyView = findViewById(R.id.iv_my_favorite_hint);
        initView();
    }

    @Override
    protected void loadData(int pn, boolean fromCache) {
        RentApi.queryFavorite(this, pn, 20, fromCache, createListCallback(pn));
    }

    @Override
    protected void clearList() {
        RentApi.clearFavorite(null, clearCallback);
    }

    @Override
    public void onItemDelete(Long rentId, int position) {
        RentApi.deleteFavorite(null, rentId, createDeleteCallback(position));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FavoriteChangedEvent event) {
        rentListView.refresh();
    }
}
