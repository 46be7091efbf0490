/*
 * Shows who receives an order: name and phone, plus either a delivery address or store-pickup
 * details with the shipment number, a tracking link and the pickup time. The two factories decide
 * the mode through the "isStorePickup" argument, and only the pickup factory stores a shipment.
 * onCreate builds a ReceiverActionHandler around this fragment before any view exists. Taps on the
 * tracking link and on the store address go through that handler, which calls back into
 * copyShipInfo, openOrderIssue or openMap here.
 */
package com.cysario.fly.order.ordercontent;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.order.model.OrderShipDTO;
import com.cysario.fly.pay.model.PickupStoreDTO;
import com.teldebex.e7plife.R;

public class ReceiverFragment extends BaseFragment implements ReceiverView
{

    /**
     * Stores no shipDto or orderGuid, so onCreateView hides the pickup groups and the shipment
     * number. The tracking link shows the empty-query text, and tapping it does nothing because
     * the click handler needs a shipDto.
     */
    public static ReceiverFragment newInstance(String name, String phone, String address, int pageTheme)
    {
        ReceiverFragment content = new ReceiverFragment();
        content.setPageTheme(pageTheme);
        Bundle data = content.getArguments();
        data.putString("name", name);
        data.putString("phone", phone);
        data.putString("address", address);
        data.putBoolean("isStorePickup", false);
        return content;
    }

    /**
     * The address argument is never stored here, and isStorePickup is true, so the address group
     * is always hidden for this mode.
     */
    public static ReceiverFragment newStorePickupInstance(String name, String phone, String orderGuid, OrderShipDTO shipDto, int pageTheme)
    {
        ReceiverFragment content = new ReceiverFragment();
        content.setPageTheme(pageTheme);
        Bundle data = content.getArguments();
        data.putString("name", name);
        data.putString("phone", phone);
        data.putString("orderGuid", orderGuid);
        data.putSerializable("shipDto",shipDto);
        data.putBoolean("isStorePickup", true);
        return content;
    }

    private TextView nameView;
    private TextView phoneView;
    private TextView addressView;
    private LinearLayout addressGroup;
    private TextView pickupStoreNameView;
    private TextView pickupStoreAddressView;
    private LinearLayout pickupStoreGroup;
    private LinearLayout shipInfoGroup;
    private TextView shipNoView;
    private TextView shipWebsiteView;
    private TextView pickupTimeView;
    private LinearLayout pickupTimeGroup;
    /**
     * Set only from shipDto in onCreateView; it stays null without a shipment, and that is what
     * hides the pickup groups.
     */
    private PickupStoreDTO pickupStore = null;
    /**
     * Assigned in onCreate, so it is already set when the click listeners built in onCreateView
     * run.
     */
    private ReceiverActionListener actionListener;
    private OrderShipDTO shipDto;

