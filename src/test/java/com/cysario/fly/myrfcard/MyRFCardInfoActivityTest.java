package com.cysario.fly.myrfcard;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.cysario.fly.membershipcard.CardTestSupport.login;
import static com.cysario.fly.membershipcard.CardTestSupport.settle;
import static com.cysario.fly.membershipcard.CardTestSupport.startServer;
import static com.cysario.fly.membershipcard.CardTestSupport.texts;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyRFCardInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        startServer();
        login("amy@example.com", "abc12345");
    }

    /** Opened as the RF-card list and map open it: the member's card with its level and discount. */
    @Test
    public void showsTheMembersCard() throws Exception {
        List<String> shown = open(1001 * 1000 + 101);
        assertTrue(shown.toString(), shown.contains("會員卡 小巷咖啡"));
        assertTrue(shown.contains("普卡"));
        assertTrue(shown.contains("9折"));
    }

    /** A card the member does not hold closes the screen without showing one. */
    @Test
    public void unknownCardClosesTheScreen() throws Exception {
        Intent intent = intent(1001 * 1000 + 103);
        MyRFCardInfoActivity activity = Robolectric.buildActivity(MyRFCardInfoActivity.class, intent).setup().get();
        settle();
        assertTrue(activity.isFinishing());
    }

    private Intent intent(int userCardId) {
        Bundle bundle = new Bundle();
        bundle.putInt("userCardId", userCardId);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyRFCardInfoActivity.class);
        intent.putExtras(bundle);
        return intent;
    }

    private List<String> open(int userCardId) throws Exception {
        MyRFCardInfoActivity activity = Robolectric.buildActivity(MyRFCardInfoActivity.class, intent(userCardId)).setup().get();
        settle();
        return texts(activity.getWindow().getDecorView());
    }
}
