/*
 * Second step of sending a gift: the user picks a delivery route, either one of two messaging-app
 * rows or a phone/email row. An app row is enabled only when AppInstallChecker finds its app
 * installed, and it opens a quantity dialog whose OK button carries the chosen FriendTypeEnum as
 * its tag. Confirming builds a SendGiftFriendDTO and moves on to CardEditFragment. The phone row
 * skips the dialog and goes to SendGiftInfoFragment with the gift and the full list. The gift and
 * list come from the arguments set in newInstance, and the dialog's count state lives in
 * selectedCount and maxCount, which are reset each time it opens.
 */
package com.cysario.fly.mgm.send;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.AppInstallChecker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.mgm.card.CardEditFragment;
import com.cysario.fly.mgm.model.FriendTypeEnum;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.cysario.fly.mgm.model.SendableGiftDTO;
import com.cysario.fly.order.model.EmptyDTO;
import com.cysario.fly.pay.view.PayNavigationView;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;

public class SendGiftSelectTypeFragment extends BaseVuFragment {
    private PayNavigationView navigationView;
    private RelativeLayout messengerRow;
    private RelativeLayout lineRow;
    private RelativeLayout phoneRow;

    private TextView dealNameText;
    private TextView availableText;
    private TextView countText;
    private ImageView minusButton;
    private ImageView plusButton;
    private TextView okButton;
    private TextView cancelButton;

    /**
     * Built on first use by showCountDialog and reused for later opens.
     */
    private Dialog countDialog;

