/*
 * Shows the history list of rentals on the shared paged list screen, routing page loads, clear-all
 * and single deletes to the history calls of RentApi.
 */
package com.jalvero.rentparking.activity;

import android.os.Bundle;

import com.jalvero.rentparking.R;
import com.jalvero.rentparking.helper.RentApi;

public class MyHistoryActivity extends BaseRentListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_history);
        rentListView = findViewById(R.id.rlv_my_history_list);
        emptyView = findViewById(R.id.iv_my_history_hint);
        initView();
    }

    @Override
    protected void loadData(int pn, boolean fromCache) {
        // Each page request passes the page number, 20 and the cache flag, with a list callback
        // built for that same page number.
        RentApi.queryHistory(this, pn, 20, fromCache, createListCallback(pn));
    }

    @Override
    protected void clearList() {
        RentApi.clearHistory(null, clearCallback);
    }

    @Override
    public void onItemDelete(Long rentId, int position) {
        RentApi.deleteHistory(null, rentId, createDeleteCallback(position));
    }
}
