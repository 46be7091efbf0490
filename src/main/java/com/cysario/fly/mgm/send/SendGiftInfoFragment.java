/*
 * Shows one gift and lets the user pick recipients from three rows (typed phone numbers or emails,
 * device contacts and Google contacts), then move on to card editing. The fragment is the view
 * half of a presenter pair: click listeners, permission results and activity results are forwarded
 * to GiftInfoPresenter, which calls back into the SendGiftView methods here to open a picker
 * fragment, redraw a row's icons and count, or enable the Next button. The gift, the full gift
 * list and the current SendGiftSelectedFriendDTO are kept in the arguments Bundle rather than in
 * fields, and pickers and later screens read them from there. Google contacts need READ_CONTACTS,
 * and a Google sign-in runs through a lazily built GoogleApiClient when the presenter asks for
 * one.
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
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.app.image.ImageLoadCallback;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.avatar.AvatarBuilder;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.mgm.card.CardEditFragment;
import com.cysario.fly.mgm.model.GiftInfoDTO;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.cysario.fly.mgm.model.SendGiftSelectedFriendDTO;
import com.cysario.fly.mgm.model.SendableGiftDTO;
import com.cysario.fly.mgm.send.selectcontact.SelectDeviceContactFragment;
import com.cysario.fly.mgm.send.selectcontact.SelectInputFragment;
import com.cysario.fly.mgm.send.selectcontact.SelectOtherGoogleContactFragment;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SendGiftInfoFragment extends BaseVuFragment implements SendGiftView {
    /**
     * The theme is set first so that onCreateView can build its themed inflater from it. A null
     * selection is replaced by an empty SendGiftSelectedFriendDTO inside saveSelection, so
     * getSelection never returns null for a fragment built here.
     */
    public static SendGiftInfoFragment newInstance(SendableGiftDTO gift, ArrayList<SendableGiftDTO> allGifts, SendGiftSelectedFriendDTO selection,int theme) {
        SendGiftInfoFragment fragment = new SendGiftInfoFragment();
        fragment.setPageTheme(theme);
        fragment.saveGift(gift);
        fragment.setAllGifts(allGifts);
        fragment.saveSelection(selection);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating through a themed inflater lets one layout take on the page theme passed to
        // newInstance.
        LayoutInflater mInflater = createThemedInflater(getActivity(), getPageTheme());
        View root = mInflater.inflate(R.layout.mgm_giftselectfriend_fragment, container, false);
        setRootView(root);
        // A failure while binding is logged, not rethrown, so the root view is still returned and
        // the fragment still attaches, just with some views or listeners missing.
        try {
            bindViews();
            bindListeners();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }


        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            AnalyticsTracker.sendAppView("選擇贈送好友");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }

        try {
            // The presenter is built only here, after the views exist, from the state in the
            // arguments Bundle. onStart and every click listener use it, so they depend on this
            // having already run.
            presenter = new GiftInfoPresenterImpl(this, getGift(), getAllGifts(), getSelection());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            // start() runs on every onStart, so returning from a picker or card screen lets the
            // presenter redraw from the selection saved in the arguments.
            presenter.start();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // apiClient exists only if startGoogleSignIn ran; stopAutoManage releases the activity
            // binding that enableAutoManage created there.
            if (apiClient != null) {
                apiClient.stopAutoManage(getActivity());
                apiClient.g();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void openInputSelect(ArrayList<SendGiftFriendDTO> selectFriends, int max) {
        try {
            // The picker gets the current input list, the gift's count and the row limit, and
            // request code 999 marks it as a child launched from this screen. The title is changed
            // only after the replace, so the title handed to the navigator is still this screen's
            // own.
            SelectInputFragment selectFragment = SelectInputFragment.newInstance(selectFriends, getGift().getCount(),max,getPageTheme());
            selectFragment.setLoadingState(getLoadingState());

            selectFragment.setTargetFragment(this, 999);
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), selectFragment, getActionBarTitle());

            setActionBarTitleRes(R.string.mgm_select_friend_input);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Created at most once per fragment, on the first sign-in attempt, and released in onDestroy.
     */
    private GoogleApiClient apiClient;

    @Override
    public void startGoogleSignIn() {
        try {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.f)
                    .b()
                    .build();

            // Later calls reuse the existing client instead of building and auto-managing a second
            // one against the same activity.
            if (apiClient == null) {

                apiClient = new GoogleApiClient.Builder(getActivity())
                        .enableAutoManage(getActivity(), new GoogleApiClient.OnConnectionFailedListener() {
                            @Override
                            public void onConnectionFailed(ConnectionResult connectionResult) {
                            }
                        })
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
                            @Override
                            public void onConnected(Bundle connectionHint) {
                                try {
                                    apiClient.i();
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                }
                            }

                            @Override
                            public void onConnectionSuspended(int cause) {

                            }
                        })
                        .build();
            } else if (apiClient.j()) {
                apiClient.i();
            }

            // Request code 2345 routes the sign-in result back into onActivityResult, which hands
            // it to handleSignInResult.
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
            startActivityForResult(signInIntent, 2345);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }


    @Override
    public void openOtherGoogleContacts(ArrayList<SendGiftFriendDTO> selectFriends, String account, int max) {
        try {
            // Unlike the other pickers, this one is given the Google list stored in the saved
            // selection, not the selectFriends argument, together with the account name from the
            // sign-in.
            SelectOtherGoogleContactFragment selectFragment = SelectOtherGoogleContactFragment.newInstance(getSelection().getGoogleList(), account, getGift().getCount(),max,getPageTheme());
            selectFragment.setLoadingState(getLoadingState());

            selectFragment.setTargetFragment(this, 999);
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), selectFragment, getActionBarTitle());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void openDeviceContacts(ArrayList<SendGiftFriendDTO> selectFriends, int max) {
        try {

            // Same pattern as openInputSelect: target code 999 lets the child find this fragment
            // through getTargetFragment.
            SelectDeviceContactFragment selectFragment = SelectDeviceContactFragment.newInstance(selectFriends, getGift().getCount(),max,getPageTheme());
            selectFragment.setLoadingState(getLoadingState());

            selectFragment.setTargetFragment(this, 999);
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), selectFragment, getActionBarTitle());

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }


    @Override
    public void updateGoogleCount(List<SendGiftFriendDTO> googleList,int max) {
        // The three update methods differ only in which row they redraw; max caps the number of
        // icons, not the count text.
        updateFriendIcons(googleView, googleList,max);
    }

    @Override
    public void updateSimCount(List<SendGiftFriendDTO> simList,int max) {
        updateFriendIcons(simView, simList,max);
    }

    @Override
    public void updateInputCount(List<SendGiftFriendDTO> inputList,int max) {
        updateFriendIcons(inputView, inputList,max);
    }

    @Override
    public void resetSelection() {
        // The rows are emptied first so the screen matches the emptied selection before the
        // presenter hears of the change.
        try {
            inputView.clearIcons();
            inputView.setCountString("");
            googleView.clearIcons();
            googleView.setCountString("");
            simView.clearIcons();
            simView.setCountString("");

            // All four lists are cleared, including the Facebook list, which has no row on this
            // screen. The cleared object is saved back and passed to the presenter so Next and
            // counts can be recomputed.
            SendGiftSelectedFriendDTO sgfd = getSelection();
            sgfd.getInputList().clear();
            sgfd.getGoogleList().clear();
            sgfd.getSimList().clear();
            sgfd.getFacebookList().clear();

            saveSelection(sgfd);

            presenter.onSelectionChanged(sgfd);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showClearFacebookDialog(DialogInterface.OnClickListener onClickListener) {
        try {
            // The caller's listener is attached to the confirm button only; cancel gets no
            // listener, so cancelling leaves the selection untouched.
            new AlertDialog.Builder(getActivity())
                    .b("如要透過其他方式送禮給好友，就無法同時使用Facebook送禮，確定要清空您所選擇的Facebook好友，使用其他方式送禮？")
                    .a(R.string.confirm, onClickListener)
                    .b(R.string.cancel, null)
                    .a(false)
                    .c();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showGiftInfo(SendableGiftDTO gift) {
        try {
            // The gift is saved before it is displayed so getGift, which the pickers and card
            // editor use for the count, reflects a gift changed through onGiftSelected. The texts
            // are left as they were when the gift has no GiftInfoDTO.
            saveGift(gift);

            GiftInfoDTO giftInfo = gift.getGiftInfo();
            if (giftInfo != null) {
                nameText.setText(giftInfo.getItemName());
                availableText.setText(getResources().getString(R.string.mgm_giftinfo_available_format, gift.getCount()));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // Code 344 carries a gift choice in the "resultPos" extra; the default of -1 means a
            // missing extra is ignored, so only positions 0 and above reach the presenter.
            if (requestCode == 344 && resultCode == Activity.RESULT_OK) {
                int pos = data.getIntExtra("resultPos", -1);
                if (pos > -1) {
                    presenter.onGiftSelected(pos);
                }
            } else if (requestCode == 2345 && requestCode == 2345) {
                // Google sign-in result
                handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Catches Error as well as Exception, so an analytics failure can never interrupt the click or
     * permission flow that called it.
     */
    private void logEvent(String name) {
        try {
            AnalyticsTracker.sendEventNoParams("選擇贈送好友", name);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } catch (Error e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // An empty grantResults array is ignored, so grantResults[0] below always exists.
            if (grantResults.length == 0) return;

            // Code 14 comes from the device contacts row and code 15 from the Google contacts row.
            // Both ask only for READ_CONTACTS, so the first grant result is the only one read.
            switch (requestCode) {
                case 14:
                    switch (grantResults[0]) {
                        case PackageManager.PERMISSION_DENIED:
                            // 已經拒絕且系統不再提示
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                                showDialog(getString(R.string.permission_alert_title), getString(R.string.permission_contact_goto_setting));
                                logEvent("點擊手機通訊錄_要求權限_拒絕_不再詢問");
                            } else {
                                logEvent("點擊手機通訊錄_要求權限_拒絕");
                            }
                            break;
                        case PackageManager.PERMISSION_GRANTED:
                            // On a grant the click the user made before the prompt is replayed, so
                            // the presenter sees the same call as when permission was already
                            // held.
                            presenter.onDeviceContactsClicked();
                            logEvent("點擊手機通訊錄_要求權限_同意");
                            break;
                    }
                    break;
                case 15:
                    switch (grantResults[0]) {
                        case PackageManager.PERMISSION_DENIED:
                            // 已經拒絕且系統不再提示
                            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.READ_CONTACTS)) {
                                showDialog(getString(R.string.permission_alert_title), getString(R.string.permission_contact_goto_setting));
                                logEvent("Google通訊錄_要求權限_拒絕_不再詢問");
                            } else {
                                logEvent("Google通訊錄_要求權限_拒絕");
                            }
                            break;
                        case PackageManager.PERMISSION_GRANTED:
                            presenter.onGoogleContactsClicked();
                            logEvent("Google通訊錄_要求權限_同意");
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        } catch (Error e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void openCardEdit() {
        try {
            // The card editor gets the saved gift and the full selection, so the selection made
            // here travels on to the next step.
            CardEditFragment cardEdit = CardEditFragment.newInstanceForFriends(getGift(), getSelection(),getPageTheme());
            cardEdit.setLoadingState(getLoadingState());
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), cardEdit, getActionBarTitle());
            setActionBarTitleRes(R.string.mgm_cardedit_title);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Each of these three setters replaces one list in the stored selection and goes through
     * applySelection, which saves it and notifies the presenter; the other lists are left as they
     * are.
     */
    public void setGoogleFriends(ArrayList<SendGiftFriendDTO> googleFriends) {
        try {
            SendGiftSelectedFriendDTO giftSelect = getSelection();
            giftSelect.setGoogleList(googleFriends);
            applySelection(giftSelect);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void setSimFriends(ArrayList<SendGiftFriendDTO> simFriends) {
        try {
            SendGiftSelectedFriendDTO giftSelect = getSelection();
            giftSelect.setSimList(simFriends);

            applySelection(giftSelect);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void setInputFriends(ArrayList<SendGiftFriendDTO> inputFriends) {
        try {
            SendGiftSelectedFriendDTO giftSelect = getSelection();
            giftSelect.setInputList(inputFriends);
            applySelection(giftSelect);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showPleaseSelectFriend() {
        try {
            // Shown by the presenter, presumably when Next is pressed with nobody chosen; it
            // changes no state.
            Toast.makeText(getActivity(), R.string.mgm_please_select_friend, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void setNextEnabled(boolean enabled) {
        try {
            nextButton.setEnabled(enabled);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private PayNavigationView navigationView;
    private GroupIconItemView inputView;
    private GroupIconItemView simView;
    private GroupIconItemView googleView;
    private TextView nameText;
    private TextView availableText;
    private TextView nextButton;

    /**
     * Package-private and null until onActivityCreated; every use is wrapped in a try, so a
     * missing presenter is only logged.
     */
    GiftInfoPresenter presenter;
    private void bindViews() {
        try {
            // findView is assumed to return a view of the matching type; a wrong id or type throws
            // here and is logged, leaving later fields null.
            navigationView = (PayNavigationView) this.findView(R.id.navigationView);

            inputView = (GroupIconItemView) this.findView(R.id.item_input);
            simView = (GroupIconItemView) this.findView(R.id.item_sim);
            googleView = (GroupIconItemView) this.findView(R.id.item_googlecontacts);

            nameText = (TextView) this.findView(R.id.tv_bottomdeal_name);
            availableText = (TextView) this.findView(R.id.tv_bottomdeal_available);

            nextButton = (TextView) this.findView(R.id.btn_next);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void bindListeners() {
        try {
            // Each listener logs its analytics event before the presenter call, so the event is
            // recorded even when the call fails.
            inputView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("點擊輸入手機號碼或Email");
                    try {
                        presenter.onInputClicked();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });

            googleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("點擊Google通訊錄");
                    try {
                        // READ_CONTACTS is checked on each tap; once granted the presenter is
                        // called at once with no dialog.
                        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
                        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                            // 要求權限
                            showDialogWithListener(getString(R.string.permission_alert_title), getString(R.string.permission_contact_description), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 15);
                                }
                            });
                            logEvent("Google通訊錄_要求權限");
                            // Returning here leaves the presenter call to
                            // onRequestPermissionsResult after the user answers.
                            return;
                        } else {
                            presenter.onGoogleContactsClicked();
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });

            simView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("點擊手機通訊錄");
                    try {
                        int hasWriteContactsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS);
                        if (hasWriteContactsPermission != PackageManager.PERMISSION_GRANTED) {
                            // 要求權限
                            showDialogWithListener(getString(R.string.permission_alert_title), getString(R.string.permission_contact_description), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, 14);
                                }
                            });
                            logEvent("點擊手機通訊錄_要求權限");
                            return;
                        } else {
                            presenter.onDeviceContactsClicked();
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logEvent("點擊下一步");
                    try {
                        presenter.onNextClicked();
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Saving before notifying means the presenter and anything that reads the arguments afterwards
     * see the same selection.
     */
    public void applySelection(SendGiftSelectedFriendDTO selectedFriends) {
        try {
            saveSelection(selectedFriends);
            presenter.onSelectionChanged(selectedFriends);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        try {
            if (result.isSuccess()) {
                // Google-type device accounts are compared by name with a value from the sign-in
                // account; at most one match gets automatic sync turned on, both globally and for
                // the app's authority, and then the loop stops.
                final GoogleSignInAccount acct = result.getSignInAccount();

                AccountManager am = AccountManager.get(getActivity());
                Account[] accounts = am.getAccountsByType("com.google");

                // Turn on contact sync for the matching device account
                for (Account account : accounts) {

                    if (account.name.equals(acct.c())) {
                        ContentResolver.setMasterSyncAutomatically(true);
                        ContentResolver.setSyncAutomatically(account, "com.teldebex.e7plife", true);
                        break;
                    }
                }

                // The presenter is told about the sign-in whether or not a matching device account
                // was found. Only SecurityException is caught here; other failures reach the catch
                // in onActivityResult.
                presenter.onGoogleAccountSignedIn(acct.c());
            }
        } catch (SecurityException e) {
            ErrorLogger.log(e);
        }
    }


    /**
     * Shared by every row: the callback casts obj back to the GroupIconItemView given to the
     * loader, and drops the bitmap if the fragment is no longer added, so late images don't touch
     * a detached view.
     */
    ImageLoadCallback<String> iconCallback = new ImageLoadCallback<String>() {
        @Override
        public void onImageLoaded(String url, Object obj, Bitmap bitmap) {
            try {
                if (isAdded()) {
                    ((GroupIconItemView) obj).addIcon(bitmap);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    private void updateFriendIcons(GroupIconItemView view, List<SendGiftFriendDTO> friendList,int max) {
        try {
            // The row is cleared before redrawing, so repeated updates replace its icons instead
            // of adding to them.
            view.clearIcons();
            if (StringUtils.isNullOrEmpty(friendList)) {
                view.setCountString("");
            } else {
                // The count text uses the full list size while the loop draws at most max icons:
                // with 5 friends and max 3 the row says 5 but shows three icons.
                view.setCountString(getString(R.string.mgm_friend_count_format, friendList.size()));


                // The avatar builder is created once, sized from the first row that draws icons,
                // and then reused for all three rows.
                if (iconOptions == null) {
                    iconOptions = new AvatarBuilder()
                            .setWidth(view.getIconSize())
                            .setHeight(view.getIconSize())
                            .setTextColor(Color.WHITE)
                            .setBackgroundColors(getResources().getIntArray(R.array.rfcards_background_color_array));
                }
                // Friends without a photo get a generated avatar from their name
                for (int i = 0; i < friendList.size() && i< max; i++) {
                    String url = friendList.get(i).getIconUrl();
                    if (url == null) {
                        // Friends with no icon URL get an avatar built from their name, added at
                        // once; friends with a URL are loaded in the background and added by
                        // iconCallback, so those icons may appear out of list order.
                        view.addIcon(iconOptions.withText(friendList.get(i).getName()).build());
                    } else {
                        ImageLoader loader = new ImageLoader();
                        loader.load(getActivity(), url, 0, view, iconCallback, false);
                    }
                }
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Lazily set in updateFriendIcons and then kept for the fragment's lifetime.
     */
    private AvatarBuilder iconOptions;

    public void saveGift(SendableGiftDTO data) {
        // Stored under "data" in the arguments Bundle so the gift survives the fragment being
        // recreated; getGift reads the same key.
        this.getArguments().putSerializable("data", data);
    }

    public SendableGiftDTO getGift() {
        Serializable s = this.getArguments().getSerializable("data");
        return (SendableGiftDTO) s;
    }

    // EmptyDTO stands in for a missing list
    public void setAllGifts(ArrayList<SendableGiftDTO> data) {
        // A Bundle value can't tell "no list given" apart easily, so null is saved as an EmptyDTO
        // marker and getAllGifts turns it back into null.
        if (data == null) {
            this.getArguments().putSerializable("allGiftData", new EmptyDTO());
        } else {
            this.getArguments().putSerializable("allGiftData", data);
        }
    }

    public ArrayList<SendableGiftDTO> getAllGifts() {
        Serializable s = this.getArguments().getSerializable("allGiftData");
        // Both null and the EmptyDTO marker come back as null; any other stored value is cast to
        // the list.
        if (s == null || !(s instanceof EmptyDTO)) {
            return (ArrayList<SendableGiftDTO>) s;
        } else {
            return null;
        }
    }


    public void saveSelection(SendGiftSelectedFriendDTO data) {
        // A null selection is stored as a new empty SendGiftSelectedFriendDTO, so callers that
        // clear or fill lists can count on an object being there.
        if (data == null)
            data = new SendGiftSelectedFriendDTO();
        this.getArguments().putSerializable("flist", data);
    }

    public SendGiftSelectedFriendDTO getSelection() {
        Serializable s = this.getArguments().getSerializable("flist");
        // saveSelection never stores an EmptyDTO, so for a fragment built through newInstance this
        // returns the saved selection object.
        if (s == null || !(s instanceof EmptyDTO)) {
            return (SendGiftSelectedFriendDTO) s;
        } else {
            return null;
        }
    }

}
