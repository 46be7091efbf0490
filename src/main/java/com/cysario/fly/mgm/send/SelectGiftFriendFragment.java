/*
 * Hosts the friend-selection step of gift sending and acts as the presenter's view. The gift, the
 * full gift list and the friend selection live in the fragment arguments. onActivityCreated builds
 * the presenter from them, onStart asks it to refresh, and the update and clear methods write the
 * arguments back before notifying the presenter. The Google contacts row first checks the contacts
 * permission; the presenter then decides whether Facebook picks must be cleared before sign-in,
 * and a successful sign-in opens the Google contact picker. The picker and card-edit screens
 * replace this fragment through FragmentUtils, and the pickers get this fragment as their target.
 */
package com.cysario.fly.mgm.send;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.image.BitmapCallback;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.LetterTileDrawable;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.card.MgmCardEditFragment;
import com.cysario.fly.mgm.model.GiftInfoDTO;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.cysario.fly.mgm.model.SendGiftSelectedFriendDTO;
import com.cysario.fly.mgm.model.SendableGiftDTO;
import com.cysario.fly.mgm.send.picker.GoogleContactsFragment;
import com.cysario.fly.mgm.send.picker.SendGiftFriendInputFragment;
import com.cysario.fly.mgm.widget.GroupIconItemView;
import com.cysario.fly.order.model.EmptyDTO;
import com.cysario.fly.pay.view.PayNavigationView;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 選擇禮物好友
 */
public class SelectGiftFriendFragment extends ProgressFragment implements SelectFriendView {

    /**
     * Created in onActivityCreated from the stored arguments. Every click and result handler reaches the
     * presenter through this field, and each one logs a failure instead of throwing.
     */
    SelectFriendPresenter presenter;
    /**
     * Rows showing avatars and a count for Google and manual-input friends; tapping one starts
     * that source's selection flow.
     */
    private GroupIconItemView googleContactsItemView;
    private GroupIconItemView inputItemView;
    /**
     * Built on the first sign-in request and reused on later taps. Building a second auto-managed
     * client for the same activity would throw, so onDestroy releases this one.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Set on the first onConnected, so clearDefaultAccountAndReconnect runs there only once per
     * fragment; later sign-in requests clear the default account only when the client is already
     * connected.
     */
    private boolean defaultAccountCleared;

    private TextView dealNameView;
    private TextView dealAvailableView;
    private TextView nextButton;

