/*
 * Robolectric tests of the message centre, run against a stub server that setUp starts before
 * building and settling the activity. Each test then reads the list and the bottom row, confirms
 * the delete-read dialog, or clicks a row. Results are checked both on screen and in
 * HomeApi.messages, the stub server's per-device message lists, keyed by the id
 * SystemUtility.getDeviceId2 gives for the activity.
 */
package com.cysario.fly.message;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.cysario.fly.app.utility.SystemUtility;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import stubserver.HomeApi;

import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.home.HomeTestSupport.settle;
import static com.cysario.fly.home.HomeTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterActivityTest {
    private MessageCenterActivity activity;

    @Before
    public void setUp() throws Exception {
        startServer();
        // opened as the drawer's Message item opens it
        activity = Robolectric.buildActivity(MessageCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class)).setup().get();
        // Every test reads the views straight after setUp, so setUp settles once after the
        // activity is built.
        settle();
    }

    /** The device's messages, newest first, and a delete-read button counting the read ones. */
    @Test
    public void listsTheDevicesMessages() {
        List<String> shown = texts(activity.findViewById(R.id.message_list));
        // The shipped-order title must come before the welcome title, which is the newest-first
        // order.
        assertTrue(shown.toString(), shown.indexOf("訂單已出貨") < shown.indexOf("歡迎加入"));
        // The label is msg_deleteread formatted with "2", the read count expected for this device.
        assertTrue(texts(activity.findViewById(R.id.bottomRow)).contains(activity.getString(R.string.msg_deleteread, "2")));
    }

    /** Delete-read, confirmed: the server keeps only the unread message, and the list shows it. */
    @Test
    public void deletesTheReadMessages() throws Exception {
        activity.findViewById(R.id.delete_all).performClick();
        // The confirm dialog is the platform android.app.AlertDialog, not the androidx one
        // imported above, so the cast names it in full.
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        String device = SystemUtility.getDeviceId2(activity);
        // After the delete, only message 301 is left on the server for this device.
        assertEquals(1, HomeApi.messages.get(device).size());
        assertEquals(301, HomeApi.messages.get(device).get(0).get("Id").getAsInt());
        List<String> shown = texts(activity.findViewById(R.id.message_list));
        assertEquals(shown.toString(), 3, shown.size());
    }

    /** Opening an unread message marks it read on the server. */
    @Test
    public void openingAMessageMarksItRead() throws Exception {
        ListView list = activity.findViewById(R.id.message_list);
        // The adapter's count gives the last row's position, and performItemClick needs that row's
        // view, position and id.
        int last = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getChildAt(last), last, list.getItemIdAtPosition(last));
        settle();
        String device = SystemUtility.getDeviceId2(activity);
        // The click leaves every message of this device read on the server.
        assertTrue(HomeApi.messages.get(device).stream().allMatch(m -> m.get("IsRead").getAsBoolean()));
    }
}
