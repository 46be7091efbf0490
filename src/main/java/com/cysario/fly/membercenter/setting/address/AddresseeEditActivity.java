/*
 * Lets the user create or edit one addressee and hands the result back to the calling screen.
 * initContent turns the intent extras into an AddresseeDraft, then populateViews fills the form
 * and wires the done button, and updateTitle picks the action bar title; both read the draft, so
 * it must exist first. On done, the form values are copied into the draft and validated, then
 * written into the delivery object by applyChanges. The activity then returns RESULT_OK with
 * "data_edit_done" and, for edits only, "data_position".
 */
package com.cysario.fly.membercenter.setting.address;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.cysario.fly.FlyBaseToolbarActivity;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ColorUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercenter.MemberAddressView;
import com.cysario.fly.membercenter.model.user.UserAddressDTO;
import com.cysario.fly.membercenter.model.user.UserMemberDeliveryDTO;
import com.teldebex.e7plife.R;

public class AddresseeEditActivity extends FlyBaseToolbarActivity {
    /**
     * Read from "pay_delivery_type" only when the intent has extras; otherwise it stays 0, the
     * mode that requires an address.
     */
    private int deliveryType;

    /**
     * Stays null if initContent finishes early because the delivery to edit is missing.
     */
    private AddresseeDraft draft = null;

    /**
     * Keeps the form strings apart from the delivery object, so the object changes only after
     * validation passes and applyChanges runs.
     */
    private class AddresseeDraft {
        /**
         * -1 marks a new addressee; isNew tests exactly this value, and the done handler omits
         * "data_position" for it.
         */
        public int position = -1;
        public UserMemberDeliveryDTO delivery = null;

        public String name = "";
        public String city = "";
        public String town = "";
        public String address = "";
        public String mobile = "";

        AddresseeDraft() {
            delivery = new UserMemberDeliveryDTO();
        }

        /**
         * Copies the name and mobile; the three address strings stay "" when the delivery has no
         * address object.
         */
        AddresseeDraft(int position, UserMemberDeliveryDTO delivery) {
            this.position = position;
            this.delivery = delivery;

            name = delivery.getContactName();
            mobile = delivery.getMobile();
            UserAddressDTO address = delivery.getAddressObj();

            if (address != null) {
                this.city = address.getCityName();
                this.town = address.getTownshipName();
                this.address = address.getAddressDesc();
            }
        }

        public UserMemberDeliveryDTO getDelivery() {
            return this.delivery;
        }

        public int getPosition() {
            return this.position;
        }

        public boolean isNew() {
            return this.position == -1;
        }

        /**
         * Writes into the delivery object held by the draft and returns that same object. The
         * contact name is reused as the address alias.
         */
        public UserMemberDeliveryDTO applyChanges() {
            delivery.setContactName(name);
            delivery.setAddressAlias(name);
            delivery.getAddressObj().update(city, town, address);
            delivery.setMobile(mobile);

            return delivery;
        }
    }


    /**
     * Needs draft to be set; the title text depends only on isNew.
     */
    private void updateTitle()  {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(draft.isNew() ? "新增收件人資訊" : "編輯收件人資訊");
    }

