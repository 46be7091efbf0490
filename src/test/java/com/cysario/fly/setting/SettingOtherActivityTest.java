/*
 * Checks that SettingOtherActivity, opened with a PreferenceEnum extra, shows the matching
 * action-bar title and content text. The card terms page's text is compared with the stub server's
 * "card" data, and the privacy page's text with a string resource. Each page goes through open,
 * which joins the title and the content with "|", so one assertEquals covers both.
 */
package com.cysario.fly.setting;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.teldebex.e7plife.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The "other" pages of the member centre: fixed texts, and the card terms fetched from the server. */
@RunWith(RobolectricTestRunner.class)
public class SettingOtherActivityTest {

    private static String open(PreferenceEnum page) throws Exception {
        StubServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingOtherActivity.class);
        intent.putExtra("preference", page);
        SettingOtherActivity activity = Robolectric.buildActivity(SettingOtherActivity.class, intent).setup().get();
        TextView content = activity.findViewById(R.id.txt_setting_other_content);
        // Polls at most 50 rounds of 100 ms (about five seconds), idling the main looper each
        // round so a server reply posted to it is delivered. It stops as soon as the content is
        // non-empty; on timeout the empty text makes the assertion fail.
        for (int i = 0; i < 50 && content.getText().length() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.getSupportActionBar().getTitle() + "|" + content.getText();
    }

    @Test
    public void showsThePageAskedFor() throws Exception {
        assertEquals("熟客卡服務條款|" + StubServer.data("card").getAsJsonObject().get("agreement").getAsString(),
                open(PreferenceEnum.MembershipCardAgremment));
        assertEquals("隱私權政策|" + RuntimeEnvironment.getApplication().getString(R.string.message_private_data_policy),
                open(PreferenceEnum.PrivacyPolicy));
    }
}
