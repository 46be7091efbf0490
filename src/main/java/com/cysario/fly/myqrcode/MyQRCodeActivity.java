package com.cysario.fly.myqrcode;

import android.view.ViewGroup;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.teldebex.e7plife.R;

/**
 * My QR code: hosts MyQrCodeFragment for the card group of extra "MyQRCodeActivity.groupId"
 * (-1, the member's own code, when absent). The fragment's next pages (the scan result, the
 * scanner) replace it in the same container, whose id travels in its pending count.
 */
public class MyQRCodeActivity extends FlyBaseToolbarActivity {

    @Override
    public void initContent(ViewGroup container) {
        setTitle(R.string.myqrcode_title);
        if (getSupportFragmentManager().findFragmentById(getContainerId()) != null) return;
        MyQrCodeFragment fragment = MyQrCodeFragment.newInstance(getIntent().getIntExtra("MyQRCodeActivity.groupId", -1), getThemeResId());
        fragment.setPendingCount(getContainerId());
        getSupportFragmentManager().beginTransaction().replace(getContainerId(), fragment).commit();
    }
}