    /**
     * Stores the gift under "data" and the full list under "allGiftData"; getGift and getAllGifts
     * read them back.
     */
    public static SendGiftSelectTypeFragment newInstance(SendableGiftDTO dto, ArrayList<SendableGiftDTO> allGifts, int theme) {
        SendGiftSelectTypeFragment fragment = new SendGiftSelectTypeFragment();
        fragment.setPageTheme(theme);
        fragment.getArguments().putSerializable("data", dto);
        fragment.getArguments().putSerializable("allGiftData", allGifts);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound in onViewCreated rather than here.
        View view = inflater.inflate(R.layout.mgm_selectsendtype_fragment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        super.onViewCreated(view, b);

        try {

            messengerRow = (RelativeLayout) view.findViewById(R.id.rl_sendtype_messenger);
            lineRow = (RelativeLayout) view.findViewById(R.id.rl_sendtype_line);
            phoneRow = (RelativeLayout) view.findViewById(R.id.rl_sendtype_phone);
            navigationView = (PayNavigationView) view.findViewById(R.id.navigationView);

            messengerRow.setOnClickListener(messengerClickListener);
            lineRow.setOnClickListener(lineClickListener);
            phoneRow.setOnClickListener(phoneClickListener);

            navigationView.setStep(1);

            TextView lineInstallText = (TextView) view.findViewById(R.id.tv_sendtype_uninstall);
            TextView messengerInstallText = (TextView) view.findViewById(R.id.tv_sendtype_messenger_uninstall);

            // A missing app disables its row and shows that row's not-installed label; an
            // installed app does the reverse.
            if (AppInstallChecker.isMessengerInstalled(getActivity().getPackageManager())) {
                messengerRow.setEnabled(true);
                messengerInstallText.setVisibility(View.GONE);
            } else {
                messengerRow.setEnabled(false);
                messengerInstallText.setVisibility(View.VISIBLE);
            }

            if (AppInstallChecker.isLineInstalled(getActivity().getPackageManager())) {
                lineRow.setEnabled(true);
                lineInstallText.setVisibility(View.GONE);
            } else {
                lineRow.setEnabled(false);
                lineInstallText.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            ErrorLogger.log(e);
        } catch (Error e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // Records the screen view once the activity exists.
            AnalyticsTracker.sendAppView("選擇送禮方式");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    View.OnClickListener messengerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // Analytics runs in its own try, so a failure there, such as a missing gift, does
                // not stop the dialog from opening.
                AnalyticsTracker.sendEventWithPairs("選擇送禮方式", "Messenger", "label", getGift().getGiftInfo().getItemName());
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            try {
                showCountDialog(FriendTypeEnum.Facebook);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    View.OnClickListener lineClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                // Same split as the messenger row: the analytics event first, then the count
                // dialog with the Line type.
                AnalyticsTracker.sendEventWithPairs("選擇送禮方式", "Line", "label", getGift().getGiftInfo().getItemName());
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            try {
                showCountDialog(FriendTypeEnum.Line);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    View.OnClickListener phoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {
                AnalyticsTracker.sendEventWithPairs("選擇送禮方式", "手機或Email", "label", getGift().getGiftInfo().getItemName());
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            try {

                // Goes straight to SendGiftInfoFragment with a null third argument and no count
                // dialog; the list may be null, see getAllGifts.
                SendGiftInfoFragment fragment = SendGiftInfoFragment.newInstance(getGift(), getAllGifts(), null, getPageTheme());

                fragment.setLoadingState(getLoadingState());
                FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
                setActionBarTitleRes(R.string.mgm_title_select_friend);

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    public SendableGiftDTO getGift() {
        return (SendableGiftDTO) getArguments().getSerializable("data");
    }

    /**
     * An EmptyDTO stored under "allGiftData" counts as no list and yields null. A missing key also
     * yields null, and any other value is cast to ArrayList.
     */
    public ArrayList<SendableGiftDTO> getAllGifts() {
        Serializable result = getArguments().getSerializable("allGiftData");
        if (result != null && result instanceof EmptyDTO) {
            return null;
        } else {
            return (ArrayList<SendableGiftDTO>) result;
        }
    }

    /**
     * Only the OK button's tag changes between opens, so one dialog serves both app rows;
     * confirmCountClickListener reads that tag as the send type.
     */
    private void showCountDialog(FriendTypeEnum friendType) {
        try {

            // create dialog if necessary
            if (countDialog != null) {
                okButton.setTag(friendType);
                // Resets the count to 0 before showing again, so an earlier selection never
                // carries over.
                refreshCountDialog();
                countDialog.show();
                return;
            }

            View contentView = View.inflate(getActivity(), R.layout.mgm_selectsendtype_selectcount_fragment, null);
            dealNameText = (TextView) contentView.findViewById(R.id.tv_mgmselectcount_dealname);
            availableText = (TextView) contentView.findViewById(R.id.tv_mgmselectcount_available);

            minusButton = (ImageView) contentView.findViewById(R.id.iv_mgmselectcount_minus);
            countText = (TextView) contentView.findViewById(R.id.tv_mgmselectcount_count);
            plusButton = (ImageView) contentView.findViewById(R.id.iv_mgmselectcount_plus);

            okButton = (TextView) contentView.findViewById(R.id.tv_mgmselectcount_ok);
            cancelButton = (TextView) contentView.findViewById(R.id.tv_mgmselectcount_cancel);

            okButton.setTag(friendType);
            plusButton.setOnClickListener(plusClickListener);
            minusButton.setOnClickListener(minusClickListener);
            okButton.setOnClickListener(confirmCountClickListener);
            cancelButton.setOnClickListener(cancelCountClickListener);

            // Must run after the views above are bound, because it writes into them.
            refreshCountDialog();

            // Holo light dialog without an action bar, with the title feature removed; touches
            // outside it do not close it.
            countDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

            countDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            countDialog.setCanceledOnTouchOutside(false);
            countDialog.setContentView(contentView);

            // Copies the window's current attributes and widens them to full parent width with
            // content height; they are applied once the dialog is showing.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(countDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.FILL_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            countDialog.show();
            countDialog.getWindow().setAttributes(lp);

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private View.OnClickListener cancelCountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventWithPairs("選擇數量視窗", "取消", "label", getGift().getGiftInfo().getItemName());
            } catch (Exception e) {
                ErrorLogger.log(e);
            }


            try {
                countDialog.dismiss();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * Quantity chosen in the dialog, from 0 up to maxCount; refreshCountDialog resets it to 0.
     */
    private int selectedCount = 0;

    private View.OnClickListener confirmCountClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // Sends the chosen count together with the gift name before navigating.
                AnalyticsTracker.sendEventWithPairs("選擇數量視窗", "確定", "label", getGift().getGiftInfo().getItemName(), "count", String.valueOf(selectedCount));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }


            try {

                countDialog.dismiss();

                // The send type comes from the tag set by showCountDialog, so the last app row
                // tapped decides it.
                FriendTypeEnum selectedType = (FriendTypeEnum) v.getTag();

                SendGiftFriendDTO friend = new SendGiftFriendDTO();
                friend.setCount(selectedCount);
                friend.setType(selectedType);
                // The friend's value is the send type's own value and its name is left empty; the
                // count is the dialog's selection.
                friend.setValue(selectedType.getValue());
                friend.setName("");

                CardEditFragment fragment = CardEditFragment.newInstanceForFriend(getGift(), friend, getPageTheme());
                fragment.setLoadingState(getLoadingState());
                // Registers this fragment as the target with request code 123, so CardEditFragment
                // can deliver a result back to it.
                fragment.setTargetFragment(SendGiftSelectTypeFragment.this, 123);
                FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), fragment, getActionBarTitle());
                setActionBarTitleRes(R.string.mgm_cardedit_title);

            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * Upper bound for selectedCount, taken from the gift's available count in refreshCountDialog.
     */
    private int maxCount = 0;

    private View.OnClickListener plusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {

                // Capped at maxCount: with maxCount 2, three taps show 1, 2, 2.
                if (selectedCount < maxCount) {
                    selectedCount++;
                    countText.setText(String.valueOf(selectedCount));
                }

                // After any plus tap the minus button is shown, the controls are marked active and
                // OK is enabled.
                minusButton.setVisibility(View.VISIBLE);
                minusButton.setActivated(true);
                countText.setActivated(true);
                plusButton.setActivated(true);
                okButton.setEnabled(true);

            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            try {
                // Logs the count as it stands after the tap.
                AnalyticsTracker.sendEventWithPairs("選擇數量視窗", "加", "label", String.valueOf(selectedCount));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    private View.OnClickListener minusClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            try {

                // Never goes below 0; a tap at 1 reaches 0, and the block below returns the dialog
                // to its inactive look with OK disabled.
                if (selectedCount > 0) {
                    selectedCount--;
                    countText.setText(String.valueOf(selectedCount));
                }

                if (selectedCount == 0) {
                    minusButton.setVisibility(View.GONE);
                    countText.setActivated(false);
                    plusButton.setActivated(false);
                    okButton.setEnabled(false);
                }

            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            try {
                AnalyticsTracker.sendEventWithPairs("選擇數量視窗", "減", "label", String.valueOf(selectedCount));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * Restores the dialog's starting state: count 0, limit taken from the gift, minus hidden and
     * OK disabled, so a quantity of zero cannot be confirmed until plus is tapped.
     */
    private void refreshCountDialog() {
        try {
            SendableGiftDTO giftItem = getGift();

            selectedCount = 0;
            maxCount = giftItem.getCount();

            dealNameText.setText(giftItem.getGiftInfo().getItemName());
            availableText.setText(String.valueOf(maxCount));
            countText.setText(String.valueOf(selectedCount));

            countText.setActivated(false);
            minusButton.setVisibility(View.GONE);
            plusButton.setActivated(false);
            okButton.setEnabled(false);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
