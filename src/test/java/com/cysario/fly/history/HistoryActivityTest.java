/*
 * Checks the viewed-deals history. setUp starts the stub server and opens two deal pages, DUCK and
 * then TEA, because a deal page records a view. The tests then open HistoryActivity through a
 * controller and drive its lifecycle by hand to check the order of the list, deletion of checked
 * rows, and a reload after the history is cleared. Rows are read only after measure and layout,
 * because a ListView without layout has no child rows.
 */
package com.cysario.fly.history;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cysario.fly.deal.product.productcontent.ProductContentNewActivity;
import com.cysario.fly.history.product.ProductHistoryManager;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.home.HomeTestSupport.settle;
import static com.cysario.fly.home.HomeTestSupport.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    /**
     * Stub deal ids; the names shown for them are checked in the tests below.
     */
    private static final String TEA = "11111111-1111-1111-1111-111111111102", DUCK = "11111111-1111-1111-1111-111111111101";

    @Before
    public void setUp() throws Exception {
        startServer();
        // DUCK is viewed before TEA, so TEA is the newest entry and should be listed first.
        view(DUCK);
        view(TEA);
    }

    /** Opens a deal's page as the lists open it; the page records the view. */
    private void view(String bid) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductContentNewActivity.class);
        intent.putExtra("bid", bid);
        // Only setup is needed: creating the deal page records the view, and settle lets its
        // loading finish.
        Robolectric.buildActivity(ProductContentNewActivity.class, intent).setup();
        settle();
    }

    /**
     * Returns the controller rather than the activity so tests can pause, stop and restart it
     * later.
     */
    private ActivityController<HistoryActivity> open() throws Exception {
        ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HistoryActivity.class)).setup();
        settle();
        return c;
    }

    /** The deals viewed on this device, the last one first. */
    @Test
    public void listsTheViewedDealsNewestFirst() throws Exception {
        HistoryActivity activity = open().get();
        ListView list = activity.findViewById(R.id.lv_history);
        List<String> shown = texts(list);
        assertTrue(shown.toString(), shown.contains("午茶甜點 下午茶組"));
        // TEA was viewed last, so its name must come before DUCK's.
        assertTrue(shown.indexOf("午茶甜點 下午茶組") < shown.indexOf("鼎泰小館 雙人套餐"));
    }

    /** Edit, check one row, delete: the row goes, and stays gone once the screen is left. */
    @Test
    public void deletesTheCheckedRows() throws Exception {
        ActivityController<HistoryActivity> c = open();
        HistoryActivity activity = c.get();
        // Edit mode shows the per-row delete checkboxes; checking one makes the delete footer
        // visible.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_edit));
        ListView list = activity.findViewById(R.id.lv_history);
        // Without a measure and layout pass the ListView creates no child rows, and getChildAt(0)
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.cb_history_product_delete)).setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_tr_delete_footer).getVisibility());
        activity.findViewById(R.id.history_btn_delete).performClick();
        // After pause, the stored history must hold one deal, the other of the two viewed in
        // setUp.
        c.pause();
        assertEquals(1, new ProductHistoryManager().loadHistory().size());
        // A new layout pass rebuilds the rows from the updated data before the texts are read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertFalse(texts(list).contains("午茶甜點 下午茶組"));
    }

    /** Once the history is cleared, a deal viewed afterwards shows in the list on return. */
    @Test
    public void aDealViewedAfterClearingShowsOnReturn() throws Exception {
        ActivityController<HistoryActivity> c = open();
        HistoryActivity activity = c.get();
        // Clearing every entry leaves the empty-history layout showing.
        activity.findViewById(R.id.history_btn_delete_overdue).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_no_history_layout).getVisibility());
        // The screen is stopped while another deal page is opened, as when the user leaves and
        // views a deal.
        c.pause().stop();
        view(TEA);
        // Restarting and resuming must reload the history, which shows the list again with TEA in
        // it.
        c.restart().start().resume();
        settle();
        ListView list = activity.findViewById(R.id.lv_history);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        assertTrue(texts(list).contains("午茶甜點 下午茶組"));
    }
}
