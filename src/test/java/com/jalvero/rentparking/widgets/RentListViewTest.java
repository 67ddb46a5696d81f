/*
 * Robolectric tests for the rent list widget and its row adapter. The first test feeds pages to a
 * RentListView and checks how page 0 replaces the rows and later pages merge, reading the row ids
 * and the count the data listener receives. The second test binds RentAdapter rows and reads their
 * label texts. Helpers build beans with only an id set, create and bind a holder for one position,
 * and read a TextView's text.
 */
package com.jalvero.rentparking.widgets;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jalvero.rentparking.R;
import com.jalvero.rentparking.adapter.RentAdapter;
import com.jalvero.rentparking.model.SimpleRentBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class RentListViewTest {

    /** Page 0 replaces the rows, later pages append only ids not shown yet, null changes nothing; made in code. */
    @Test
    public void pagesReplaceOrAppendNewIds() {
        RentListView list = new RentListView(RuntimeEnvironment.getApplication());
        // A one-element array lets the anonymous listener store the last count; -1 means no
        // callback has arrived yet.
        int[] count = {-1};
        list.setGetDataListener(new RentListView.OnGetDataListener() {
            @Override
            public void loadPage(int page, boolean fromCache) {
            }

            @Override
            public void onCountChanged(int c) {
                count[0] = c;
            }
        });
        list.addRents(0, rents(1, 2));
        // Page 1 repeats id 2, so only 3 is appended and the result is 1, 2, 3 rather than 1, 2,
        // 2, 3.
        list.addRents(1, rents(2, 3));
        // A null page must leave both the rows and the reported count unchanged.
        list.addRents(2, null);
        assertEquals(asList(1L, 2L, 3L), ids(list));
        assertEquals(3, count[0]);
        // Page 0 discards all earlier rows, so the count drops from 3 to 1.
        list.addRents(0, rents(4));
        assertEquals(asList(4L), ids(list));
        assertEquals(1, count[0]);
    }

    /** Row labels: area unit (default ㎡) and type, price unit, region path, metres below 1 km, km above, none at 0. */
    @Test
    public void rowsShowAreaTypePriceRegionAndDistanceLabels() {
        List<SimpleRentBean> rents = rents(1, 2, 3);
        // The beans are taken before the null is inserted, so their indices refer to the original
        // three.
        SimpleRentBean near = rents.get(0), far = rents.get(1), unknown = rents.get(2);
        near.area = 12;
        near.price1 = 800;
        near.distance = 850;
        near.region_id = 14L;
        near.location = "福华一路";
        far.type = 1;
        far.areaunit = "平方米";
        far.unit1 = "元/天";
        far.price1 = 30;
        far.distance = 1500;
        // The list becomes near, null, far, unknown; the item count of 3 shows the adapter drops
        // null entries, so position 1 binds far and position 2 binds unknown.
        rents.add(1, null);
        RentAdapter adapter = new RentAdapter(R.layout.item_rent);
        adapter.setRents(rents);
        assertEquals(3, adapter.getItemCount());

        View row = bind(adapter, 0);
        // Near sets no area unit or type, so the row shows the ㎡ default and the label for type 0.
        assertEquals("12.0㎡ | 露天车位", text(row, R.id.tv_item_rent_info));
        assertEquals("800 元/月", text(row, R.id.tv_item_rent_price));
        assertEquals("深圳市福田区 福华一路", text(row, R.id.tv_item_rent_location));
        assertEquals("距离 850m", text(row, R.id.tv_item_rent_distance));
        row = bind(adapter, 1);
        assertEquals("0.0平方米 | 地下车库", text(row, R.id.tv_item_rent_info));
        assertEquals("30 元/天", text(row, R.id.tv_item_rent_price));
        // 1500 m is above 1 km, so it shows as 1.5km, with no space after 距离, unlike the metre
        // form.
        assertEquals("距离1.5km", text(row, R.id.tv_item_rent_distance));
        // Unknown keeps distance 0, so the distance view is hidden instead of showing 0m.
        assertEquals(View.GONE, bind(adapter, 2).findViewById(R.id.tv_item_rent_distance).getVisibility());
    }

    private static View bind(RentAdapter adapter, int position) {
        // A fresh holder per bind keeps one row's text from leaking into the next; the FrameLayout
        // serves only as the parent for inflation.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static List<SimpleRentBean> rents(long... ids) {
        List<SimpleRentBean> rents = new ArrayList<>();
        for (long id : ids) {
            SimpleRentBean rent = new SimpleRentBean();
            rent.id = id;
            rents.add(rent);
        }
        return rents;
    }

    private static List<Long> ids(RentListView list) {
        // The ids come back in displayed order, so the assertions also check ordering.
        return list.getRents().stream().map(r -> r.id).collect(Collectors.toList());
    }
}