    /**
     * Created for the first row that needs a letter avatar and reused afterwards. Its width and
     * height come from that row's icon size, so both rows share that size.
     */
    private LetterTileDrawable.Builder avatarBuilder;
    /**
     * tag is the GroupIconItemView that updateFriendIcons passes to the loader, so the cast holds
     * only for that caller. The bitmap is applied only while isAdded() is true; otherwise a late result
     * is dropped.
     */
    BitmapCallback<String> avatarLoadCallback = new BitmapCallback<String>() {
        @Override
        public void onBitmapLoaded(String s, Object tag, Bitmap bitmap) {
            try {
                if (isAdded())
                    ((GroupIconItemView) tag).setIconBitmap(bitmap);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Wires the three clickable views found by findViews. Each click sends its analytics event
     * before calling the presenter.
     */
    private void bindClickListeners() {
        try {
            inputItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logEvent("點擊輸入手機號碼或Email");
                    try {
                        presenter.onInputClick();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });

            googleContactsItemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logEvent("點擊Google通訊錄");
                    try {
                        // Without the contacts permission, an explanation alert is shown and its
                        // button requests the permission with code 15. onRequestPermissionsResult
                        // resumes with presenter.onGoogleClick when it is granted.
                        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                            showAlertWithListener(
                                    getString(R.string.permission_alert_title),
                                    getString(R.string.permission_contact_description),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 15);
                                        }
                                    });
                            logEvent("Google通訊錄_要求權限");
                        } else {
                            // Permission has already been granted
                            presenter.onGoogleClick();
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    logEvent("點擊下一步");
                    try {
                        presenter.onNextClick();
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // An empty results array means the request was interrupted, so nothing is resumed or
            // logged.
            if (grantResults.length == 0) return;
            String lstr_Message = "";
            switch (requestCode) {
                case 15:
                    // Only the first result is read, because code 15 requests READ_CONTACTS alone.
                    switch (grantResults[0]) {
                        case PackageManager.PERMISSION_GRANTED:
                            presenter.onGoogleClick();
                            lstr_Message = "Google通訊錄_要求權限_同意";
                            break;
                        case PackageManager.PERMISSION_DENIED:
                            //is not asking again
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS))
                            {
                                // Denied with no rationale to show is treated as "don't ask
                                // again", so the alert sends the user to settings instead of
                                // asking again.
                                showTitledAlert(getString(R.string.permission_alert_title),getString(R.string.permission_contact_goto_setting));
                                lstr_Message = "Google通訊錄_要求權限_拒絕_不再詢問";
                            }
                            else {
                                lstr_Message = "Google通訊錄_要求權限_拒絕";
                            }
                            break;
                        default:
                            // Any other result value returns without an analytics event.
                            return;
                    }
                    logEvent(lstr_Message);
                break;
            }
        }catch(Exception | Error e)
        {
            LogUtils.logException(e);
        }
    }

    private void findViews() {
        try {
            // Each cast assumes the layout's view types; a mismatch throws and is logged, leaving
            // the fields after it null.
            PayNavigationView navigationView = (PayNavigationView) findCachedView(R.id.navigationView);
            inputItemView = (GroupIconItemView) findCachedView(R.id.item_input);
            googleContactsItemView = (GroupIconItemView) findCachedView(R.id.item_googlecontacts);
            dealNameView = (TextView) findCachedView(R.id.tv_bottomdeal_name);
            dealAvailableView = (TextView) findCachedView(R.id.tv_bottomdeal_available);
            nextButton = (TextView) findCachedView(R.id.btn_next);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Everything goes into the fragment arguments through the setters, so it survives recreation
     * of the fragment. A null selection is stored as a new empty one, and a null gift list is
     * stored as an EmptyDTO.
     */
    public static SelectGiftFriendFragment newInstance(SendableGiftDTO gift, ArrayList<SendableGiftDTO> gifts, SendGiftSelectedFriendDTO friends, int theme) {
        SelectGiftFriendFragment ret = new SelectGiftFriendFragment();
        ret.setPageTheme(theme);
        ret.setGiftArgument(gift);
        ret.setAllGifts(gifts);
        ret.setSelectedFriendsArgument(friends);
        return ret;
    }

    /**
     * Request code of the Google sign-in activity, matched in onActivityResult.
     */
    private static final int REQUESTCODE_GOOGLE_ACCOUNT_SELECT = 2345;

    @Override
    public void requestGoogleSignIn() {
        try {
            // Asks for the email, which handleGoogleSignInResult uses as the account name.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            // enableAutoManage ties the client to the activity. Later calls reuse the client and,
            // if it is connected, clear its default account again before the sign-in intent is
            // built.
            if (googleApiClient == null) {
                googleApiClient = new GoogleApiClient.Builder(getActivity())
                        .enableAutoManage(getActivity(), new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {

                            }
                        })
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle bundle) {
                                try {
                                    // clearDefaultAccountAndReconnect leads to another
                                    // onConnected, so the flag keeps it from clearing and
                                    // reconnecting again in a loop.
                                    if (!defaultAccountCleared) {
                                        defaultAccountCleared = true;
                                        googleApiClient.clearDefaultAccountAndReconnect();
                                    }
                                } catch (Exception ex) {
                                    LogUtils.logException(ex);
                                }
                            }

                            @Override
                            public void onConnectionSuspended(int i) {
                            }
                        })
                        .build();
            } else {
                if (googleApiClient.isConnected()) {
                    googleApiClient.clearDefaultAccountAndReconnect();
                }
            }

            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            // The result arrives in onActivityResult under REQUESTCODE_GOOGLE_ACCOUNT_SELECT.
            startActivityForResult(signInIntent, REQUESTCODE_GOOGLE_ACCOUNT_SELECT);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Nothing happens when result.isSuccess() is false. When a device account of type com.google has the
     * same name, sync is switched on for it; the presenter is told about the account either way.
     * Only SecurityException is caught here, and any other exception reaches the catch in
     * onActivityResult.
     */
    private void handleGoogleSignInResult(GoogleSignInResult result) {
        try {
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                String accountName = acct.getEmail();
                AccountManager accountManager = AccountManager.get(getActivity());
                Account[] googleAccounts = accountManager.getAccountsByType("com.google");
                for (Account one : googleAccounts) {
                    if (one.name.equals(accountName)) {
                        // Master sync is turned on for the whole device before sync is enabled for
                        // this account and the app's authority.
                        ContentResolver.setMasterSyncAutomatically(true);
                        ContentResolver.setSyncAutomatically(one, "com.teldebex.e7plife", true);
                        break;
                    }
                }
                presenter.onGoogleAccountSelected(accountName);
            }
        } catch (SecurityException sx) {
            LogUtils.logException(sx);
        }
    }

    /**
     * Every event uses the same category as the app view in onActivityCreated. Error is caught as well, so
     * analytics cannot break a click handler.
     */
    private void logEvent(String event) {
        try {
            AnalyticsTracker.sendEventNoParams("選擇贈送好友", event);
        } catch (Exception | Error e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the page theme stored by newInstance, so the layout's styled attributes
        // come from that theme.
        LayoutInflater themedInflater = createThemedInflater(getActivity(), getPageTheme());
        View ret = themedInflater.inflate(R.layout.mgm_giftselectfriend_fragment, container, false);
        // The root is set before findViews, which then reads the views through findCachedView.
        setRootView(ret);
        try {
            findViews();
            bindClickListeners();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return ret;
    }

    @Override
    public void showInputFriends(List<SendGiftFriendDTO> list, int avatarSize) {
        updateFriendIcons(inputItemView, list, avatarSize);
    }

    @Override
    public void showGoogleFriends(List<SendGiftFriendDTO> list, int avatarSize) {
        updateFriendIcons(googleContactsItemView, list, avatarSize);
    }

    @Override
    public void showSimFriends(List<SendGiftFriendDTO> list, int avatarSize) {
    }

    /**
     * Redraws one row. It clears the icons and sets the count text, which is empty when
     * FlyTextUtils.isListEmpty reports no friends. It then adds up to avatarCount icons: a letter
     * tile from the name when there is no icon URL, otherwise an image loaded asynchronously. With
     * 5 friends and avatarCount 3, the text shows 5 and three icons are drawn or requested.
     */
    private void updateFriendIcons(GroupIconItemView item, List<SendGiftFriendDTO> friends, int avatarCount){
        try
        {
            item.clearIcon();
            if (FlyTextUtils.isListEmpty(friends)) {
                item.setCountString("");
            } else {
                item.setCountString(getString(R.string.mgm_friend_count_format, friends.size()));

                if (avatarBuilder == null) {
                    avatarBuilder = new LetterTileDrawable.Builder();
                    avatarBuilder.setWidth(item.getIconSize());
                    avatarBuilder.setHeight(item.getIconSize());
                    avatarBuilder.setTextColor(Color.WHITE);
                    avatarBuilder.setColors(getResources().getIntArray(R.array.rfcards_background_color_array));
                }
                for (int i = 0; i < friends.size() && i < avatarCount; i++) {
                    String url = friends.get(i).getIconUrl();
                    if (url == null) {
                        avatarBuilder.setName(friends.get(i).getName());
                        item.setIconDrawable(avatarBuilder.build());
                        continue;
                    }
                    // The row is passed as the tag, so avatarLoadCallback knows where the bitmap
                    // goes; a new loader is created for each image.
                    new ImageLoader().loadUrlWithListener(getActivity(), url, 0, item, avatarLoadCallback, false);
                }
            }
        }catch(Exception e)
        {
            LogUtils.logException(e);
        }
    }

    /**
     * Replaces only the input list in the stored selection, keeps the other three, and saves
     * through saveSelectedFriends.
     */
    public void updateInputFriends(ArrayList<SendGiftFriendDTO> friends) {
        try {
            SendGiftSelectedFriendDTO selectedFriends = getSelectedFriends();
            selectedFriends.setInputList(friends);
            saveSelectedFriends(selectedFriends);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Writes the arguments first, then updates the presenter, so the count and the next button
     * follow the new selection. A null selection is stored as a new empty one, but the presenter
     * still gets null and counts 0.
     */
    public void saveSelectedFriends(SendGiftSelectedFriendDTO selectedFriends) {
        try {
            setSelectedFriendsArgument(selectedFriends);
            presenter.updateSelectedFriends(selectedFriends);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    /**
     * Same as updateInputFriends, for the Google list.
     */
    public void updateGoogleFriends(ArrayList<SendGiftFriendDTO> friends) {
        try {
            SendGiftSelectedFriendDTO selectedFriends = getSelectedFriends();
            selectedFriends.setGoogleList(friends);
            saveSelectedFriends(selectedFriends);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showGift(SendableGiftDTO gift) {
        try {
            //gift
            setGiftArgument(gift);

            GiftInfoDTO giftInfo = gift.getGiftInfo();

            if (giftInfo != null) {
                dealNameView.setText(giftInfo.getItemName());

                // The availability text shows the gift's own count, not a friend count.
                dealAvailableView.setText(getResources().getString(R.string.mgm_giftinfo_available_format, gift.getCount()));
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void navigateToInputFriends(ArrayList<SendGiftFriendDTO> list, int selectedCount) {
        try {
            // The picker gets the current input list, the gift's count, the total already selected
            // across all sources and the page theme. It is then given this fragment as target with
            // code 999 before it replaces this one.
            SendGiftFriendInputFragment f = SendGiftFriendInputFragment.newInstance(list, getGift().getCount(), selectedCount, getPageTheme());
            f.setPendingCount(getPendingCount());
            f.setTargetFragment(this, 999);
            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), f, getActionBarTitle());
            // The title changes only after the replace has been issued.
            setActionBarTitleRes(R.string.mgm_select_friend_input);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void navigateToGoogleFriends(ArrayList<SendGiftFriendDTO> list, String accountName, int selectedCount) {
        try {
            GoogleContactsFragment f;
            // Passes the stored Google selection, the signed-in account, the gift's count and the
            // selected total.
            f = GoogleContactsFragment.newInstance(getSelectedFriends().getGoogleList(), accountName, (getGift()).getCount(), selectedCount, getPageTheme());

            f.setPendingCount(getPendingCount());
            f.setTargetFragment(this, 999);
            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), f, getActionBarTitle());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void openCardEdit() {
        try {
            // Card editing gets the gift and the selection from the arguments, so it sees whatever
            // showGift and saveSelectedFriends last stored.
            ProgressFragment fragment = MgmCardEditFragment.newFriendSelectInstance(getGift(), getSelectedFriends(), getPageTheme());
            fragment.setPendingCount(getPendingCount());
            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), fragment, getActionBarTitle());
            setActionBarTitleRes(R.string.mgm_cardedit_title);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        try {
            nextButton.setEnabled(enabled);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (googleApiClient != null) {
                googleApiClient.stopAutoManage(getActivity());
                googleApiClient.disconnect();
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // result of the gift list picker
            if (requestCode == 344 && resultCode == Activity.RESULT_OK) {
                // -1 is the default when the extra is missing, and it skips the update.
                int resultPos = data.getIntExtra("resultPos", -1);
                if (resultPos > -1) {
                    presenter.onGiftSelected(resultPos);
                }
                // Returns so a gift-picker result is never read as a sign-in result.
                return;
            }
            if (requestCode == REQUESTCODE_GOOGLE_ACCOUNT_SELECT) {
                if (requestCode == REQUESTCODE_GOOGLE_ACCOUNT_SELECT) {
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    handleGoogleSignInResult(result);
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void showFacebookClearConfirm(DialogInterface.OnClickListener listener) {
        try {
            // The dialog cannot be cancelled, so only confirm runs the given listener; the cancel
            // button just dismisses it.
            AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
            ad.setMessage("如要透過其他方式送禮給好友，就無法同時使用Facebook送禮，確定要清空您所選擇的Facebook好友，使用其他方式送禮？");
            ad.setPositiveButton(R.string.confirm, listener);
            ad.setNegativeButton(R.string.cancel, null);
            ad.setCancelable(false);
            ad.show();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public SendableGiftDTO getGift() {
        return (SendableGiftDTO) getArguments().getSerializable("data");
    }

    public void setGiftArgument(SendableGiftDTO gift) {
        getArguments().putSerializable("data", gift);
    }

    public SendGiftSelectedFriendDTO getSelectedFriends() {
        // An EmptyDTO stored under this key reads back as null. setSelectedFriendsArgument itself
        // only ever stores a real selection or a new empty one.
        Object selectedFriends = getArguments().getSerializable("flist");
        if ((selectedFriends != null && selectedFriends instanceof EmptyDTO))
            return null;

        return (SendGiftSelectedFriendDTO) selectedFriends;
    }

    public void setSelectedFriendsArgument(SendGiftSelectedFriendDTO friends) {
        if (friends == null)
            friends = new SendGiftSelectedFriendDTO();

        getArguments().putSerializable("flist", friends);
    }

    public ArrayList<SendableGiftDTO> getAllGifts() {
        // setAllGifts stores an EmptyDTO for a null list, and this maps it back to null.
        Object gift = getArguments().getSerializable("allGiftData");
        if ((gift != null && gift instanceof EmptyDTO))
            return null;

        return (ArrayList<SendableGiftDTO>) gift;
    }

    public void setAllGifts(ArrayList<SendableGiftDTO> gifts) {
        if (gifts == null)
            getArguments().putSerializable("allGiftData", new EmptyDTO());
        else
            getArguments().putSerializable("allGiftData", gifts);
    }

    @Override
    public void showSelectFriendToast() {
        try {
            Toast.makeText(getActivity(), R.string.mgm_please_select_friend, Toast.LENGTH_SHORT).show();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void clearSelectedFriends() {
        // Clears both rows, then empties every list in place and stores and reports the same
        // object, so the presenter's count drops to 0 and next is disabled.
        try {
            inputItemView.clearIcon();
            inputItemView.setCountString("");
            googleContactsItemView.clearIcon();
            googleContactsItemView.setCountString("");
            SendGiftSelectedFriendDTO selectedFriends = getSelectedFriends();
            selectedFriends.getInputList().clear();
            selectedFriends.getGoogleList().clear();
            selectedFriends.getSimList().clear();
            selectedFriends.getFacebookList().clear();
            setSelectedFriendsArgument(selectedFriends);
            presenter.updateSelectedFriends(selectedFriends);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // Runs on every start, so returning from a picker redraws the rows from the
            // presenter's current selection.
            presenter.refresh();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            AnalyticsTracker.sendAppView("選擇贈送好友");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        try {
            // Built after onCreateView, so the constructor's setNextEnabled call finds nextButton.
            // Because it reads the arguments, a recreated fragment starts from the last stored
            // gift and selection.
            presenter = new SelectFriendPresenterImpl(this,
                    getGift(),
                    getAllGifts(),
                    getSelectedFriends());
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }
}
