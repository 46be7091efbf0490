/*
 * Shows the details of one member card: on create it reads a card id from the launch extras, waits
 * for a location fix, then asks a presenter for that card with the coordinates and the app token.
 * The presenter answers through the listener methods, which either put a detail fragment in the
 * container or close the screen, after a dialog when a message is given. The listener is detached
 * in onSaveInstanceState and onDestroy and attached again in onResume. A result from the Facebook
 * login request is forwarded to the detail fragment for sharing.
 */
package com.cysario.fly.myrfcard;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;

import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.app.utility.AppInfo;
import com.cysario.fly.app.utility.LocationUtility;
import com.cysario.fly.myrfcard.model.MyRFCardInfoListener;
import com.cysario.fly.myrfcard.model.MyRFCardInfoPresenter;
import com.cysario.fly.myrfcard.model.UerMembershipCardsDTO;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.UranusEnum;

public class MyRFCardInfoActivity extends BaseActivity implements MyRFCardInfoListener {
    private MyRFCardInfoFragment infoFragment;
    MyRFCardInfoPresenter presenter;
    Bundle extras;

    private AlertDialog.Builder dialogBuilder;
    /**
     * Coordinates from the last location fix; both stay 0 until the callback runs.
     */
    double latitude = 0;
    double longitude = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rfcards_card_info_activity);

        presenter = new MyRFCardInfoPresenter();
        presenter.setListener(this);
        Intent intent = this.getIntent();
        if(intent != null){
            extras = intent.getExtras();
            if (extras != null) {
                // The card is requested only after a location arrives; the id is read inside the
                // callback, and getInt yields 0 if the extras lack the key.
                LocationUtility.requestLocation(this, LocationUtility.LocationPolicy.Immediate, new LocationUtility.LocationCallback() {
                    @Override
                    public void onLocationResult(Location location) {
                        int userCardId = extras.getInt("userCardId");
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        presenter.loadCardInfo(userCardId, latitude, longitude, AppInfo.getToken());
                    }
                });
            } else {
                // An empty message makes onCardInfoFailed finish the activity at once, without a
                // dialog.
                onCardInfoFailed("");
            }
        } else {
            onCardInfoFailed("");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                break;
        }
        // Returns true for every item, so each selection is reported as handled.
        return true;
    }

    @Override
    protected void onDestroy() {
        if(presenter != null)
            presenter.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Paired with onResume, which attaches the listener again.
        if(presenter != null)
            presenter.removeListener(this);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(presenter != null)
            presenter.setListener(this);
    }

    @Override
    public void onCardInfoLoaded(UerMembershipCardsDTO cardDTO) {
        // A null result is ignored and the screen stays as it is.
        if (cardDTO != null) {
            FragmentManager fm = getSupportFragmentManager();
            // The fragment is kept so onActivityResult can forward share results to it.
            infoFragment = MyRFCardInfoFragment.newInstance().setCardData(cardDTO);
            fm.beginTransaction().replace(R.id.rfcards_info_container, infoFragment).commit();
        }
    }

    @Override
    public void onCardInfoFailed(String msg) {
        // A null or empty message closes the screen immediately; any other message is shown first
        // and the screen closes when OK is pressed.
        if (msg != null && !msg.equals("")) {
            dialogBuilder = new AlertDialog.Builder(this).setMessage(msg);
            dialogBuilder.setPositiveButton(R.string.dialog_ok_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            dialogBuilder.show();
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        UranusEnum.AnywhereDoor key;

        // Any exception from the key lookup, the switch or the forwarding is caught and dropped.
        try {
            key = UranusEnum.AnywhereDoor.getKey(requestCode);
            switch (key) {
                case LoginFacebookActivity:
                    // 0 is the platform's cancel result, so cancelled logins are not forwarded,
                    // nor are results that arrive before a fragment exists.
                    if (resultCode != 0 && infoFragment != null)
                        infoFragment.onShareResult(R.id.share_fb, requestCode, resultCode, data);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
        }
    }
}
