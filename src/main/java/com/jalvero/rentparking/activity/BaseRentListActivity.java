/*
 * Abstract base for activities that list rentals in a RentListView, with paging, an empty-state
 * view, a clear-all button and per-item delete. Subclasses assign rentListView and emptyView, then
 * call initView once. They implement loadData to send a request that uses
 * createListCallback(page), and clearList to empty the list. Loading a page shows the navigation
 * bar spinner, which is hidden when cached data arrives or the request finishes. A
 * PublishedChangedEvent posted on EventBus refreshes the list until onDestroy unregisters.
 */
package com.jalvero.rentparking.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Toast;

import com.jalvero.rentparking.R;
import com.jalvero.rentparking.listener.ItemBottomClickListener;
import com.jalvero.rentparking.helper.ResultCallback;
import com.jalvero.rentparking.model.BaseResult;
import com.jalvero.rentparking.model.PublishedChangedEvent;
import com.jalvero.rentparking.model.RentsResult;
import com.jalvero.rentparking.model.SimpleRentBean;
import com.jalvero.rentparking.widgets.NavigationBar;
import com.jalvero.rentparking.widgets.RentListView;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseRentListActivity extends BaseActivity implements ItemBottomClickListener {
    protected RentListView rentListView;
    protected View emptyView;
    NavigationBar navigationBar;

    protected void initView() {
        // EventBus throws if the same object registers twice, so initView must run only once.
        EventBus.getDefault().register(this);
        navigationBar = findViewById(R.id.nb_base_rent_list);
        rentListView.setGetDataListener(new RentListView.OnGetDataListener() {
            @Override
            public void loadPage(int page, boolean fromCache) {
                navigationBar.showLoading();
                BaseRentListActivity.this.loadData(page, fromCache);
            }

            @Override
            public void onCountChanged(int count) {
                updateEmptyView(count);
            }
        });
        // Row events go through this activity's own overridable methods, so subclasses only
        // override onItemClick and onItemDelete.
        rentListView.setOnItemBottomClickListener(new ItemBottomClickListener() {
            @Override
            public void onItemClick(Long id, int position) {
                BaseRentListActivity.this.onItemClick(id, position);
            }

            @Override
            public void onItemDelete(Long id, int position) {
                BaseRentListActivity.this.onItemDelete(id, position);
            }
        });
        // If the activity is finishing, the list listeners are set but the clear button is left
        // unbound.
        if (isFinishing())
            return;
        // The navigation bar icon asks for confirmation first; only the positive button calls
        // clearList, and cancelling just dismisses the dialog.
        findViewById(R.id.iv_navigation_bar_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFinishing())
                    return;
                new AlertDialog.Builder(BaseRentListActivity.this)
                        .setMessage("确定清空列表？")
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                clearList();
                            }
                        })
                        .create().show();
            }
        });
    }

    protected abstract void loadData(int page, boolean fromCache);

    /**
     * A count of 0 shows the empty view; any other count hides it.
     */
    protected void updateEmptyView(int count) {
        if (count == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * The captured page is used for network results only; cached results always go in as page 0.
     */
    protected ResultCallback createListCallback(final int page) {
        return new ResultCallback<RentsResult>(RentsResult.class) {
            @Override
            public void onCacheSuccess(Response<RentsResult> response) {
                super.onCacheSuccess(response);
                navigationBar.hideLoading();
                rentListView.addRents(0, response.body().rents);
            }

            @Override
            public void onResult(RentsResult result) {
                // A failed result ends the refresh as unsuccessful and leaves the rows unchanged.
                if (!result.isSuccess()) {
                    rentListView.finishRefreshing(false);
                    return;
                }
                rentListView.finishRefreshing(true);
                rentListView.addRents(page, result.rents);
            }

            @Override
            public void onError(Response<RentsResult> response) {
                super.onError(response);
                rentListView.finishRefreshing(false);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Runs after success or error, so the spinner started in loadPage is always
                // hidden.
                navigationBar.hideLoading();
            }
        };
    }

    protected abstract void clearList();

    @Override
    public void onItemClick(Long id, int position) {
    }

    @Override
    public void onItemDelete(Long id, int position) {
    }

    /**
     * The row at position is taken when the callback is created and looked up again when the
     * success arrives, since rows removed meanwhile move it.
     */
    protected ResultCallback createDeleteCallback(final int position) {
        final SimpleRentBean rent = rentListView.getRents().get(position);
        return new ResultCallback<BaseResult>(BaseResult.class) {
            @Override
            public void onResult(BaseResult result) {
                if (!result.isSuccess()) {
                    return;
                }
                Toast.makeText(BaseRentListActivity.this, "删除成功", Toast.LENGTH_LONG).show();
                // indexOf finds the row by equals. For example, if row 3 was targeted and row 1
                // was removed in the meantime, the row is found at 2 and removeRent(2) runs; if
                // the row is already gone, index is -1 and nothing is removed.
                int index = rentListView.getRents().indexOf(rent);
                if (index >= 0) rentListView.removeRent(index);
            }
        };
    }

    /**
     * One shared callback for all clear requests: a successful result empties the whole list, and
     * a failed one leaves it as it is.
     */
    ResultCallback clearCallback = new ResultCallback<BaseResult>(BaseResult.class) {
        @Override
        public void onResult(BaseResult result) {
            if (!result.isSuccess()) {
                return;
            }
            rentListView.clear();
        }
    };

    /**
     * MAIN mode runs the refresh on the UI thread, whatever thread posted the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PublishedChangedEvent event) {
        rentListView.refresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Balances the register call in initView.
        EventBus.getDefault().unregister(this);
    }
}
