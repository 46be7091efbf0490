/*
 * Lets the user pick how to send a gift and, for Messenger or Line, how many to send. The gift and
 * the full gift list come in the arguments bundle and are read back through getGiftData and
 * getAllGiftData. Messenger and Line open one reusable count dialog, whose OK button carries the
 * chosen FriendTypeEnum as its tag and replaces this screen with MgmCardEditFragment. Phone or
 * Email skips the dialog and goes straight to SelectGiftFriendFragment. The dialog's views,
 * selectedCount and maxCount are shared by the listeners, and onDestroyView drops the dialog so
 * the next view builds a new one.
 */
package com.cysario.fly.mgm.send;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.ShareIntents;
import com.cysario.fly.mgm.card.MgmCardEditFragment;
import com.cysario.fly.mgm.model.FriendTypeEnum;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.cysario.fly.mgm.model.SendableGiftDTO;
import com.cysario.fly.order.model.EmptyDTO;
import com.cysario.fly.pay.view.PayNavigationView;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 選擇送禮方式和好友
 */
public class SendTypeFragment extends ProgressFragment {

    // UI
    private RelativeLayout messengerLayout;
    private RelativeLayout lineLayout;
    private RelativeLayout phoneLayout;
    private PayNavigationView payNavigation;

    private TextView dealNameText;
    private TextView availableText;
    private ImageView minusButton;
    private TextView countText;
    private ImageView plusButton;
    private TextView okButton;
    private TextView cancelButton;

    private Dialog countDialog;


