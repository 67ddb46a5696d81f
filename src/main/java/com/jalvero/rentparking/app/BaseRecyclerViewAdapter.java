/*
 * Abstract RecyclerView adapter that adds a row click listener. Subclasses must call
 * super.onBindViewHolder so each bound row's itemView reports its view and position to the
 * listener.
 */
package com.jalvero.rentparking.app;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jalvero.rentparking.listener.ItemClickListener;

public abstract class BaseRecyclerViewAdapter extends RecyclerView.Adapter{

    ItemClickListener itemClickListener;

    @Override
    @CallSuper
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // With no listener set, item views keep any click listener attached by an earlier bind;
        // the position is captured at bind time.
        if(itemClickListener != null) {
            final View itemView = holder.itemView;
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onViewClick(itemView, position);
                }
            });
        }
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

}
