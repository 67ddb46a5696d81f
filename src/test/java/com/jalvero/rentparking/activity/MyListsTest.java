/*
 * Checks the favourites, history and published-list screens against the test server, which is
 * restarted and logged in as a fixed user before every test. Each screen's RentListView is polled
 * with await until it shows the expected ids. The same list is then fetched straight from the
 * server with call, which confirms that the screen's deletions reached the server. Row buttons are
 * reached through the RecyclerView's view holders, and clear and delete actions go through an
 * AlertDialog accepted by confirm.
 */
package com.jalvero.rentparking.activity;

import static com.jalvero.rentparking.TestServer.await;
import static com.jalvero.rentparking.TestServer.call;
import static com.jalvero.rentparking.TestServer.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.jalvero.rentparking.R;
import com.jalvero.rentparking.ServerTestBase;
import com.jalvero.rentparking.TestServer;
import com.jalvero.rentparking.model.FavoriteChangedEvent;
import com.jalvero.rentparking.model.SimpleRentBean;
import com.jalvero.rentparking.model.UserInfoBean;
import com.jalvero.rentparking.widgets.RentListView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Favourites, history and my published: the list screens against the server's lists. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest extends ServerTestBase {
    /**
     * Set by login in server() and replaced by the empty-published test; body reads its id and
     * section.
     */
    UserInfoBean user;

    @Before
    public void server() throws Exception {
        // The server is restarted before every test, so each one starts from the seeded lists even
        // though earlier tests deleted or cleared them.
        TestServer.restart();
        user = login("qq-openid-001");
    }

    static List<Long> ids(RentListView list) {
        List<Long> ids = new ArrayList<>();
        for (SimpleRentBean rent : list.getRents()) ids.add(rent.id);
        return ids;
    }

    String body(long rentId) {
        // Hand-built JSON: userId and section come from the logged-in user, id is the rent, and
        // pageSize 50 is sent with every call.
        return "{\"userId\":" + user.id + ",\"section\":\"" + user.section + "\",\"id\":" + rentId + ",\"pageSize\":50}";
    }

    List<Long> serverIds(String path) throws Exception {
        List<Long> ids = new ArrayList<>();
        // List calls send rent id 0. The ids are kept in server order so they can be compared with
        // the screen's order.
        for (Object rent : call(path, body(0)).getJSONArray("rents")) ids.add(((JSONObject) rent).getLong("id"));
        return ids;
    }

    /** Clicks a button of the list's row at pos, as laid out by the RecyclerView. */
    static void clickRow(RentListView list, int pos, int buttonId) {
        RecyclerView rv = list.findViewById(R.id.rv_rent_list_view);
        // A view holder exists only once the RecyclerView has laid out that row, so this polls
        // until row pos is bound.
        await(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        rv.findViewHolderForAdapterPosition(pos).itemView.findViewById(buttonId).performClick();
    }

    static void confirm(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is checked before confirming, so the test fails if a different dialog is the
        // latest one.
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The server's favourites, a row deleted, a refresh on FavoriteChangedEvent, then cleared. */
    @Test
    public void favouritesDeleteRefreshAndClear() throws Exception {
        MyFavoriteActivity a = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
        RentListView list = a.findViewById(R.id.rlv_my_favorite_list);
        await(() -> list.getRents().size() == 2);
        // The screen shows exactly the server's favourites, in the server's order.
        assertEquals(serverIds("favorite/list"), ids(list));
        long first = ids(list).get(0), second = ids(list).get(1);

        // Deleting row 0 removes the first favourite from the screen, with a toast, and from the
        // server.
        clickRow(list, 0, R.id.tv_item_rent_delete);
        await(() -> ids(list).equals(Arrays.asList(second)));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(second), serverIds("favorite/list"));

        // Re-adds the deleted favourite directly on the server. The screen does not see it until
        // FavoriteChangedEvent is posted, and then it reloads to two rows.
        call("favorite/add", body(first));
        EventBus.getDefault().post(new FavoriteChangedEvent());
        await(() -> list.getRents().size() == 2);

        // The navigation bar icon clears the whole list once confirmed; the empty hint then shows
        // and the server list is empty.
        a.findViewById(R.id.iv_navigation_bar_icon).performClick();
        confirm("确定清空列表？");
        await(() -> list.getRents().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_my_favorite_hint).getVisibility());
        assertEquals(0, serverIds("favorite/list").size());
    }

    /** The history the detail calls recorded, a row deleted, then cleared. */
    @Test
    public void historyDeleteAndClear() throws Exception {
        // Fetching rent 1's detail through the API records it in history, so the list shows 1
        // ahead of 4.
        call("rent/detail", body(1));
        MyHistoryActivity a = Robolectric.buildActivity(MyHistoryActivity.class).setup().get();
        RentListView list = a.findViewById(R.id.rlv_my_history_list);
        await(() -> ids(list).equals(Arrays.asList(1L, 4L)));

        clickRow(list, 0, R.id.tv_item_rent_delete);
        await(() -> ids(list).equals(Arrays.asList(4L)));
        assertEquals(Arrays.asList(4L), serverIds("history/list"));

        a.findViewById(R.id.iv_navigation_bar_icon).performClick();
        confirm("确定清空列表？");
        await(() -> list.getRents().isEmpty());
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_my_history_hint).getVisibility());
        assertEquals(0, serverIds("history/list").size());
    }

    /** Own rents listed; 编辑 opens the editor for the rent; delete asks first, then goes through. */
    @Test
    public void publishedEditAndConfirmedDelete() throws Exception {
        MyPublishActivity a = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
        RentListView list = a.findViewById(R.id.rlv_my_publish_list);
        // Own rents in the server's order: 1, 3, 9, 6.
        await(() -> ids(list).equals(Arrays.asList(1L, 3L, 9L, 6L)));

        // Edit starts PublishActivity with the row's rent id under rent_id_key.
        clickRow(list, 0, R.id.tv_item_rent_edit);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1L, edit.getLongExtra("rent_id_key", 0));

        // Row 1 is rent 3. Its delete asks for confirmation before the request goes out.
        clickRow(list, 1, R.id.tv_item_rent_delete);
        confirm("确认删除已发布信息？");
        await(() -> ids(list).equals(Arrays.asList(1L, 9L, 6L)));
        assertEquals(Arrays.asList(1L, 9L, 6L), serverIds("published/list"));
    }

    /** With nothing published the hint shows and its button opens a blank editor. */
    @Test
    public void emptyPublishedHintPublishes() {
        // Logs in as a user who has published nothing.
        user = login("qq-openid-new");
        Activity a = Robolectric.buildActivity(MyPublishActivity.class).setup().get();
        View hint = a.findViewById(R.id.iv_my_publish_hint);
        await(() -> hint.getVisibility() == View.VISIBLE);
        // isShown is false if the list or any of its parents is hidden.
        assertFalse(a.findViewById(R.id.rlv_my_publish_list).isShown());
        a.findViewById(R.id.iv_my_publish_hint_btn).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(PublishActivity.class.getName(), next.getComponent().getClassName());
        // The intent carries no extras at all, so the editor opens blank rather than on an
        // existing rent.
        assertNull(next.getExtras());
    }
}
