/*
 * Robolectric tests drive ChannelActivity against the stub server that startServer brings up
 * before each test. They check that the show-channel broadcast starts the activity, that the deal
 * list is filtered by the intent's area, and that a sort picked in the filter dialog reorders the
 * list. Other tests run ChannelPresenterImpl alone against a RecordingView for paging, failure and
 * a sort replaced while a request is pending. open() stores the built activity in the shown field,
 * which later assertions read.
 */
package com.cysario.fly.deal.channel;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.common.FilterSelections;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.deal.product.model.ProductDTO;
import com.teldebex.e7plife.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import static com.cysario.fly.deal.DealTestSupport.settle;
import static com.cysario.fly.deal.DealTestSupport.startServer;
import static com.cysario.fly.deal.DealTestSupport.texts;
import static com.cysario.fly.membershipcard.CardTestSupport.middleColour;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts the stub server before any activity or presenter makes a request.
        startServer();
    }

    /** The app's show-channel broadcast (as a pokeball sends it) opens the channel and area it names. */
    @Test
    public void showChannelBroadcastOpensTheChannel() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        // setPackage keeps the broadcast inside the app, and the channel goes in as the enum's
        // numeric id rather than the enum itself.
        app.sendBroadcast(new Intent("com.e7plife.show_channel").setPackage(app.getPackageName())
                .putExtra("channelId", ChannelEnum.Travel.getId()).putExtra("area", 3));
        // The receiver runs only once the main looper is idled, so the started activity can be
        // read only after this call.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent next = org.robolectric.Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(ChannelActivity.class.getName(), next.getComponent().getClassName());
        // The receiver turns the numeric id back into the ChannelEnum and passes it on with the
        // area under the activity's own extra keys.
        assertEquals(ChannelEnum.Travel, next.getSerializableExtra("ChannelActivity.Channel"));
        assertEquals(3, next.getIntExtra("ChannelActivity.Area", 0));
    }

    /** Opened as ShowChannelReceiver opens it: the channel's deals of the saved area with their pictures, none that ended. */
    @Test
    public void showsTheChannelsDealsOfItsArea() throws Exception {
        // Three titles cover the filter: one deal of this area, one of another area, and one that
        // has ended.
        List<String> shown = open(0);
        assertTrue(shown.toString(), shown.contains("鼎泰小館 雙人套餐"));
        assertFalse(shown.contains("桃園燒肉 吃到飽"));
        assertFalse(shown.contains("過期 牛排套餐"));
        // findViewById returns the first ivDealImg in the tree, so the colour sampled is the first
        // row's picture.
        assertEquals(0xFFD81B60, middleColour(this.shown.findViewById(R.id.ivDealImg)));
    }

    /** The area a push or broadcast sends replaces the channel's saved area. */
    @Test
    public void areaOfTheIntentFiltersTheList() throws Exception {
        // With area 95 the result flips: the deal left out under area 0 appears, and the one shown
        // there is gone.
        List<String> shown = open(95);
        assertTrue(shown.toString(), shown.contains("桃園燒肉 吃到飽"));
        assertFalse(shown.contains("鼎泰小館 雙人套餐"));
    }

    /** The filter button's dialog: a new sort reloads the list from its first deal in that order. */
    @Test
    @Config(qualifiers = "w360dp-h2000dp")
    public void sortFromTheFilterDialogReordersTheList() throws Exception {
        // The tall qualifier on this test gives the list room to lay out enough rows that both
        // compared titles are in the view tree.
        List<String> before = open(0);
        assertTrue(before.toString(), before.indexOf("鼎泰小館 雙人套餐") < before.indexOf("已售完 烤鴨三吃"));
        ChannelActivity activity = (ChannelActivity) shown;
        activity.findViewById(R.id.channel_floating_btn).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.dialog_spinner)).setSelection(4);
        dialog.findViewById(R.id.filter_drawer_multi_complete).performClick();
        settle();
        settle();
        List<String> after = texts(activity.getWindow().getDecorView());
        // The indexOf >= 0 guard matters because a missing title gives -1, which would pass the
        // less-than check on its own.
        assertTrue(after.toString(), after.indexOf("已售完 烤鴨三吃") >= 0 && after.indexOf("已售完 烤鴨三吃") < after.indexOf("鼎泰小館 雙人套餐"));
    }

    /**
     * Set by open() so tests can reach the activity's views after getting back only the texts.
     */
    private android.app.Activity shown;

    private List<String> open(int area) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelActivity.class);
        intent.putExtra("ChannelActivity.Channel", ChannelEnum.InStore);
        intent.putExtra("ChannelActivity.Area", area);
        // visible() attaches the window so the views are laid out and texts() can read them.
        ChannelActivity activity = Robolectric.buildActivity(ChannelActivity.class, intent).setup().visible().get();
        shown = activity;
        settle();
        settle();
        return texts(activity.getWindow().getDecorView());
    }

    /** Pages of 20 until the server's total, then no further request; a bad channel fails; the sort is kept. */
    @Test
    public void presenterPagesSortsAndReportsFailure() throws Exception {
        RecordingView view = new RecordingView();
        ChannelPresenterImpl presenter = new ChannelPresenterImpl(view, ChannelEnum.InStore, ModelFactory.createChannelModel());
        FilterSelections filter = new FilterSelections(ChannelEnum.InStore, list(94), list(201), 0, null);
        // The first page from offset 0 brings 20 deals. The server has 24, so one loadMore brings
        // the last 4. onDataLoaded replaces the view's list, so 24 shows the presenter hands over
        // the whole accumulated list.
        presenter.loadPage(filter, 0);
        settle();
        assertEquals(20, view.deals.size());
        assertFalse(view.noMoreData);
        presenter.loadMore(filter);
        settle();
        assertEquals(24, view.deals.size());
        assertTrue(view.noMoreData);
        // showLoading counts requests, so an unchanged count after the third call shows that no
        // request is made once the end is reached.
        int requests = view.loadings;
        presenter.loadMore(filter);
        assertEquals(requests, view.loadings);

        // a new sort (the filter dialog) starts the list again from its first deal
        presenter.reset();
        presenter.loadPage(new FilterSelections(ChannelEnum.InStore, list(94), list(201), 5, null), 0);
        settle();
        assertEquals(20, view.deals.size());
        assertEquals("台北小吃 第8號", view.deals.get(0).getName());

        RecordingView failed = new RecordingView();
        // With ChannelEnum.None the view gets onLoadFailed and never a list.
        new ChannelPresenterImpl(failed, ChannelEnum.None, ModelFactory.createChannelModel())
                .loadPage(new FilterSelections(ChannelEnum.None, list(94), list(201), 0, null), 0);
        settle();
        assertTrue(failed.failed);
        assertTrue(failed.deals.isEmpty());
    }

    /** A sort chosen while the list is still loading: the list shows the new order, not the old answer. */
    @Test
    public void newSortWhileLoadingShowsTheNewOrder() throws Exception {
        TestScheduler requests = new TestScheduler();
        // Every io scheduler request gets the same TestScheduler, so both loads stay queued until
        // triggerActions runs them together.
        RxJavaPlugins.setIoSchedulerHandler(s -> requests);
        try {
            RecordingView view = new RecordingView();
            ChannelPresenterImpl presenter = new ChannelPresenterImpl(view, ChannelEnum.InStore, ModelFactory.createChannelModel());
            // The sort-0 request is queued, then reset, then the sort-5 request. The first deal
            // must be the sort-5 one, as in the presenter test above.
            presenter.loadPage(new FilterSelections(ChannelEnum.InStore, list(94), list(201), 0, null), 0);
            presenter.reset();
            presenter.loadPage(new FilterSelections(ChannelEnum.InStore, list(94), list(201), 5, null), 0);
            requests.triggerActions();
            settle();
            assertEquals(20, view.deals.size());
            assertEquals("台北小吃 第8號", view.deals.get(0).getName());
        } finally {
            // Resetting in finally restores the real schedulers for later tests even when an
            // assertion fails.
            RxJavaPlugins.reset();
        }
    }

    private static List<Integer> list(Integer... ids) {
        // Copying into an ArrayList gives a list that can grow, unlike the fixed-size view
        // Arrays.asList returns.
        return new ArrayList<>(Arrays.asList(ids));
    }

    /**
     * Keeps only what the assertions need: the last delivered list, the end and failure flags, and
     * the number of showLoading calls.
     */
    private static class RecordingView implements ChannelView3 {
        final List<ProductDTO> deals = new ArrayList<>();
        boolean noMoreData, failed;
        int loadings;

        @Override public void onNoMoreData() { noMoreData = true; }
        @Override public void hideLoading() { }
        @Override public void openProductDetailOrSoldOut(UUID uuid, boolean isSoldOut) { }
        @Override public void onLoadFailed() { failed = true; }
        @Override public void showLoading() { loadings++; }
        /**
         * Clear then addAll, so deals always holds just the latest list the presenter sent.
         */
        @Override public void onDataLoaded(List<ProductDTO> list) { deals.clear(); deals.addAll(list); }
        @Override public void openProductDetail(UUID uuid) { }
        @Override public void onResult(String message, boolean cancelable) { }
        @Override public void onCancel() { }
    }
}
