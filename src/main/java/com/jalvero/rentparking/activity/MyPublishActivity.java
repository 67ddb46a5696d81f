/*
 * Lists the rentals the user has published and lets each be edited or removed. Tapping an item
 * opens PublishActivity with the rent id in the "rent_id_key" extra, while the button on the empty
 * hint opens it with no extra. A delete first asks for confirmation and then calls
 * RentApi.deletePublished. The reply goes to the inherited delete callback for that position, and
 * a successful delete also posts a PublishedChangedEvent on the default EventBus.
 */
package com.jalvero.rentparking.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jalvero.rentparking.R;
import com.jalvero.rentparking.helper.ResultCallback;
import com.jalvero.rentparking.helper.RentApi;
import com.jalvero.rentparking.model.BaseResult;
import com.jalvero.rentparking.model.PublishedChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class MyPublishActivity extends BaseRentListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_publish);
        rentListView = findViewById(R.id.rlv_my_publish_list);
        emptyView = findViewById(R.id.iv_my_publish_hint);
        findViewById(R.id.iv_my_publish_hint_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MyPublishActivity.this, PublishActivity.class));
            }
        });

        initView();
    }

    @Override
    protected void updateEmptyView(int lastListSize) {
        super.updateEmptyView(lastListSize);
        if (lastListSize==0) {
            rentListView.setVisibility(View.GONE);
        }else{
            rentListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void loadData(int pn, boolean fromCache) {
        RentApi.queryPublished(this, pn, 20, fromCache, createListCallback(pn));
    }

    @Override
    protected void clearList(){
    }

    @Override
    public void onItemClick(Long rentId, int position) {
        // A failure to start the editor is printed instead of crashing the screen.
        try {
            Intent intent = new Intent(this, PublishActivity.class);
            intent.putExtra("rent_id_key", rentId);
            startActivity(intent);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemDelete(final Long rentId, final int position) {
        // Showing a dialog from a finishing activity can fail with a bad window token, so the
        // request is dropped.
        if (isFinishing()) return;
        // This is created before the dialog, so the callback keeps this item's position while the
        // user decides.
        final ResultCallback deleteCallback = createDeleteCallback(position);
        new AlertDialog.Builder(this).setMessage("确认删除已发布信息？")
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RentApi.deletePublished(MyPublishActivity.this, rentId, new ResultCallback<BaseResult>(
                    BaseResult.class) {
                        @Override
                        public void onResult(BaseResult data) {
                            deleteCallback.onResult(data);
                            // The event is posted only after the list callback has handled the
                            // result, and only when the delete succeeded.
                            if (data.isSuccess()) {
                                EventBus.getDefault().post(new PublishedChangedEvent());
                            }
                        }
                    });
                }
            }).create().show();
    }

}