    /**
     * Inflates the form into the container frame and shows the draft values. For positive types,
     * the address title and view become INVISIBLE, keeping their space, and the pickup mobile
     * notice is shown; for type 0, the notice is GONE.
     */
    private void populateViews() {
        final FrameLayout container = findViewById(R.id.container);
        container.addView(View.inflate(this, R.layout.member_center_edit_addressee, null));

        EditText editName = (EditText) findView(R.id.edit_edit_addressee_name);
        EditText editMobile = (EditText) findView(R.id.edit_edit_addressee_mobile);
        editName.setText(draft.name);
        editMobile.setText(draft.mobile);

        TextView memberAddressTitle = (TextView)findView(R.id.tvMemberAddressTitle);
        MemberAddressView memberAddressView = (MemberAddressView) findView(R.id.memberAddressView);

        //先顯示給使用者看
        memberAddressView.setCity(draft.city);
        memberAddressView.setTown(draft.town);
        memberAddressView.setAddress(draft.address);

        TextView pickupMobileNotice = (TextView)findView(R.id.tvPickupMobileNotice);
        if (deliveryType > 0){
            memberAddressTitle.setVisibility(View.INVISIBLE);
            memberAddressView.setVisibility(View.INVISIBLE);

            Drawable mobileIcon = ContextCompat.getDrawable(this, R.drawable.ico_c_g_08);
            // setCompoundDrawables draws the icon with the bounds it already has, so without this
            // call the icon would have zero size.
            mobileIcon.setBounds(0, 0, mobileIcon.getMinimumWidth(), mobileIcon.getMinimumHeight());
            mobileIcon.setColorFilter(new PorterDuffColorFilter( ColorUtils.getColor3(R.color.green_5ca577), PorterDuff.Mode.SRC_IN));

            pickupMobileNotice.setVisibility(View.VISIBLE);
            pickupMobileNotice.setCompoundDrawables(mobileIcon,null,null,null);
        }
        else{
            pickupMobileNotice.setVisibility(View.GONE);
        }


        Button btnDone = (Button) findView (R.id.btn_edit_addressee_done);
        // Checks run in order: name, mobile present, mobile format (positive types), and address
        // complete (type 0). The first failure shows an alert and returns, leaving the delivery
        // untouched. Example: type 1, name "A", mobile "123"; if isMobileNumber rejects it, the
        // store-pickup format alert shows.
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    MemberAddressView memberAddressView = (MemberAddressView) findView(R.id.memberAddressView);
                    // Reads the address view's values at tap time, so for positive types the
                    // hidden view's values still reach the draft and the delivery.
                    draft.city = memberAddressView.getCity();
                    draft.town = memberAddressView.getTown();
                    draft.address = memberAddressView.getAddress();

                    // Trimming makes input of only spaces count as empty.
                    draft.name = getInputText(R.id.edit_edit_addressee_name).trim();
                    draft.mobile = getInputText(R.id.edit_edit_addressee_mobile).trim();

                    if (draft.name.length() == 0) {
                        showAlert(R.string.alert_receiver_name_empty);
                        return;
                    }

                    if (draft.mobile.length() == 0) {
                        //揀選 / 到府
                        if (deliveryType > 0)
                            showAlert(R.string.alert_receiver_mobile_empty);
                        else
                            showAlert(R.string.alert_receiver_phone_empty);
                        return;
                    }

                    if (deliveryType > 0){
                        if (!FlyTextUtils.isMobileNumber(draft.mobile)) {
                            //揀選 / 到府
                            showAlert(R.string.alert_mobilenumber_error_format_store_pickup);
                            return;
                        }
                    }
                    else {
                        if (FlyTextUtils.isNullOrEmpty(draft.mobile)) {
                            showAlert(R.string.alert_receiver_phone_empty);
                            return;
                        }
                    }


                    // The address is required only for type 0, and any of the three parts being
                    // empty fails the check.
                    if (deliveryType == 0) {
                        if (draft.city.length() == 0 || draft.town.length() == 0 || draft.address.length() == 0) {
                            showAlert(R.string.alert_receiver_address_empty);
                            return;
                        }
                    }

                    // Runs only after every check has passed, so the delivery is changed once per
                    // successful save.
                    draft.applyChanges();

                    Intent resultIntent = new Intent();
                    resultIntent.putExtra("data_edit_done", draft.getDelivery());
                    // The receiver can tell a new addressee from an edit by whether
                    // "data_position" is present.
                    if (!draft.isNew()) {
                        resultIntent.putExtra("data_position", draft.getPosition());
                    }

                    setResult(RESULT_OK, resultIntent);
                    finish();


                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Acts like back, finishing without a result, so the caller sees a cancel.
            case android.R.id.home:
                // app icon in action bar clicked; go home
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * There are three paths: no extras gives a new draft with type 0; position -1 gives a new
     * draft; any other position loads "data_to_edit" for editing.
     */
    @Override
    public void initContent(ViewGroup container) {
        if (getIntent() == null || getIntent().getExtras() == null) {
            AnalyticsTracker.sendAppView("新增收件人");
            draft = new AddresseeDraft();
        } else {
            int position = getIntent().getIntExtra("data_position", -1);
            deliveryType = getIntent().getIntExtra("pay_delivery_type", 0);
            if (position != -1) {
                AnalyticsTracker.sendAppView("編輯收件人");
                UserMemberDeliveryDTO delivery = (UserMemberDeliveryDTO) getIntent().getSerializableExtra("data_to_edit");
                if (delivery == null) {
                    // Returns before populateViews and updateTitle, which would otherwise read the
                    // null draft.
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                } else {
                    draft = new AddresseeDraft(position, delivery);
                }
            } else {
                AnalyticsTracker.sendAppView("新增收件人");
                draft = new AddresseeDraft();
            }
        }

        populateViews();
        updateTitle();
    }
}
