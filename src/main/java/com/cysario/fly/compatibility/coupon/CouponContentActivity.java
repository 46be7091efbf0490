/*
 * Loads and shows one voucher event. onCreate prepares dialogs, the request parameters and an
 * optional last-known location, then starts CouponLoadTask with eventParams, adding the login
 * helper when the user is signed in. bindViews and fillViews read voucherEvent, which no method
 * here assigns, to look up views and fill in text, visibility and click handlers. The favorite and
 * use actions send CouponServiceTask requests, or open the login screen with request code Coupon,
 * and that result reloads the event through loadData. Back first closes an open share menu, and it
 * goes to the home screen when the activity was launched with "is_external".
 */
package com.cysario.fly.compatibility.coupon;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.utility.ShareHelper2;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.login.LoginNewActivity;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.UranusEnum;
import com.teldebex.e7plife.common.account.AccountLoginHelper;
import com.teldebex.e7plife.enumeration.MemberConfig;
import com.teldebex.e7plife.enumeration.NetworkService;
import com.teldebex.e7plife.enumeration.PromotionConfig;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEvent;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEventStore;
import com.teldebex.e7plife.module.api.coupon.data.ApiVoucherEventSynopses;
import com.teldebex.e7plife.module.api.coupon.params.FavoriteParams;
import com.teldebex.e7plife.module.api.coupon.params.GetViewVoucherSellerByEventId;
import com.teldebex.e7plife.module.api.coupon.params.UseCouponParams;

import java.text.ParseException;

/**
 * Location is read once in initData, and this class never registers itself for updates, so the
 * LocationListener callbacks below change no state.
 */
public class CouponContentActivity extends CouponBaseActivity implements LocationListener {
    private TextView storeNameView;
    private TextView attentionCountView;
    private TextView contentView;
    private TextView instructionView;
    private RelativeLayout restrictionLayout;
    private TextView restrictionView;
    private TextView othersView;
    private TextView useDateView;
    private LinearLayout infiniteLayout;
    private LinearLayout limitedLayout;
    Button useButton;

    private LinearLayout storeLayout;
    private Button storeButton;
    private LinearLayout oneStoreLayout;
    private TextView oneStoreNameView;
    private TextView storeAddressView;
    private TextView storePhoneView;
    private TextView storeDistanceView;

    private LinearLayout descriptionLayout;
    private Button descriptionButton;

    /**
     * Mirrors the collect flag from voucherEvent in fillViews and picks the icon in
     * updateFavoriteIcon; onFavoriteClick builds its request from voucherEvent's state, not from
     * this field.
     */
    Boolean isFavorite = false;

    private RelativeLayout shareLayout;
    LinearLayout shareMenu;
    private RelativeLayout favoriteLayout;
    private TextView favoriteTextView;
    private MenuItem picMenuItem;

