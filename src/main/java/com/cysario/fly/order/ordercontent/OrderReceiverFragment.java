/*
 * Shows an order's recipient name and phone, either a delivery address or a pickup store, the
 * carrier and shipment number, a tracking link and the pickup time. One factory is for home
 * delivery, with an address, and the other is for store pickup, with an order id and an
 * OrderShipDTO. A boolean argument records which kind it is. onCreateView binds every view and
 * sets visibility from these arguments. Clicks on the tracking text and the store address go
 * through a ReceiverActionHandler, which onActivityCreated builds with this fragment. The three
 * listener methods at the end do the actual work: opening the support screen, copying the shipment
 * number, or opening a map.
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
import com.cysario.fly.app.utility.BeaconHelper;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.crm.CrmActivity;
import com.cysario.fly.order.model.OrderShipDTO;
import com.cysario.fly.pay.model.PickupStoreDTO;
import com.teldebex.e7plife.R;

public class OrderReceiverFragment extends BaseFragment implements ReceiverListener
{
    private TextView nameText;
    private TextView phoneText;
    private LinearLayout addresseeGroup;
    private TextView addressText;
    private LinearLayout pickupStoreGroup;
    private TextView pickupStoreNameText;
    private TextView pickupStoreAddressText;
    private LinearLayout shipInfoGroup;
    private TextView shipNoText;
    private TextView shipWebText;
    private LinearLayout pickupTimeGroup;
    private TextView pickupTimeText;

    /**
     * Created in onActivityCreated, which runs after onCreateView, so it is still null while the
     * views are bound. Click handlers read it only when tapped.
     */
    private ReceiverActionHandler actionHandler;
    /**
     * Set only from the store-pickup factory's argument. Home-delivery instances keep it null, so
     * their shipment number, tracking link and pickup sections show their empty variants.
     */
    private OrderShipDTO shipDto;
    /**
     * Stays null unless shipDto exists and supplies a pickup store. A null value hides the pickup
     * store and pickup time groups.
     */
    private PickupStoreDTO pickupStore = null;

    /**
     * No order id or shipment data is stored here, so getOrderGuid() returns null and the tracking
     * click does nothing for these instances.
     */
    public static OrderReceiverFragment newInstance(String name, String phone, String address, int theme)
    {
        OrderReceiverFragment orf = new OrderReceiverFragment();
        orf.setPageTheme(theme);
        orf.getArguments().putString("name", name);
        orf.getArguments().putString("phone", phone);
        orf.getArguments().putString("address", address);
        orf.getArguments().putBoolean("isStorePickup", false);
        return orf;
    }

    /**
     * The shipment DTO is stored as a serializable argument, so onCreateView works from the copy
     * it reads back from the Bundle.
     */
    public static OrderReceiverFragment newStorePickupInstance(String name, String phone, String orderGuid, OrderShipDTO shipDto, int pageTheme)
    {
        OrderReceiverFragment orf = new OrderReceiverFragment();
        orf.setPageTheme(pageTheme);
        orf.getArguments().putString("name", name);
        orf.getArguments().putString("phone", phone);
        orf.getArguments().putString("orderGuid", orderGuid);
        orf.getArguments().putSerializable("shipDto", shipDto);
        orf.getArguments().putBoolean("isStorePickup", true);
        return orf;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        try
        {
            // call tracker
            AnalyticsTracker.sendAppView(getActionBarTitle());
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        actionHandler = new ReceiverActionHandlerImpl(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.order_content_receiver_fragment, container, false);
        setRootView(view);

        try
        {
            nameText = (TextView) view.findViewById(R.id.txt_item_info_addressee_name);
            phoneText = (TextView) view.findViewById(R.id.txt_item_info_addressee_phone);

            addresseeGroup = (LinearLayout) view.findViewById(R.id.llAddresseeAddressGroup);
            addressText = (TextView) view.findViewById(R.id.txt_item_info_addressee_address);

            pickupStoreGroup = (LinearLayout) view.findViewById(R.id.llPickupStoreGroup);
            pickupStoreNameText = (TextView) view.findViewById(R.id.tvPickupStoreName);
            pickupStoreAddressText = (TextView) view.findViewById(R.id.tvPickupStoreAddress);

            shipInfoGroup = (LinearLayout) view.findViewById(R.id.llShipInfoGroup);
            shipNoText = (TextView) view.findViewById(R.id.tvShipInfoNo);
            shipWebText = (TextView) view.findViewById(R.id.tvShipInfoWeb);

            pickupTimeGroup =  (LinearLayout) view.findViewById(R.id.llPickupTimeGroup);
            pickupTimeText = (TextView) view.findViewById(R.id.tvPickupTime);

            // Missing strings fall back to "", which the checks below treat the same as null and
            // hide the matching view.
            String name = getArguments().getString("name", "");
            String phone = getArguments().getString("phone", "");
            String address = getArguments().getString("address", "");
            shipDto = (OrderShipDTO) getArguments().getSerializable("shipDto");
            if (shipDto != null)
            {
                pickupStore = shipDto.getPickupStore();
            }

            // 收件者姓名
            if (StringUtils.isNullOrEmpty(name))
            {
                nameText.setVisibility(View.GONE);
            } else
            {
                nameText.setVisibility(View.VISIBLE);
                nameText.setText(name);
            }

            // 收件者電話
            if (StringUtils.isNullOrEmpty(phone))
            {
                phoneText.setVisibility(View.GONE);
            } else
            {
                phoneText.setVisibility(View.VISIBLE);
                phoneText.setText(phone);
            }

            // 收件地址
            if (StringUtils.isNullOrEmpty(address) || isStorePickup())
            {
                // 若是超取狀態就隱藏
                addresseeGroup.setVisibility(View.GONE);
            } else
            {
                // Only the address text is made visible here; the group keeps the visibility set
                // in the layout. For store pickup the whole group is hidden even if an address is
                // present.
                addressText.setVisibility(View.VISIBLE);
                addressText.setText(address);
            }

            // 物流公司與宅急便單號
            shipInfoGroup.setVisibility(View.VISIBLE);
            // The shipment line is shown only when both the carrier name and the number are
            // non-empty.
            if ( shipDto == null || StringUtils.isNullOrEmpty(shipDto.getShipCompanyName()) || StringUtils.isNullOrEmpty(shipDto.getShipNo()))
            {
                shipNoText.setVisibility(View.GONE);
            }else
            {
                // Since both values passed the check above, each conditional takes its non-empty
                // branch. For example, carrier "X" and number "123" give the format arguments "X "
                // and "123", with the trailing space separating the two.
                shipNoText.setText(getString(R.string.order_ship_company_no,
                                             StringUtils.isNullOrEmpty(shipDto.getShipCompanyName()) ? "" : shipDto.getShipCompanyName() + " ",
                                             StringUtils.isNullOrEmpty(shipDto.getShipNo()) ? "" : shipDto.getShipNo()));
            }

            // The listener is attached even when there is no shipment data; at click time it does
            // nothing if the handler or shipDto is still null.
            shipWebText.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (actionHandler == null || shipDto == null)
                    {
                        return;
                    }
                    actionHandler.queryShipInfo(getOrderGuid(), shipDto);
                }
            });

            // Only the label changes when no tracking website is known; the click listener stays
            // in place either way.
            if (shipDto == null || StringUtils.isNullOrEmpty(shipDto.getShipWebsite()))
            {
                shipWebText.setText(R.string.order_ship_query_empty);
            } else
            {
                shipWebText.setText(R.string.order_ship_query);
            }

            // Reaching the else branch means pickupStore is non-null, and it can only be set from
            // a non-null shipDto. The pickup time lookup below can therefore read shipDto
            // directly.
            if ((isStorePickup() && shipDto == null) || pickupStore == null)
            {
                pickupStoreGroup.setVisibility(View.GONE);
                pickupTimeGroup.setVisibility(View.GONE);
            } else
            {
                // The group is hidden only when both name and address are empty. If just one is
                // present, the group shows and only that line is visible.
                if (StringUtils.isNullOrEmpty(pickupStore.getStoreName()) && StringUtils.isNullOrEmpty(pickupStore.getStoreAddr()))
                {
                    pickupStoreGroup.setVisibility(View.GONE);
                } else
                {
                    pickupStoreGroup.setVisibility(View.VISIBLE);

                    // 取貨門市
                    if (StringUtils.isNullOrEmpty(pickupStore.getStoreName()))
                    {
                        pickupStoreNameText.setVisibility(View.GONE);
                    } else
                    {
                        pickupStoreNameText.setVisibility(View.VISIBLE);
                        pickupStoreNameText.setText(pickupStore.getStoreName());
                    }

                    // 取貨地址
                    if (StringUtils.isNullOrEmpty(pickupStore.getStoreAddr()))
                    {
                        pickupStoreAddressText.setVisibility(View.GONE);
                    } else
                    {
                        pickupStoreAddressText.setVisibility(View.VISIBLE);
                        pickupStoreAddressText.setText(pickupStore.getStoreAddr());
                        // Tapping the store address rechecks it at click time and passes it to the
                        // action handler.
                        pickupStoreAddressText.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View v)
                            {
                                if (!StringUtils.isNullOrEmpty(pickupStore.getStoreAddr()))
                                {
                                    actionHandler.openStoreAddress(pickupStore.getStoreAddr());
                                }
                            }
                        });

                    }
                }
                // 取貨時間
                if (StringUtils.isNullOrEmpty(shipDto.getCustomerReceivedTime()))
                {
                    pickupTimeGroup.setVisibility(View.GONE);
                } else
                {
                    pickupTimeGroup.setVisibility(View.VISIBLE);
                    pickupTimeText.setText(shipDto.getCustomerReceivedTime());
                }
            }
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
        }

        return view;
    }

    /**
     * A missing flag reads as false, which the Bundle default returns, so such instances behave as
     * home delivery.
     */
    private boolean isStorePickup()
    {
        return getArguments().getBoolean("isStorePickup");
    }

    /**
     * Only the store-pickup factory sets this key, so home-delivery instances get null.
     */
    private String getOrderGuid()
    {
        return getArguments().getString("orderGuid");
    }

    /**
     * An empty order id is ignored. Otherwise an analytics event is sent and CrmActivity is
     * started with issue type 2 and the order id as extras.
     */
    @Override
    public void onCrmIssueSelected(String orderGuid)
    {
        try
        {
            if (StringUtils.isNullOrEmpty(orderGuid))
            {
                return;
            }
            AnalyticsTracker.sendEventNoParams("客服中心_問題類別", "訂單問題");

            Intent CrmIt = new Intent(getActivity(), CrmActivity.class);
            CrmIt.putExtra("issueType", 2);
            CrmIt.putExtra("orderGuid", orderGuid);
            startActivity(CrmIt);
        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
        }
    }

    /**
     * Copies the shipment number to the clipboard and then asks in a confirm dialog whether to
     * open the tracking site. Only the confirm button opens it, through an ACTION_VIEW intent on
     * the site URL.
     */
    @Override
    public void onShipInfoSelected(OrderShipDTO shipDTO)
    {
        try
        {
            // The URL is read before the dialog is shown and held in a final local so that the
            // dialog's listener can use it later.
            final String websiteUrl = shipDTO.getShipWebsite();
            BeaconHelper.copyToClipboard(getActivity(), shipDTO.getShipNo());

            // 複製貨運單號後，詢問是否前往查詢網站
            showConfirmDialog(
                    "",
                    getString(R.string.order_ship_copy),
                    getString(R.string.btn_cancel),
                    null,
                    getString(R.string.btn_go),
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            try
                            {
                            	// A null URL makes Uri.parse throw, and a URL that no app can open
                            	// throws ActivityNotFoundException; both are caught and logged
                            	// below.
                            	Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(websiteUrl));
                            	startActivity(it);
                            	AnalyticsTracker.sendEventNoParams("訂單內容", "點擊前往");
                            }
                            catch (Exception e)
                            {
                                ErrorLogger.logException(e);
                            }
                        }
                    });

        }
        catch (Exception e)
        {
            ErrorLogger.logException(e);
        }
    }

    @Override
    public void onAddressMapSelected(String address)
    {
        try
        {
            if (!StringUtils.isNullOrEmpty(address))
            {
                // The geo URI with 0,0 and a q query asks a map app to search for the address
                // text. Uri.encode escapes it, so "1 Main St" becomes "1%20Main%20St".
                Uri geoUri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
                Intent mapCall = new Intent(Intent.ACTION_VIEW, geoUri);
                getActivity().startActivity(mapCall);
            }
        }
        catch (Exception e)
        {
            // Failures here, such as no map app being installed, are logged with logObject rather
            // than logException.
            ErrorLogger.logObject((Object) e);
        }
    }
}
