/*
 * Robolectric tests for the drawer's "my cards" page, MyRFCardActivity, run against the card stub
 * server. setUp starts the stub, initialises the app and logs a member in. open() builds the page
 * with no extras and settles its loading. The tests read the card list, delete a card in edit
 * mode, reorder cards in sequence mode and follow a drawer row. Edit and sequence modes are both
 * reached through menu selections sent to the activity, and the server's record is checked through
 * CardApi after each change.
 */
package com.cysario.fly.myrfcard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.Window;
import android.widget.ListView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.home.HomeActivity;
import com.nhaarman.listviewanimations.widget.DynamicListView;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.List;

import stubserver.CardApi;

import static com.cysario.fly.membershipcard.CardTestSupport.login;
import static com.cysario.fly.membershipcard.CardTestSupport.settle;
import static com.cysario.fly.membershipcard.CardTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyRFCardActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        FlyApp.getInstance().init(false); // as the screen before (a FlyBaseActivity) leaves the app
        login("amy@example.com", "abc12345");
    }

    /** The drawer's "my cards" page lists the member's cards from the server, with their discount. */
    @Test
    public void showsTheMembersCards() throws Exception {
        // Only cards held on the stub are listed; the ramen shop's card is not yet held, and it
        // appears later as a card on offer.
        MyRFCardActivity activity = open();
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("小巷咖啡"));
        assertTrue(shown.contains("9折"));
        assertFalse(shown.contains("山城拉麵"));
    }

    /** Editing, checking the card and confirming the delete removes it on the server; the page then offers new cards. */
    @Test
    public void deletingTheCardRemovesItAndOffersNewCards() throws Exception {
        MyRFCardActivity activity = open();
        // The edit item lives in the fragment's own menu, so the fragment is fetched from its
        // container first.
        MyRFCardListFragment page = (MyRFCardListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rfcard_container);
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, page.menu.findItem(R.id.action_edit));
        ListView list = activity.findViewById(R.id.li_myrfcard_list);
        // Creates the list's child views so that row 0 exists for the click below.
        shadowOf(list).populateItems();
        // Selects the first row, card 101, for deletion.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        activity.findViewById(R.id.myrfcard_btn_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The stub no longer lists card 101 for this member.
        assertFalse(CardApi.holds(1001, 101));
        List<String> shown = texts(activity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("山城拉麵"));
        // With no cards left, the list is gone and the page now offers new cards instead.
        assertNull(activity.findViewById(R.id.li_myrfcard_list));
    }

    /** Reordering the cards (a drag swaps two rows) and pressing done saves the new order on the server. */
    @Test
    public void reorderingSavesTheNewOrder() throws Exception {
        // Agrees to the card terms and then applies for group 102 straight through the service, so
        // the member holds two cards to reorder.
        ServiceRegistry.getInstance().membershipCardService.agreeMembershipCard("true").blockingGet();
        ServiceRegistry.getInstance().membershipCardService.applyCardByGroupIdV2("[102]").blockingGet();
        MyRFCardActivity activity = open();
        // Baseline order before the drag: 101, then 102.
        assertEquals(Arrays.asList(101, 102), CardApi.cardOrder(1001));
        // The first selection of the sequence item switches the page to its reorder list.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_Sequence));
        // Runs pending main-thread work so the reorder list exists before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        DynamicListView list = activity.findViewById(R.id.li_myrfcard_sequence_list);
        ((RFCardsListAdapter) list.getAdapter()).swapItems(0, 1);
        // Selecting the same item a second time ends reordering and sends the new order to the
        // server.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.action_Sequence));
        settle();
        // The server now stores the swapped order.
        assertEquals(Arrays.asList(102, 101), CardApi.cardOrder(1001));
        // Leaving sequence mode brings the normal list back.
        assertNotNull(activity.findViewById(R.id.li_myrfcard_list));
    }

    /** A drawer row opens its page: the first row is the home screen. */
    @Test
    public void drawerRowOpensItsPage() throws Exception {
        MyRFCardActivity activity = open();
        ListView drawer = activity.findViewById(R.id.navigation_drawer);
        // Clicks drawer position 0 with no row view; the adapter's id for that row is passed
        // along.
        drawer.performItemClick(null, 0, drawer.getAdapter().getItemId(0));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private MyRFCardActivity open() throws Exception {
        // No intent extras are needed; the page loads the logged-in member's cards itself.
        MyRFCardActivity activity = Robolectric.buildActivity(MyRFCardActivity.class).setup().get();
        settle();
        return activity;
    }
}