    /**
     * Set only when the launch intent has no "vourcherid" extra; its id then becomes the event id
     * in eventParams.
     */
    private ApiVoucherEventSynopses synopsis;
    ApiVoucherEvent voucherEvent;
    AccountLoginHelper loginManager;
    /**
     * Carries the event id and, when a last-known fix existed at creation, the coordinates; every
     * loadData call sends this same object.
     */
    private GetViewVoucherSellerByEventId eventParams;
    AlertDialogHelper errorDialog, confirmDialog;
    ProgressDialog progressDialog;
    private LocationManager locationManager;
    /**
     * Null when the provider had no last-known fix; the store list is then opened with is_locate
     * false.
     */
    Location lastLocation;
    private String provider;
    private Double latitude;
    private Double longitude;
    RelativeLayout contentLayout;
    Button refreshButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_content);

        // Any exception from setup or the first load is logged and the activity closes, so
        // contentLayout never becomes visible.
        try {
            initData();
            loadData();
        } catch (Exception e) {
            AppLog.log(e);
            finish();
        }
    }

    /**
     * Reads the seller name from voucherEvent, so it can run only after voucherEvent has been set.
     */
    final void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(voucherEvent.getSellerName());
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = new MenuInflater(this);
        inflater.inflate(R.menu.coupon_content_action, menu);
        if (menu != null) {
            // Shown once the event is known to have pictures: here when it loaded first, otherwise
            // when bindViews asks for the menu again.
            this.picMenuItem = menu.findItem(R.id.action_view_pic);
            if (voucherEvent != null && voucherEvent.getPicUrl().length > 0) this.picMenuItem.setVisible(true);
            // voucherEvent is read when the item is clicked, not when the menu is built. The
            // CouponContent request code matches no case in onActivityResult, so the gallery's
            // result changes nothing here.
            this.picMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {

                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    Intent intent = new Intent(CouponContentActivity.this, CouponGalleryActivity.class);
                    intent.putExtra("coupon_item", voucherEvent);
                    startActivityForResult(intent, UranusEnum.AnywhereDoor.CouponContent.getValue());
                    return true;
                }
            });
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isProcessed = true;

        // The Up arrow calls super.onBackPressed directly, which skips this class's onBackPressed
        // override: it neither closes the share menu nor redirects to the home screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                break;
            default:
                isProcessed = super.onOptionsItemSelected(item);
                break;
        }
        return isProcessed;
    }

       private void initData() {
        eventParams = new GetViewVoucherSellerByEventId();
        loginManager = new AccountLoginHelper(this);
        progressDialog = AlertDialogHelper.createProgressDialog(this);
        errorDialog = new AlertDialogHelper(this);
        errorDialog.setMessage(getString(R.string.error_network_connect));
        confirmDialog = new AlertDialogHelper(this);

        // Two launch forms: an int "vourcherid" extra, read with default 0, or a serialized
        // synopsis under "coupon_item" whose id is used instead.
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("vourcherid")) {
                int voucherId = getIntent().getIntExtra("vourcherid", 0);
                eventParams.setEventId(String.valueOf(voucherId));
            } else {
                synopsis = (ApiVoucherEventSynopses) getIntent().getSerializableExtra("coupon_item");
                eventParams.setEventId(synopsis.getId());
            }
        } else {
            // finish() only asks for the activity to close; the setup steps below still run.
            finish();
        }

        contentLayout = (RelativeLayout) findViewById(R.id.rlv_coupon_content);
        // Hidden until fillViews makes it visible as its last step, so a half-filled screen is
        // never shown.
        contentLayout.setVisibility(View.INVISIBLE);

        refreshButton = (Button) findViewById(R.id.btn_refresh);
        // Reruns the same request with the current eventParams; the coordinates are not re-read.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reloadData();
            }
        });

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();

        // The Criteria object is empty and enabledOnly is false, so the chosen provider may be
        // disabled, and its last-known fix may be old or null.
        provider = locationManager.getBestProvider(criteria, false);
        lastLocation = locationManager.getLastKnownLocation(provider);

        // Coordinates are set only when a fix exists; otherwise the request goes out with only the
        // event id.
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
            longitude = lastLocation.getLongitude();
            eventParams.setLatitude(latitude);
            eventParams.setLongitude(longitude);
        }
    }

    final void bindViews() {
        // A load that produced no event closes the screen instead of showing empty views.
        if (voucherEvent == null) {
            finish();
            return;
        }

        // getPicUrl is an array. The action is shown only for one or more pictures; the menu may
        // not be made yet, so it is asked for again and onCreateOptionsMenu shows the action.
        if (voucherEvent.getPicUrl().length > 0) {
            invalidateOptionsMenu();
        }
        // fillViews uses these fields without null checks, so bindViews must run before it.
        storeNameView = (TextView) findViewById(R.id.txt_coupon_store);
        attentionCountView = (TextView) findViewById(R.id.txt_coupon_content_attention_count);
        contentView = (TextView) findViewById(R.id.txt_coupon_content);
        instructionView = (TextView) findViewById(R.id.txt_coupon_instruction);
        restrictionLayout = (RelativeLayout) findViewById(R.id.rlv_coupon_restriction);
        restrictionView = (TextView) findViewById(R.id.txt_coupon_restriction);
        othersView = (TextView) findViewById(R.id.txt_coupon_others);
        useDateView = (TextView) findViewById(R.id.txt_coupon_use_date);
        infiniteLayout = (LinearLayout) findViewById(R.id.llv_coupon_content_infinite);
        limitedLayout = (LinearLayout) findViewById(R.id.llv_coupon_content_limited);
        useButton = (Button) findViewById(R.id.btn_coupon_content_use);

        storeLayout = (LinearLayout) findViewById(R.id.llv_coupon_content_store);
        storeButton = (Button) findViewById(R.id.btn_coupon_content_store);
        oneStoreLayout = (LinearLayout) findViewById(R.id.llvbtn_coupon_content_store_just_one);
        oneStoreNameView = (TextView) findViewById(R.id.txt_coupon_one_store_name);
        storeAddressView = (TextView) findViewById(R.id.txt_coupon_one_store_address);
        storePhoneView = (TextView) findViewById(R.id.txt_coupon_one_store_phone);
        storeDistanceView = (TextView) findViewById(R.id.txt_coupon_one_store_distance);

        descriptionLayout = (LinearLayout) findViewById(R.id.llv_coupon_content_description);
        descriptionButton = (Button) findViewById(R.id.btn_coupon_content_description);
        shareMenu = (LinearLayout) findViewById(R.id.llv_share_menu);
        favoriteLayout = (RelativeLayout) findViewById(R.id.btn_coupon_favorite);
        shareLayout = (RelativeLayout) findViewById(R.id.btn_coupon_share);
        favoriteTextView = (TextView) findViewById(R.id.txt_coupon_favorite);
    }

    final void fillViews() {
        // When the event carries no favorite state, isFavorite keeps its previous value and the
        // icon is left as it is.
        if (voucherEvent.getUserFavoriteState() != null) {
            isFavorite = voucherEvent.getUserFavoriteState().isCollect();
            updateFavoriteIcon();
        }

        storeNameView.setText(voucherEvent.getSellerName());
        attentionCountView.setText(String.valueOf(voucherEvent.getAttentionCount()));
        contentView.setText(voucherEvent.getContents());
        instructionView.setText(voucherEvent.getInstruction());
        // An empty restriction hides the whole row, including its label; the same rule applies to
        // "others" below.
        if (voucherEvent.getRestriction().equals(""))
            restrictionLayout.setVisibility(View.GONE);
        else {
            restrictionLayout.setVisibility(View.VISIBLE);
            restrictionView.setText(voucherEvent.getRestriction());
        }
        if (voucherEvent.getOthers().equals(""))
            othersView.setVisibility(View.GONE);
        else {
            othersView.setVisibility(View.VISIBLE);
            othersView.setText(voucherEvent.getOthers());
        }

        // getEndDate can throw ParseException; on failure the date line keeps its earlier text and
        // the error is logged. Example: the template's "{no}" is replaced by the end date string.
        try {
            String useDate = getString(R.string.temp_dead_line).replace("{no}", voucherEvent.getEndDate());
            useDateView.setText(useDate);
        } catch (ParseException e) {
            AppLog.log(e);
        }

        // None and EventLimitQuantityNoUsingTimes show the infinite layout, which has no use
        // button. The two OnlyOneTime modes show the limited layout. Any other mode leaves both
        // layouts as the XML sets them.
        switch (voucherEvent.getModeKey()) {
            case None:
            case EventLimitQuantityNoUsingTimes:
                infiniteLayout.setVisibility(View.VISIBLE);
                limitedLayout.setVisibility(View.GONE);
                break;
            case NoEventLimitQuantyOnlyOneTime:
            case EventLimitQuantityOnlyOneTime:
                infiniteLayout.setVisibility(View.GONE);
                limitedLayout.setVisibility(View.VISIBLE);
                // An event that is already used gets a disabled button with the "used" label, and
                // the break skips attaching a click handler.
                if (voucherEvent.getUserFavoriteState() != null) {
                    if (voucherEvent.getUserFavoriteState().isUsed()) {
                        useButton.setEnabled(false);
                        useButton.setText(getString(R.string.btn_press_for_used));
                        break;
                    }
                }
                useButton.setText(getString(R.string.btn_press_for_use));
                useButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A guest is sent to login with request code Coupon, which reloads the
                        // event on return. A signed-in user must confirm in a dialog whose
                        // positive button calls useCoupon.
                        MemberConfig.LoginStatus loginStatus = loginManager.getLoginStatus();

                        if (loginStatus.equals(MemberConfig.LoginStatus.NotYet)) {
                            Intent intent = new Intent(CouponContentActivity.this, LoginNewActivity.class);
                            startActivityForResult(intent, UranusEnum.AnywhereDoor.Coupon.getValue());
                        } else {
                            confirmDialog.setTitle2(getString(R.string.title_instant_exchange)).setMessage(getString(R.string.msg_instant_exchange))
                                .setPositiveButtonWithCancel(null, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        useCoupon();
                                    }
                                }).show();
                        }
                    }
                });
                break;
        }

        // Store count decides the layout: 0 hides both store views, 1 shows an inline card, and 2
        // or more shows a button that opens the full list.
        if (voucherEvent.getEventStores().size() > 0) {
            if (voucherEvent.getEventStores().size() == 1) {
                storeLayout.setVisibility(View.GONE);
                oneStoreLayout.setVisibility(View.VISIBLE);

                // Declared final so the click listener below can capture it and pass it to the
                // store info screen.
                final ApiVoucherEventStore store = voucherEvent.getEventStores().get(0);
                oneStoreNameView.setText(store.getStoreName());

                // Empty address, phone or distance strings hide their lines, so the card shrinks
                // to the fields present.
                if (store.getAddress().equals(""))
                    storeAddressView.setVisibility(View.GONE);
                else {
                    storeAddressView.setVisibility(View.VISIBLE);
                    storeAddressView.setText(store.getAddress());
                }

                if (store.getPhone().equals(""))
                    storePhoneView.setVisibility(View.GONE);
                else {
                    storePhoneView.setVisibility(View.VISIBLE);
                    storePhoneView.setText(store.getPhone());
                }

                if (store.getDistanceDesc().equals(""))
                    storeDistanceView.setVisibility(View.GONE);
                else {
                    storeDistanceView.setVisibility(View.VISIBLE);
                    storeDistanceView.setText(store.getDistanceDesc());
                }

                oneStoreLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CouponContentActivity.this, CouponContentStoreInfoActivity.class);
                        intent.putExtra("coupon_store_info", store);
                        startActivity(intent);
                    }
                });
            } else {
                storeLayout.setVisibility(View.VISIBLE);
                oneStoreLayout.setVisibility(View.GONE);

                storeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CouponContentActivity.this, CouponContentStoreListActivity.class);

                        intent.putExtra("coupon_store_list", voucherEvent.getEventStores());
                        // Tells the list screen whether a location was known when this screen was
                        // created.
                        boolean isLocate = lastLocation != null;
                        intent.putExtra("is_locate", isLocate);

                        startActivity(intent);
                    }
                });
            }
        } else {
            storeLayout.setVisibility(View.GONE);
            oneStoreLayout.setVisibility(View.GONE);
        }

        // An empty seller description hides the description button; otherwise the text is passed
        // as a plain string extra.
        if (voucherEvent.getSellerDesc().equals(""))
            descriptionLayout.setVisibility(View.GONE);
        else {
            descriptionLayout.setVisibility(View.VISIBLE);

            descriptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(CouponContentActivity.this, CouponContentDescriptionActivity.class);
                    intent.putExtra("coupon_description", voucherEvent.getSellerDesc());
                    startActivity(intent);
                }
            });
        }

        favoriteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFavoriteClick();
            }
        });

        // Only opens the share menu; onShareClick and onBackPressed close it again.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareMenu.setVisibility(View.VISIBLE);
            }
        });

        contentLayout.setVisibility(View.VISIBLE);
    }

    private void loadData() {
        MemberConfig.LoginStatus status = loginManager.getLoginStatus();
        // A guest request sends only eventParams; a signed-in request adds the login helper before
        // the params, in that order.
        switch (status) {
            case NotYet:
                new CouponLoadTask(this, this).addParam(eventParams).execute();
                break;
            default:
                new CouponLoadTask(this, this).addParam(loginManager).addParam(eventParams).execute();
                break;
        }
    }

    /**
     * Text and left drawable are changed together so the label and icon always match isFavorite.
     */
    final void updateFavoriteIcon() {
        if (isFavorite) {
            favoriteTextView.setText(R.string.icon_addedfav);
            favoriteTextView.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.ic_btn_addfav_full_icon), null, null, null);
        } else {
            favoriteTextView.setText(R.string.icon_addfav);
            favoriteTextView.setCompoundDrawablesWithIntrinsicBounds(
                getResources().getDrawable(R.drawable.ic_btn_addfav_empty_icon), null, null, null);
        }
    }

    final void onFavoriteClick() {
        MemberConfig.LoginStatus status = loginManager.getLoginStatus();

        switch (status) {
            case NotYet:
                Intent intent = new Intent(this, LoginNewActivity.class);
                startActivityForResult(intent, UranusEnum.AnywhereDoor.Coupon.getValue());
                break;
            default:
                FavoriteParams params = new FavoriteParams();
                params.setVoucherId(voucherEvent.getId());
                // The request toggles the server flag: a collected event is sent Disabled and any
                // other is sent Initial. isFavorite is not changed here.
                if (voucherEvent.getUserFavoriteState().isCollect()) {
                    params.setCollectStatus(PromotionConfig.VoucherCollectStatus.Disabled);
                } else {
                    params.setCollectStatus(PromotionConfig.VoucherCollectStatus.Initial);
                }

                new CouponServiceTask(this, NetworkService.CouponService.SetFavorite, this)
                    .addParam(loginManager).addParam(params).execute();
                break;
        }
    }

    final void useCoupon() {
        Intent intent = new Intent();
        MemberConfig.LoginStatus status = loginManager.getLoginStatus();

        // Login is checked again because the status may have changed since the confirm dialog
        // opened; a guest goes to login instead of sending a request.
        switch (status) {
            case NotYet:
                intent = new Intent(this, LoginNewActivity.class);
                startActivityForResult(intent, UranusEnum.AnywhereDoor.Coupon.getValue());
                break;
            default:
                UseCouponParams params = new UseCouponParams();
                params.setVoucherId(voucherEvent.getId());
                params.setOrderStatus(PromotionConfig.VoucherOrderStatus.Used);

                new CouponServiceTask(this, NetworkService.CouponService.UseCoupon, this)
                    .addParam(loginManager).addParam(params).execute();
                break;
        }
    }

    /**
     * Public entry used by the refresh button; it repeats loadData with the same parameters.
     */
    public void reloadData() {
        loadData();
    }

    /**
     * Each share button passes its own view here. The shared text is built from the seller name
     * and contents with an empty first argument, and the menu is closed even for an unknown id.
     */
    public void onShareClick(View v) {
        ShareHelper2 helper = new ShareHelper2(this);
        helper.prepareDealShare("", voucherEvent.getSellerName(), voucherEvent.getContents());

        switch (v.getId()) {
            case R.id.btn_share_facebook:
                helper.shareToFacebook(1);
                break;
            case R.id.btn_share_email:
                helper.shareByEmail();
                break;
            case R.id.btn_share_sms:
                helper.shareBySms();
                break;
            default:
                break;
        }

        if (shareMenu.getVisibility() == View.VISIBLE) {
            shareMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // shareMenu is null until bindViews runs, so back works before the event loads.
        if (shareMenu != null && shareMenu.getVisibility() == View.VISIBLE) {
            shareMenu.setVisibility(View.GONE);
        } else {
            if (getIntent() != null) {
                // Only whether "is_external" is present matters, not its value. The home screen is
                // started, and then super.onBackPressed closes this screen.
                if (getIntent().hasExtra("is_external")) {
                    Intent intent = new Intent(this, HomeActivity.class);
                    startActivity(intent);
                }
            }
            super.onBackPressed();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        super.onActivityResult(reqCode, resultCode, data);
        try {
            // The request code is mapped back to its enum. A Facebook login that was not cancelled
            // retries the Facebook share by passing that button's view to onShareClick. A login
            // for Coupon reloads the event so favorite and used state reflect the signed-in user.
            // Any exception is logged, not rethrown.
            UranusEnum.AnywhereDoor sourceReq = UranusEnum.AnywhereDoor.getKey(reqCode);
            switch (sourceReq) {
                case LoginFacebookActivity:
                    if (resultCode != Activity.RESULT_CANCELED) {
                        View fb = findViewById(R.id.btn_share_facebook);
                        this.onShareClick(fb);
                    }
                    break;
                case Coupon:
                    loadData();
                    break;
            }
        } catch (Exception e) {
            AppLog.log(e);
        }
    }
}
