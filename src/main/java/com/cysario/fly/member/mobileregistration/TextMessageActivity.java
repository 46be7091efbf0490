/*
 * Shows a static title and body, both given as string resource ids in the titleId and msgId
 * extras, as SetPasswordActivity sends for its terms and privacy pages. The toolbar gets an up
 * arrow that acts like Back.
 */
package com.cysario.fly.member.mobileregistration;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.teldebex.e7plife.R;

public class TextMessageActivity extends FlyBaseToolbarActivity {
    private TextView messageView;
    private int titleResId;
    private int messageResId;

    private void setupTitle(int titleId) {
        ActionBar actionbar = this.getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setTitle(getString(titleId));
    }

    private void showMessageText(int msgId) {
        this.messageView = (TextView) findView(R.id.tv_message);
        this.messageView.setText(getString(msgId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both extras are required: getExtras is null when there are no extras, and getInt yields
        // 0 for a missing key, which getString cannot resolve.
        titleResId = getIntent().getExtras().getInt("titleId");
        messageResId = getIntent().getExtras().getInt("msgId");
        setupTitle(titleResId);
        showMessageText(messageResId);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Any item other than the up arrow goes to the base class unchanged.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so entering or returning to this page fades instead of using the
        // default animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void initContent(ViewGroup container) {
        FrameLayout frameLayout = (FrameLayout) container.findViewById(R.id.container);
        frameLayout.addView(View.inflate(this, R.layout.login_message_page_fragment, null));
    }
}
