/*
 * Shows a list of menu entries, each an icon and a label inflated from item_menu. The list is
 * passed to the constructor and read by position during binding. The super call in binding also
 * attaches the base adapter's row click listener when one is set.
 */
package com.jalvero.rentparking.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvero.rentparking.R;
import com.jalvero.rentparking.app.BaseRecyclerViewAdapter;
import com.jalvero.rentparking.model.MenuItemBean;

import java.util.List;

public class MenuAdapter extends BaseRecyclerViewAdapter {

    /**
     * Held by reference, so edits by the caller appear only after the RecyclerView is notified.
     */
    List<MenuItemBean> items;

    public MenuAdapter(List<MenuItemBean> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_menu, viewGroup, false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Needed so the base class can wire the item click listener; without it rows ignore taps.
        super.onBindViewHolder(holder, position);
        MenuItemBean item = items.get(position);
        MenuViewHolder viewHolder = (MenuViewHolder) holder;
        // iconId is used as a drawable resource id, so it must name an existing drawable.
        viewHolder.icon.setImageResource(item.iconId);
        viewHolder.text.setText(item.text);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Looks up the icon and label once per inflated row so each bind only assigns values.
     */
    class MenuViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;

        public MenuViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_menu_icon);
            text = itemView.findViewById(R.id.tv_menu_text);
        }
    }

}