    /**
     * Read from the arguments on each call; Bundle.getBoolean returns false when the key is
     * missing.
     */
    private boolean isStorePickup() {
        return getArguments().getBoolean("isStorePickup");
    }
    /**
     * Null for instances from newInstance, which stores no order GUID; openOrderIssue then does
     * nothing, because of its empty check.
     */
    private String getOrderGuid(){
        return getArguments().getString("orderGuid");
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.order_content_receiver_fragment, container, false);
		setRootView(root);
        try
        {

            nameView = root.findViewById(R.id.txt_item_info_addressee_name);
            phoneView =  root.findViewById(R.id.txt_item_info_addressee_phone);

            addressGroup = root.findViewById(R.id.llAddresseeAddressGroup);
            addressView = root.findViewById(R.id.txt_item_info_addressee_address);


            pickupStoreGroup = root.findViewById(R.id.llPickupStoreGroup);
            pickupStoreNameView = root.findViewById(R.id.tvPickupStoreName);
            pickupStoreAddressView = root.findViewById(R.id.tvPickupStoreAddress);

            shipInfoGroup = root.findViewById(R.id.llShipInfoGroup);
            shipNoView = root.findViewById(R.id.tvShipInfoNo);
            shipWebsiteView = root.findViewById(R.id.tvShipInfoWeb);
            pickupTimeGroup = root.findViewById(R.id.llPickupTimeGroup);
            pickupTimeView = root.findViewById(R.id.tvPickupTime);

            // The two-argument getString returns "" both when the key is absent and when a null
            // was stored, so the empty checks below also cover nulls passed to the factories.
            String name = getArguments().getString("name", "");
            String phone = getArguments().getString("phone", "");
            String address = getArguments().getString("address", "");


            // Null for instances built by newInstance.
            shipDto = (OrderShipDTO) getArguments().getSerializable("shipDto");
            if (shipDto != null)
            {
                pickupStore = shipDto.getPickupStore();
            }

            if (FlyTextUtils.isNullOrEmpty(name))
            {
                nameView.setVisibility(View.GONE);
            }
            else
            {
                nameView.setVisibility(View.VISIBLE);
                nameView.setText(name);
            }

            if (FlyTextUtils.isNullOrEmpty(phone))
            {
                phoneView.setVisibility(View.GONE);
            }
            else
            {
                phoneView.setVisibility(View.VISIBLE);
                phoneView.setText(phone);
            }

            // The address group is hidden when the address is empty or in pickup mode; otherwise
            // only the address text is filled and made visible.
            if (FlyTextUtils.isNullOrEmpty(address) || isStorePickup())
            {
                addressGroup.setVisibility(View.GONE);
            }
            else
            {
                addressView.setVisibility(View.VISIBLE);
                addressView.setText(address);
            }

            //單號
            shipInfoGroup.setVisibility(View.VISIBLE);
            // The shipment group is always made visible just above, but the number line appears
            // only when both the company name and the number are present; the company name is
            // passed with a trailing space into order_ship_company_no.
            if (shipDto != null && !FlyTextUtils.isNullOrEmpty(shipDto.getShipCompanyName()) && !FlyTextUtils.isNullOrEmpty(shipDto.getShipNo())) {

                shipNoView.setText(getString(R.string.order_ship_company_no
                        , (FlyTextUtils.isNullOrEmpty(shipDto.getShipCompanyName())) ? "":shipDto.getShipCompanyName() + " "
                        , (FlyTextUtils.isNullOrEmpty(shipDto.getShipNo())) ? "" : shipDto.getShipNo() ));
            } else {
                shipNoView.setVisibility(View.GONE);
            }

            // Attached even when there is no shipment, so the click re-checks both fields before
            // asking the handler, which then chooses between copying and the issue form.
            shipWebsiteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null && shipDto != null) {

                        actionListener.queryShip(getOrderGuid(),shipDto);

                    }
                }
            });

            // The label tells whether a tracking website exists. Without one, a tap still reaches
            // the handler, which opens the order issue form, as long as an order GUID is set.
            if (shipDto != null && !FlyTextUtils.isNullOrEmpty(shipDto.getShipWebsite())) {
                shipWebsiteView.setText(R.string.order_ship_query);
            } else {
                shipWebsiteView.setText(R.string.order_ship_query_empty);
            }

            //配送方式:店取
            if ((isStorePickup() && shipDto == null) || pickupStore == null) {
                // pickupStore can only be non-null when shipDto is non-null, so the else branch
                // below may read shipDto without a check.
                pickupStoreGroup.setVisibility(View.GONE);
                pickupTimeGroup.setVisibility(View.GONE);
            }
            else
            {
                // The store group is hidden only when both the name and the address are empty;
                // otherwise each line is shown or hidden on its own.
                if (FlyTextUtils.isNullOrEmpty(pickupStore.getStoreName()) && FlyTextUtils.isNullOrEmpty(pickupStore.getStoreAddr()))
                    pickupStoreGroup.setVisibility(View.GONE);
                else
                {
                    pickupStoreGroup.setVisibility(View.VISIBLE);
                    if (FlyTextUtils.isNullOrEmpty(pickupStore.getStoreName())) {
                        pickupStoreNameView.setVisibility(View.GONE);
                    }
                    else
                    {
                        pickupStoreNameView.setVisibility(View.VISIBLE);
                        pickupStoreNameView.setText(pickupStore.getStoreName());
                    }
                    if (FlyTextUtils.isNullOrEmpty(pickupStore.getStoreAddr())) {
                        pickupStoreAddressView.setVisibility(View.GONE);
                    }
                    else
                    {
                        pickupStoreAddressView.setVisibility(View.VISIBLE);
                        pickupStoreAddressView.setText(pickupStore.getStoreAddr());
                        // Tapping the address goes through the handler to openMap; the empty
                        // re-check inside mirrors the one that made this view visible.
                        pickupStoreAddressView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                if (!FlyTextUtils.isNullOrEmpty(pickupStore.getStoreAddr())) {
                                    actionListener.openMap(pickupStore.getStoreAddr());
                                }

                            }
                        });
                    }
                }

                // The pickup time row depends only on the customer received time of the shipment.
                if(FlyTextUtils.isNullOrEmpty(shipDto.getCustomerReceivedTime())){
                    pickupTimeGroup.setVisibility(View.GONE);
                }
                else {
                    pickupTimeGroup.setVisibility(View.VISIBLE);
                    pickupTimeView.setText(shipDto.getCustomerReceivedTime());
                }

            }
        }
        catch (Exception e)
        {
            LogUtils.logException(e);
        }
        return root;
    }

    @Override
    public void copyShipInfo(final OrderShipDTO orderShipDTO) {
        try {

            // Captured in a final local so the dialog's inner listener can read it later.
            final String url = orderShipDTO.getShipWebsite();

            SystemUtility.copyToClipboard(getActivity(), orderShipDTO.getShipNo());
            showConfirmDialog(
                    "",
                    getString(R.string.order_ship_copy),
                    getString(R.string.btn_cancel),
                    null,
                    getString(R.string.btn_go),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // If no app can open the URL, startActivity throws; the inner
                                // catch logs it and the dialog flow ends there.
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                ReceiverFragment.this.startActivity(intent);
                                AnalyticsTracker.sendEventNoParams("訂單內容", "點擊前往");
                            } catch (Exception e) {
                                LogUtils.logException(e);
                            }
                        }
                    });

        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void openOrderIssue(String orderGuid) {
        try {
            if (!FlyTextUtils.isNullOrEmpty(orderGuid)) {
                AnalyticsTracker.sendEventNoParams("客服中心_問題類別", "訂單問題");
                Intent intent = new Intent(getActivity(), CrmActivity.class);
                intent.putExtra("issueType", 2);
                intent.putExtra("orderGuid", orderGuid);
                startActivity(intent);
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler receives this fragment as its ReceiverView, so its callbacks land in the
        // methods of this class.
        actionListener = new ReceiverActionHandler(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            AnalyticsTracker.sendAppView(getActionBarTitle());
        } catch (Exception e) {
            LogUtils.logException(e);
        }

    }

    @Override
    public void openMap(String storeAddr) {
        try {
            if (!FlyTextUtils.isNullOrEmpty(storeAddr)) {
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(storeAddr));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                getActivity().startActivity(mapIntent);
            }

        } catch (Exception e) {
            LogUtils.logObject(e);
        }

    }

}
