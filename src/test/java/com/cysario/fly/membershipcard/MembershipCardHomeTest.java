package com.cysario.fly.membershipcard;

import android.content.Intent;

import com.cysario.fly.ChannelEnum;
import com.cysario.fly.membershipcard.card.MembershipCardOfferActivity;
import com.cysario.fly.membershipcard.deposit.MembershipCardDepositActivity;
import com.cysario.fly.membershipcard.point.MembershipCardPointActivity;
import com.teldebex.e7plife.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static com.cysario.fly.membershipcard.CardTestSupport.login;
import static com.cysario.fly.membershipcard.CardTestSupport.settle;
import static com.cysario.fly.membershipcard.CardTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.texts;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MembershipCardHomeTest {

    @Before
    public void setUp() throws Exception {
        startServer();
    }

    /** Opened as ShowChannelReceiver opens it: the brand banner shows each brand's store count; "all" lists the groups. */
    @Test
    public void homeShowsTheBrandsAndOpensTheGroupList() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MembershipCardHomeActivity.class);
        intent.putExtra("ChannelActivity.Channel", ChannelEnum.RFCard);
        MembershipCardHomeActivity home = Robolectric.buildActivity(MembershipCardHomeActivity.class, intent).setup().get();
        settle();
        List<String> shown = texts(home.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("2間分店"));
        assertTrue(shown.contains("1間分店"));

        home.findViewById(R.id.tv_membershipcard_home_banner_all).performClick();
        settle();
        assertNotNull(home.getSupportFragmentManager().findFragmentById(R.id.fl_membershipcard_home_group_list));
    }

    /** The offer, deposit and point pages of a held card show the card's rules and the member's use. */
    @Test
    public void cardPagesShowRulesAndUse() throws Exception {
        login("amy@example.com", "abc12345");
        assertTrue(page(MembershipCardOfferActivity.class, 101).toString(), page(MembershipCardOfferActivity.class, 101).contains("9折"));
        assertTrue(page(MembershipCardDepositActivity.class, 101).contains("• 買十杯寄十杯"));
        List<String> point = page(MembershipCardPointActivity.class, 101);
        assertTrue(point.toString(), point.contains("每消費 100 元集 1 點"));
        assertTrue(point.contains("7"));
    }

    /** A group the server does not know ends in its error message, and no page content. */
    @Test
    public void unknownGroupShowsTheServersError() throws Exception {
        List<String> shown = page(MembershipCardDepositActivity.class, 999);
        assertFalse(shown.contains("• 買十杯寄十杯"));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("查無此熟客卡"));
    }

    private List<String> page(Class<? extends MembershipCardTabActivity> page, int groupId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        intent.putExtra("groupId", groupId);
        intent.putExtra("isapply", true);
        MembershipCardTabActivity activity = Robolectric.buildActivity(page, intent).setup().get();
        settle();
        return texts(activity.getWindow().getDecorView());
    }
}