    /**
     * Puts the chosen gift under "data" and the full list under "allGiftData" in the arguments
     * bundle, where the two getters at the end read them back. pageTheme is passed on to each
     * fragment opened from this screen.
     */
    public static SendTypeFragment newInstance(SendableGiftDTO data, ArrayList<SendableGiftDTO> allGiftData, int pageTheme) {
        SendTypeFragment f = new SendTypeFragment();
        f.setPageTheme(pageTheme);
        f.getArguments().putSerializable("data", data);
        f.getArguments().putSerializable("allGiftData", allGiftData);
        return f;
    }
    /**
     * Logs the analytics event in its own try block, so a failure there, such as missing gift
     * info, still lets the count dialog open.
     */
    private OnClickListener messengerClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventWithParam("選擇送禮方式", "Messenger" , "label" , getGiftData().getGiftInfo().getItemName());
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }

            try {
                showCountDialog(FriendTypeEnum.Facebook);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Same flow as the Messenger row, but the dialog's OK button is tagged with the Line send
     * type.
     */
    private OnClickListener lineClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventWithParam("選擇送禮方式", "Line" , "label" , getGiftData().getGiftInfo().getItemName());
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            try {
                showCountDialog(FriendTypeEnum.Line);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Phone or Email needs no count here and goes straight to friend selection with a null third
     * argument. The current action bar title is handed to replaceFragment before the title is
     * switched to the friend-selection one.
     */
    private OnClickListener phoneClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventWithParam("選擇送禮方式", "手機或Email" , "label" , getGiftData().getGiftInfo().getItemName());
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            try {
                ProgressFragment selectGiftFriendFragment = SelectGiftFriendFragment.newInstance(getGiftData(), getAllGiftData(), null, getPageTheme());
                selectGiftFriendFragment.setPendingCount(getPendingCount());
                FragmentUtils.replaceFragment(getActivity(), getPendingCount(), selectGiftFriendFragment, getActionBarTitle());
                setActionBarTitleRes(R.string.mgm_title_select_friend);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * selectedCount is the quantity shown in the dialog and stays between 0 and maxCount through
     * the plus and minus listeners. maxCount is the gift's available count, and both are set again
     * by resetCountView each time the dialog is shown.
     */
    private int selectedCount = 0;
    private int maxCount = 0;
    /**
     * Only dismisses the dialog. The Dialog object is kept for reuse, and its count is reset the
     * next time showCountDialog runs.
     */
    private OnClickListener cancelCountClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventWithParam("選擇數量視窗", "取消", "label", getGiftData().getGiftInfo().getItemName());
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            try {
                countDialog.dismiss();
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * The send type comes from the OK button's tag, which showCountDialog sets before every show.
     * The new SendGiftFriendDTO takes its value from the enum and an empty name. Request code 123
     * makes this fragment the target, so the card editor can report back to it.
     */
    private OnClickListener okCountClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                AnalyticsTracker.sendEventWithPairs("選擇數量視窗", "確定", "label", getGiftData().getGiftInfo().getItemName(), "count", String.valueOf(selectedCount));
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
            try {
                // The dialog is closed before navigating, so it is not left on screen over the
                // card editor.
                countDialog.dismiss();
                FriendTypeEnum friendType = (FriendTypeEnum) v.getTag();
                SendGiftFriendDTO sendGiftFriend = new SendGiftFriendDTO();
                sendGiftFriend.setCount(selectedCount);
                sendGiftFriend.setType(friendType);
                sendGiftFriend.setValue(friendType.getValue());
                sendGiftFriend.setName("");
                MgmCardEditFragment mgmFbOrLineCardEditFragment = MgmCardEditFragment.newFbOrLineInstance(getGiftData(), sendGiftFriend, getPageTheme());
                mgmFbOrLineCardEditFragment.setPendingCount(getPendingCount());
                mgmFbOrLineCardEditFragment.setTargetFragment(SendTypeFragment.this, 123);
                FragmentUtils.replaceFragment(getActivity(), getPendingCount(), mgmFbOrLineCardEditFragment, getActionBarTitle());
                setActionBarTitleRes(R.string.mgm_cardedit_title);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Adds one only while below maxCount; with maxCount 3 and a count of 3, a click keeps 3. Each
     * click still shows the minus button, activates the count views and enables OK.
     */
    private OnClickListener plusClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if(selectedCount < maxCount) {
                    countText.setText(String.valueOf(++selectedCount));
                }
                minusButton.setVisibility(View.VISIBLE);
                minusButton.setActivated(true);
                countText.setActivated(true);
                plusButton.setActivated(true);
                okButton.setEnabled(true);
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            try {
                // The label is the count after this click, for example "2" after going from 1 to
                // 2.
                AnalyticsTracker.sendEventWithParam("選擇數量視窗", "加", "label", String.valueOf(selectedCount));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Subtracts one only while above zero. When the count reaches 0, the dialog goes back to the
     * starting look from resetCountView, with minus hidden and OK disabled. For example, 1 becomes
     * 0 and OK is disabled.
     */
    private OnClickListener minusClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                if(selectedCount > 0) {
                    countText.setText(String.valueOf(--selectedCount));
                }
                if(selectedCount == 0) {
                    minusButton.setVisibility(View.GONE);
                    countText.setActivated(false);
                    plusButton.setActivated(false);
                    okButton.setEnabled(false);
                }
            } catch (Exception e) {
                LogUtils.logException(e);
            }
            try {
                AnalyticsTracker.sendEventWithParam("選擇數量視窗", "減", "label", String.valueOf(selectedCount));
            } catch (Exception e) {
                LogUtils.logException(e);
            }
        }
    };

    /**
     * Puts the dialog back to its starting state for the current gift: count 0, maximum from
     * getCount(), minus hidden and OK disabled. OK therefore can't send a zero count until plus is
     * tapped at least once. It uses the view fields, so it must run after showCountDialog has
     * looked them up.
     */
    private void resetCountView() {
        try {
            ;SendableGiftDTO data = getGiftData();
            selectedCount = 0;
            maxCount = data.getCount();
            // deal name
            dealNameText.setText(data.getGiftInfo().getItemName());
            availableText.setText(String.valueOf(maxCount));
            countText.setText(String.valueOf(selectedCount));
            countText.setActivated(false);
            minusButton.setVisibility(View.GONE);
            plusButton.setActivated(false);
            okButton.setEnabled(false);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * The first call inflates the layout, wires the listeners and builds the Dialog. Later calls
     * reuse that dialog and only retag OK and reset the count. The dialog is made to fill the
     * screen width.
     */
    private void showCountDialog(FriendTypeEnum friendType) {
        try {
            if(countDialog != null) {
                // the dialog is reused, so the chosen send type must be updated
                okButton.setTag(friendType);
                resetCountView();
                countDialog.show();
                return;
            }
            // view
            View v = View.inflate(getActivity(), R.layout.mgm_selectsendtype_selectcount_fragment, null);
            // UI
            dealNameText = (TextView) v.findViewById(R.id.tv_mgmselectcount_dealname);
            availableText = (TextView) v.findViewById(R.id.tv_mgmselectcount_available);
            minusButton = (ImageView) v.findViewById(R.id.iv_mgmselectcount_minus);
            countText = (TextView) v.findViewById(R.id.tv_mgmselectcount_count);
            plusButton = (ImageView) v.findViewById(R.id.iv_mgmselectcount_plus);
            okButton = (TextView) v.findViewById(R.id.tv_mgmselectcount_ok);
            cancelButton = (TextView) v.findViewById(R.id.tv_mgmselectcount_cancel);
            // The tag is how okCountClickListener learns which send type opened the dialog.
            okButton.setTag(friendType);

            plusButton.setOnClickListener(plusClickListener);
            minusButton.setOnClickListener(minusClickListener);
            okButton.setOnClickListener(okCountClickListener);
            cancelButton.setOnClickListener(cancelCountClickListener);
            // data and logic
            resetCountView();
            // dialog
            countDialog = new Dialog(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            countDialog.getWindow();
            countDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Touching outside does not close the dialog; the cancel button is the way out.
            countDialog.setCanceledOnTouchOutside(false);
            countDialog.setContentView(v);
            // layoutParams
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(countDialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            countDialog.show();
            countDialog.getWindow().setAttributes(lp);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mgm_selectsendtype_fragment, container, false);
    }

    /**
     * Closes the dialog and clears the field, so the next showCountDialog builds a new dialog and
     * looks up the views again instead of reusing ones tied to the old view.
     */
    @Override
    public void onDestroyView() {
        if(countDialog != null) {
            countDialog.dismiss();
            countDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        try {
            // UI
            messengerLayout = (RelativeLayout) view.findViewById(R.id.rl_sendtype_messenger);
            lineLayout = (RelativeLayout) view.findViewById(R.id.rl_sendtype_line);
            phoneLayout = (RelativeLayout) view.findViewById(R.id.rl_sendtype_phone);
            payNavigation = (PayNavigationView) view.findViewById(R.id.navigationView);
            // listener
            messengerLayout.setOnClickListener(messengerClickListener);
            lineLayout.setOnClickListener(lineClickListener);
            phoneLayout.setOnClickListener(phoneClickListener);


            // Sets the navigation bar to step 1.
            payNavigation.setStep(1);

            TextView lineUnistall = (TextView) view.findViewById(R.id.tv_sendtype_uninstall);
            TextView messengerUninstall = (TextView) view.findViewById(R.id.tv_sendtype_messenger_uninstall);

            // messenger
            if(ShareIntents.isMessengerInstalled(getActivity().getPackageManager())) {
                messengerLayout.setEnabled(true);
                messengerUninstall.setVisibility(View.GONE);
            } else {
                messengerLayout.setEnabled(false);
                messengerUninstall.setVisibility(View.VISIBLE);
            }
            // line
            if(ShareIntents.isLineInstalled(getActivity().getPackageManager())) {
                lineLayout.setEnabled(true);
                lineUnistall.setVisibility(View.GONE);
            } else {
                lineLayout.setEnabled(false);
                lineUnistall.setVisibility(View.VISIBLE);
            }
        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        try {
            // Sends one screen-view event each time the fragment is created.
            AnalyticsTracker.sendAppView("選擇送禮方式");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
	}

    /**
     * Returns null when the stored value is an EmptyDTO; any other value, null included, is cast
     * to the list. The null check is covered by instanceof, which is false for null.
     */
    @SuppressWarnings("unchecked")
    public ArrayList<SendableGiftDTO> getAllGiftData() {
        Serializable data = getArguments().getSerializable("allGiftData");
        if(data != null && data instanceof EmptyDTO) {
            return null;
        }
        return (ArrayList<SendableGiftDTO>) data;
    }

    /**
     * Every listener and resetCountView read the gift through this getter, so they depend on the
     * "data" argument set by newInstance.
     */
    public SendableGiftDTO getGiftData() {
        return (SendableGiftDTO) getArguments().getSerializable("data");
    }

}
