/*
 * Broadcast receiver that opens a channel screen in a new task. It maps the "channelId" extra
 * through ChannelEnum.fromId, sending RFCard to MembershipCardHomeActivity and every other channel
 * to ChannelActivity, and passes the channel and the "area" extra on.
 */
package com.cysario.fly;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.deal.channel.ChannelActivity;
import com.cysario.fly.membershipcard.MembershipCardHomeActivity;

public class ShowChannelReceiver extends BroadcastReceiver {

    @SuppressLint("InlinedApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // Handled only when the intent names this app's package explicitly. An intent with no
        // package set is dropped as well.
        if (intent != null && !FlyApp.getInstance().getPackageName().equals(intent.getPackage())) {
            return; // not our package
        }
        // Missing extras default to 0.
        int chInt = intent.getIntExtra("channelId", 0);
        int area = intent.getIntExtra("area", 0);
        ChannelEnum channel = ChannelEnum.fromId(chInt);
        Intent st;
        switch (channel) {
            case RFCard:
                st = new Intent(context, MembershipCardHomeActivity.class);
                break;
            default:
                st = new Intent(context, ChannelActivity.class);
        }

        st.putExtra("ChannelActivity.Channel", channel);
        st.putExtra("ChannelActivity.Area", area);
        // Required because a receiver's context has no activity task to launch into.
        st.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(st);
    }
}
