/*
 * Binds parking-space rental listings to rows built from a caller-chosen layout, with default text
 * when fields are empty. Tapping a row's top area opens RentDetailActivity with the listing's
 * string form as an extra. Optional edit and delete buttons report the listing id and position to
 * an ItemBottomClickListener. Rows that contain a SwipeLayout share one listener that keeps at
 * most one row swiped open. Listeners are attached at bind time, so setOnItemBottomClickListener
 * must run before rows are bound to take effect on them.
 */
package com.jalvero.rentparking.adapter;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.SimpleSwipeListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.listener.ItemBottomClickListener;
import com.jalvero.rentparking.activity.RentDetailActivity;
import com.jalvero.rentparking.app.BaseRecyclerViewAdapter;
import com.jalvero.rentparking.helper.ImageLoader;
import com.jalvero.rentparking.model.SimpleRentBean;

import java.util.List;

public class RentAdapter extends BaseRecyclerViewAdapter {

    /**
     * The layout inflated for every row; views it lacks, such as the swipe layout or edit and
     * delete buttons, come back null and are skipped when binding.
     */
    int layoutId;
    List<SimpleRentBean> rents;
    /**
     * The row whose swipe most recently started opening, shared by all rows through the single
     * listener.
     */
    SwipeLayout openedSwipeLayout;
    ItemBottomClickListener bottomClickListener;
    // Keeps only one swipe layout open: closes the previous one when another opens
    SimpleSwipeListener swipeListener = new SimpleSwipeListener() {
        @Override
        public void onStartOpen(SwipeLayout layout) {
            // Example: row A is open and the user starts swiping row B, so A is closed and B
            // becomes the tracked row; reopening the tracked row closes nothing.
            if (openedSwipeLayout != null && openedSwipeLayout != layout) {
                openedSwipeLayout.close();
            }
            openedSwipeLayout = layout;
        }
    };

    public RentAdapter(int id) {
        layoutId = id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);
        return new RentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindViewHolder(holder, position);
        RentViewHolder viewHolder = (RentViewHolder) holder;
        final SimpleRentBean rent = rents.get(position);
        ImageLoader.loadImage(viewHolder.image, rent.getImg(),
                R.dimen.d_item_rent_img_width, R.dimen.d_item_rent_img_height);
        viewHolder.title.setText(rent.title);
        String areaUnit = rent.areaunit;
        if(TextUtils.isEmpty(areaUnit)) {
            // Falls back to square metres, so area 12 with no unit shows as "12㎡"; type 0 picks
            // the first label and any other value the second.
            areaUnit = "㎡";
        }
        viewHolder.info.setText(rent.area + areaUnit + " | " + (rent.type == 0 ? "露天车位" : "地下车库"));

        String priceUnit = rent.unit1;
        if(TextUtils.isEmpty(priceUnit)) {
            priceUnit = "元/月";
        }
        viewHolder.price.setText(rent.price1 + " " + priceUnit);

        // The region name is prefixed only when a region exists; otherwise only the location text
        // is shown.
        String location = "";
        if (rent.getRegion() != null)
            location += rent.getRegion().getNameStr(2) + " ";
        location += rent.location;
        viewHolder.location.setText(location);

        int distance = rent.distance;
        // Distance is in metres; zero or negative hides the view. Example: 850 gives "距离 850m",
        // while 1500 becomes 1500 / 1000f = 1.5, formatted as "距离1.5km".
        if (distance > 0) {
            String distanceStr;
            if (distance < 1000) {
                distanceStr = "距离 " + distance + "m";
            } else {
                distanceStr = String.format("距离%.1fkm", distance / 1000f);
            }

            viewHolder.distance.setText(distanceStr);
            viewHolder.distance.setVisibility(View.VISIBLE);
        } else {
            viewHolder.distance.setVisibility(View.GONE);
        }
        // An empty day field is shown as every day, and an empty time field below as the full day.
        if (TextUtils.isEmpty(rent.tentweek)) {
            viewHolder.date.setText("每天");
        } else {
            viewHolder.date.setText(rent.tentweek);
        }
        if (TextUtils.isEmpty(rent.renttime)) {
            viewHolder.time.setText("0:00~24:00");
        }else {
            viewHolder.time.setText(rent.renttime);
        }
        // Recreated on every bind so the click uses the listing at this position, not one left
        // over from a recycled row.
        viewHolder.itemTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), RentDetailActivity.class);
                intent.putExtra("rent_detail_key", rent.toString());
                view.getContext().startActivity(intent);
            }
        });
        if (bottomClickListener != null) {
            if (viewHolder.editButton != null) {
                viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reads the id from the current list at the position captured when the row
                        // was bound.
                        bottomClickListener.onItemClick(rents.get(position).id, position);
                    }
                });
            }
            if (viewHolder.deleteButton != null) {
                viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomClickListener.onItemDelete(rents.get(position).id, position);
                    }
                });
            }
        }
        if (viewHolder.swipeLayout != null) {
            // Removing before adding keeps a recycled row from collecting duplicate registrations
            // of the shared listener on each bind.
            viewHolder.swipeLayout.removeSwipeListener(swipeListener);
            viewHolder.swipeLayout.addSwipeListener(swipeListener);
        }
    }

    @Override
    public int getItemCount() {
        return rents == null ? 0 : rents.size();
    }

    /**
     * Strips null entries from the given list in place, walking backwards so each removal does not
     * shift indices still to be visited. The list must support remove. The caller must still
     * notify the adapter of the change.
     */
    public void setRents(List<SimpleRentBean> rents) {
        if (rents != null) {
            for (int i = rents.size() - 1; i >= 0; i--) {
                SimpleRentBean bean = rents.get(i);
                if (bean == null) rents.remove(i);
            }
        }
        this.rents = rents;
    }

    public void setOnItemBottomClickListener(ItemBottomClickListener listener) {
        bottomClickListener = listener;
    }

    /**
     * Caches each row's child views once; the swipe layout and the buttons stay null for layouts
     * without them.
     */
    class RentViewHolder extends RecyclerView.ViewHolder {

        SwipeLayout swipeLayout;
        SimpleDraweeView image;
        TextView title;
        TextView info;
        TextView price;
        TextView location;
        TextView distance;
        TextView date;
        TextView time;
        View itemTop;
        View editButton;
        View deleteButton;

        public RentViewHolder(View itemView) {
            super(itemView);
            swipeLayout = itemView.findViewById(R.id.sl_bottom);
            image = itemView.findViewById(R.id.sdv_item_rent_img);
            title = itemView.findViewById(R.id.tv_item_rent_title);
            info = itemView.findViewById(R.id.tv_item_rent_info);
            price = itemView.findViewById(R.id.tv_item_rent_price);
            location = itemView.findViewById(R.id.tv_item_rent_location);
            distance = itemView.findViewById(R.id.tv_item_rent_distance);
            date = itemView.findViewById(R.id.tv_item_rent_date);
            time = itemView.findViewById(R.id.tv_item_rent_time);
            itemTop = itemView.findViewById(R.id.ll_item_rent_top);
            editButton = itemView.findViewById(R.id.tv_item_rent_edit);
            deleteButton = itemView.findViewById(R.id.tv_item_rent_delete);
        }
    }

}
