/*
 * Shows the form for writing a card: a horizontal list of styles, preset message tags, a message
 * field and a sender field, and then a preview. Three factory methods set up the arguments bundle
 * for a send to selected friends, a send to one isFbOrLine recipient, or a reply, and that bundle
 * holds the screen's data so a recreated fragment finds it again. User actions go to a
 * CardEditPresenter built in onActivityCreated, and the presenter calls back through
 * CardPreviewCallback to switch the reload area between loading, hidden and retry, fill the
 * adapter or open CardPreviewActivity. The preview reports back through onActivityResult: request
 * 788 finishes a gift send and 789 finishes a reply.
 */
package com.cysario.fly.mgm.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.FragmentUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.MgmMainFragment;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.card.model.CardStyleDTO;
import com.cysario.fly.mgm.model.SendGiftFriendBaseDTO;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.cysario.fly.mgm.model.SendGiftLinkDTO;
import com.cysario.fly.mgm.model.SendGiftPostDTO;
import com.cysario.fly.mgm.model.SendGiftSelectedFriendDTO;
import com.cysario.fly.mgm.model.SendableGiftDTO;
import com.cysario.fly.mgm.send.SendGiftCompleteFragment;
import com.cysario.fly.mgm.widget.TagGroupView;
import com.cysario.fly.order.model.EmptyDTO;
import com.cysario.fly.pay.view.PayNavigationView;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MgmCardEditFragment extends ProgressFragment implements
        CardPreviewCallback {

    /**
     * Created in onActivityCreated, so it is null before then; the listeners below depend on it.
     */
    CardEditPresenter presenter;
    private RecyclerView styleList;
    private TagGroupView messageTagGroup;
    private CardStyleAdapter adapter;
    private EditText descriptionInput;
    private EditText senderInput;
    private TextView selectedFriendLabel;
    private TextView selectedFriendText;
    private Button sendButton;
    private PayNavigationView navigationView;
    private RelativeLayout reloadLayout;
    private TextView reloadText;
    private ProgressBar reloadProgress;
    /**
     * The message is read as typed but the sender is trimmed; the style index comes from the
     * adapter at the moment of the tap.
     */
    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String content = descriptionInput.getText().toString();
                String sender = senderInput.getText().toString().trim();
                int styleIndex = adapter.getSelectedPosition();
                presenter.sendCard(content, sender, styleIndex);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    /**
     * Adds one tag per string, then attaches a single listener that covers the whole group.
     */
    private void addCanMsgTags(String[] canMsgContents) {
        try {
            for (String canMsgContent : canMsgContents) {
                messageTagGroup.addTag(canMsgContent);
            }
            messageTagGroup.setTagOnClickListener(tagClickListener);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    TagGroupView.TagClickListener tagClickListener = new TagGroupView.TagClickListener() {
        @Override
        public void onTagClick(String content) {
            try {
                presenter.onMessageTagSelected(content);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };
    /**
     * Prefills the sender field with the signed-in member's first and last name from
     * MemberManager; the user can still edit it before sending.
     */
    private void fillSenderName() {
        try {
            String name = FlyTextUtils.joinName(
                    MemberManager.getInstance().getFirstName(),
                    MemberManager.getInstance().getLastName(), "");
            senderInput.setText(name);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    CardStyleAdapter.OnStyleSelectedListener styleClickListener = new CardStyleAdapter.OnStyleSelectedListener() {
        @Override
        public void onStyleSelected(CardStyleDTO styleDTO) {
            try {
                presenter.onStyleSelected(styleDTO);
            } catch (Exception ex) {
                LogUtils.logException(ex);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Runs only when the host is a FlyBaseNavigationActivity whose getSupportActionBar() is present; other
            // hosts are skipped.
            if (getActivity() != null && getActivity() instanceof FlyBaseNavigationActivity && ((FlyBaseNavigationActivity) getActivity()).getSupportActionBar() != null)
                ((FlyBaseNavigationActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception eee) {
            LogUtils.logException(eee);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so the reload views already exist when presenter.start() shows
        // the loading state.
        super.onActivityCreated(savedInstanceState);
        try {
            AnalyticsTracker.sendAppView("\u9078\u64c7\u5361\u7247\u5167\u5bb9");
        } catch (Exception ignored) {
            LogUtils.logException(ignored);
        }
        try {
            // Styles, post data and gift data come from the arguments bundle, so a recreated
            // fragment builds its presenter with the same data.
            presenter = new CardEditPresenterImpl(this,
                    ModelFactory.createMgmCardStatusModel(), getCardStyleList(),
                    getPostData(), getGiftData());
            presenter.start();
        } catch (Exception ignored) {
            LogUtils.logException(ignored);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates with the page theme set by the factory method through setPageTheme.
        LayoutInflater themedInflater = createThemedInflater(getActivity(), getPageTheme());
        View mView = themedInflater.inflate(R.layout.mgm_card_edit_fragment, container, false);
        setRootView(mView);
        try {
            navigationView = (PayNavigationView) findCachedView(R.id.navigationView);
            styleList = (RecyclerView) findCachedView(R.id.rv_style);
            styleList.setHasFixedSize(true);
            reloadLayout = (RelativeLayout) findCachedView(R.id.rl_cardedit_reload_cardstyle);
            reloadText = (TextView) findCachedView(R.id.tv_cardedit_reload_cardstyle);
            reloadProgress = (ProgressBar) findCachedView(R.id.progress_cardedit_reload_cardstyle);
            selectedFriendLabel = (TextView) findCachedView(R.id.tv_cardedit_selectedfriend_label);
            selectedFriendText = (TextView) findCachedView(R.id.tv_cardedit_selectedfriend);
            messageTagGroup = (TagGroupView) findCachedView(R.id.tg_can_msg);
            descriptionInput = (EditText) findCachedView(R.id.et_desciption);
            senderInput = (EditText) findCachedView(R.id.et_sender);
            sendButton = (Button) findCachedView(R.id.btn_bottom);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            styleList.setLayoutManager(mLayoutManager);
            styleList.setItemAnimator(new DefaultItemAnimator());
            adapter = new CardStyleAdapter(getResources());
            adapter.setStyleListener(styleClickListener);
            styleList.setAdapter(adapter);
            // The sender is filled before the listeners attach, and send stays disabled until the
            // message field has text.
            fillSenderName();
            sendButton.setOnClickListener(sendClickListener);
            sendButton.setEnabled(false);
            // Receiver names show only when sending to selected friends; an isFbOrLine send or a
            // reply, which has no post data, hides them.
            boolean isFbOrLine = getArguments().getBoolean("isFbOrLine");
            if (isFbOrLine || getPostData() == null) {
                // 隱藏
                selectedFriendLabel.setVisibility(View.GONE);
                selectedFriendText.setVisibility(View.GONE);
            } else {
                // 可視
                selectedFriendLabel.setVisibility(View.VISIBLE);
                selectedFriendText.setVisibility(View.VISIBLE);
                selectedFriendText.setText(joinNames(getPostData()
                        .getMatchMemberGroup()));
            }

            // Only a reply has no post data and an isAcept key: it hides the step bar and offers
            // accept or reject phrases. Every other case offers the send phrases and shows step 2
            // of the navigation.
            if (getPostData() == null && getArguments().containsKey("isAcept")) {
                navigationView.setVisibility(View.GONE);
                if (getArguments().getBoolean("isAcept")) {
                    addCanMsgTags(getResources().getStringArray(R.array.mgm_canmsg_accept));
                } else {
                    addCanMsgTags(getResources().getStringArray(R.array.mgm_canmsg_reject));
                }
            } else {
                addCanMsgTags(getResources().getStringArray(R.array.mgm_canmsg_send));
                navigationView.setVisibility(View.VISIBLE);
                navigationView.setStep(2);
            }
            descriptionInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start,
                                          int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Re-checked after every edit, so clearing the message disables send
                        // again.
                        sendButton.setEnabled(descriptionInput.getText().toString().length() > 0);
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                }
            });

            reloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Retry for a failed style load; the reload area shows this text only after
                    // onSendError.
                    presenter.reloadCardStyles();
                }
            });
            descriptionInput.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // Tracked only on the first touch of an unfocused field, with the label
                        // "true" or "false" for whether the field is empty. Returning false lets
                        // the EditText handle the touch as usual.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            if (!descriptionInput.isFocused()) {
                                AnalyticsTracker.sendEventWithParam("\u9078\u64c7\u5361\u7247\u5167\u5bb9", "\u9ede\u64ca\u8a0a\u606f\u8f38\u5165\u6846", "label", String.valueOf((FlyTextUtils.isNullOrEmpty(descriptionInput.getText().toString()))));
                            }
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                    return false;
                }
            });
            senderInput.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Same tracking as the message field, here for the sender field.
                            if (!senderInput.isFocused()) {
                                AnalyticsTracker.sendEventWithParam("\u9078\u64c7\u5361\u7247\u5167\u5bb9", "\u9ede\u64ca\u7f72\u540d\u8f38\u5165\u6846", "label", String.valueOf((FlyTextUtils.isNullOrEmpty(senderInput.getText().toString()))));
                            }
                        }
                    } catch (Exception ex) {
                        LogUtils.logException(ex);
                    }
                    return false;
                }
            });
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        return mView;
    }

    /**
     * 設置好友
     */
    public static MgmCardEditFragment newFbOrLineInstance(SendableGiftDTO data,
                                                          SendGiftFriendDTO matchMember, int pageTheme) {
        // The single recipient is wrapped in a list; if cloning throws, the list stays empty and
        // the fragment is still built.
        ArrayList<SendGiftFriendBaseDTO> matchMembers = new ArrayList<>();
        try {
            SendGiftFriendBaseDTO matchMember_ = matchMember.cloneBaseDTO();
            matchMembers.add(matchMember_);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        // The order id comes from the gift and the sender id from the signed-in member; sendCard
        // fills in the message, sender name and style id later.
        SendGiftPostDTO postData = new SendGiftPostDTO();
        postData.setMatchMemberGroup(matchMembers);
        postData.setOrderId(data.getOrderId());
        postData.setSenderId(String.valueOf(MemberManager.getInstance().getId()));

        MgmCardEditFragment fragment = new MgmCardEditFragment();
        fragment.setPageTheme(pageTheme);
        fragment.setGiftData(data);
        fragment.setPostData(postData);
        // isFbOrLine true hides the receiver names here and is passed to the preview as
        // is_fborline.
        fragment.getArguments().putBoolean("isFbOrLine", true);
        return fragment;
    }

    public static MgmCardEditFragment newFriendSelectInstance(SendableGiftDTO data, SendGiftSelectedFriendDTO selectedFriendDTO, int pageTheme) {

        ArrayList<SendGiftFriendBaseDTO> matchMembers = new ArrayList<>();
        try {
            // A non-empty Facebook list is used alone; otherwise the SIM, Google and typed-in
            // lists are added in that order. If one of them throws, the members gathered before it
            // are kept.
            if (!FlyTextUtils.isListEmpty(selectedFriendDTO.getFacebookList())) {
                for (SendGiftFriendDTO friend : selectedFriendDTO.getFacebookList()) {
                    SendGiftFriendBaseDTO matchMember = friend.cloneBaseDTO();
                    matchMembers.add(matchMember);
                }
            } else {
                for (SendGiftFriendDTO friend : selectedFriendDTO.getSimList()) {
                    SendGiftFriendBaseDTO matchMember = friend.cloneBaseDTO();
                    matchMembers.add(matchMember);
                }
                for (SendGiftFriendDTO friend : selectedFriendDTO.getGoogleList()) {
                    SendGiftFriendBaseDTO matchMember = friend.cloneBaseDTO();
                    matchMembers.add(matchMember);
                }
                for (SendGiftFriendDTO friend : selectedFriendDTO.getInputList()) {
                    SendGiftFriendBaseDTO matchMember = friend.cloneBaseDTO();
                    matchMembers.add(matchMember);
                }
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }

        SendGiftPostDTO postData = new SendGiftPostDTO();
        postData.setMatchMemberGroup(matchMembers);
        postData.setOrderId(data.getOrderId());
        postData.setSenderId(String.valueOf(MemberManager.getInstance().getId()));

        MgmCardEditFragment fragment = new MgmCardEditFragment();
        fragment.setPageTheme(pageTheme);
        fragment.setGiftData(data);
        fragment.setPostData(postData);
        fragment.getArguments().putBoolean("isFbOrLine", false);

        return fragment;
    }

    /**
     * No post or gift data is set, so getPostData() returns null and sendCard sends the card to
     * onCardLoaded, which adds msgId and receiverName and opens the preview with request 789.
     */
    public static MgmCardEditFragment newReplyInstance(String msgId, String receiverName, boolean isAccept, int pageTheme) {
        MgmCardEditFragment fragment = new MgmCardEditFragment();
        fragment.setPageTheme(pageTheme);
        fragment.setMsgId(msgId);
        fragment.setReceiverName(receiverName);
        fragment.getArguments().putBoolean("isAcept", isAccept);
        fragment.getArguments().putBoolean("isFbOrLine", false);
        return fragment;
    }

    /**
     * A null list is stored as an EmptyDTO marker, and getCardStyleList turns that marker, like a
     * missing key, back into null.
     */
    public void setCardStyleList(ArrayList<CardStyleDTO> cardStyles) {
        if (cardStyles == null) {
            getArguments().putSerializable("cardStyleData", new EmptyDTO());
        } else {
            getArguments().putSerializable("cardStyleData", cardStyles);
        }
    }

    public ArrayList<CardStyleDTO> getCardStyleList() {
        Serializable data = getArguments().getSerializable("cardStyleData");
        if (data == null) {
            return null;
        } else {
            if (data instanceof EmptyDTO) {
                return null;
            } else {
                return (ArrayList<CardStyleDTO>) data;
            }
        }
    }

    public void setGiftData(SendableGiftDTO data) {
        getArguments().putSerializable("data", data);
    }

    public SendableGiftDTO getGiftData() {
        return (SendableGiftDTO) getArguments().getSerializable("data");
    }

    public void setMsgId(String msgId) {
        getArguments().putString("msgId", msgId);
    }

    public String getMsgId() {
        return getArguments().getString("msgId");
    }

    public void setReceiverName(String receiverName) {
        getArguments().putString("receiverName", receiverName);
    }

    public String getReceiverName() {
        return getArguments().getString("receiverName");
    }

    /**
     * Null is replaced with an empty SendGiftPostDTO, so once this setter has run getPostData() is
     * non-null; only the reply path never calls it.
     */
    public void setPostData(SendGiftPostDTO data) {
        if (data == null) {
            data = new SendGiftPostDTO();
        }
        getArguments().putSerializable("postData", data);
    }

    public SendGiftPostDTO getPostData() {
        return (SendGiftPostDTO) getArguments().getSerializable("postData");
    }

    /**
     * Joins names the same way as the presenter's joinReceiverNames, e.g. [Ann, Bo] gives
     * "Ann、Bo"; used for the receiver label.
     */
    public String joinNames(List<SendGiftFriendBaseDTO> matchMembers) {
        String selectedFriend = "";
        try {
            for (SendGiftFriendBaseDTO matchMember : matchMembers) {
                selectedFriend += "、" + matchMember.getName();
            }
            selectedFriend = selectedFriend.replaceFirst("、", "");
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
        return selectedFriend;
    }


    @Override
    public void onCardLoaded(CardShowDTO data) {
        try {
            data.setId(getMsgId());
            data.setPageTitle(getString(R.string.mgm_card_preview));
            data.setPreview(true);
            data.setShowSendBtn(true);
            data.setReceiverName(getReceiverName());
            Intent intent = new Intent(getActivity(), CardPreviewActivity.class);
            intent.putExtra("data", data);
            startActivityForResult(intent, 789);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onCancel() {
        try {
            reloadLayout.setVisibility(View.GONE);
            reloadText.setVisibility(View.GONE);
            reloadProgress.setVisibility(View.GONE);
        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onSendError(String errorMessage) {
        // Error state: the retry text appears, then a toast shows the server message, or a generic
        // network message when that message is empty.
        try {
            showReloadButton();
            Toast toast;
            if (FlyTextUtils.isNullOrEmpty(errorMessage)) {
                toast = Toast.makeText(getActivity(), R.string.fail_internet_try_later, Toast.LENGTH_SHORT);
            } else {
                toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT);
            }
            toast.show();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onLoadComplete() {
        try {
            Toast toast = Toast.makeText(getActivity(), R.string.mgm_input_sender, Toast.LENGTH_SHORT);
            toast.show();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onResult(String errorMsg, boolean isNetworkError) {
        try {
            reloadLayout.setVisibility(View.VISIBLE);
            reloadText.setVisibility(View.INVISIBLE);
            reloadProgress.setVisibility(View.VISIBLE);
        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onSendDataLoaded(SendGiftPostDTO postData, CardShowDTO data) {
        try {
            setPostData(postData);
            data.setPageTitle(getString(R.string.mgm_card_preview));
            data.setPreview(true);
            data.setShowSendBtn(true);
            Intent intent = new Intent(getActivity(), CardPreviewActivity.class);
            intent.putExtra("data", data);
            intent.putExtra("send_data", postData);
            intent.putExtra("is_fborline", getArguments().getBoolean("isFbOrLine"));
            startActivityForResult(intent, 788);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onCardStylesLoaded(List<CardStyleDTO> cardStyles) {
        try {
            setCardStyleList((ArrayList<CardStyleDTO>) cardStyles);
            adapter.setItems(cardStyles);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onLoadError(String errorMessage) {
        try {
            int pos = descriptionInput.getSelectionEnd();
            String temp = descriptionInput.getText().toString();
            if (temp.length() > pos) {
                descriptionInput.setText(temp.substring(0, pos) + errorMessage + temp.substring(pos));
            } else {
                descriptionInput.setText(descriptionInput.getText().toString() + errorMessage);
            }
            // The cursor always ends up at the end of the text, not right after the inserted tag.
            descriptionInput.setSelection(descriptionInput.getText().length());
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onFbOrLineLoaded(boolean isFbOrLine) {
        try {
            sendButton.setEnabled(!isFbOrLine);
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    /**
     * onGiftSent
     *
     * @param data SendGiftLinkDTO
     */

    public void onGiftSent(SendGiftLinkDTO data) {
        // Builds the completion page from the link result, the saved post data and the gift's item
        // name, and replaces this fragment with it using the same pending count.
        try {
            String giftName = getGiftData().getGiftInfo().getItemName();
            ProgressFragment fragment = SendGiftCompleteFragment.newInstance(data, getPostData(), giftName, getPageTheme());
            fragment.setPendingCount(getPendingCount());
            FragmentUtils.replaceFragment(getActivity(), getPendingCount(), fragment, getActionBarTitle());

            int requestCode = getTargetRequestCode();
            // When getTargetRequestCode() is 123 only the title changes; otherwise a toast is shown as well.
            if (requestCode == 123) {
                setActionBarTitleRes(R.string.mgm_sendgift_success_fbline);
            } else {
                Toast.makeText(getActivity(), R.string.mgm_sendgift_success, Toast.LENGTH_SHORT).show();
                setActionBarTitleRes(R.string.mgm_sendgift_success);
            }
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    public void onReplySuccess() {
        try {
            Toast.makeText(getActivity(), R.string.mgm_reply_success,
                    Toast.LENGTH_SHORT).show();
            // When getTargetRequestCode() is 457, getTargetFragment() must be an MgmMainFragment; its pages are refreshed before
            // going back.
            if (getTargetRequestCode() == 457) {
                MgmMainFragment fragment = (MgmMainFragment) getTargetFragment();
                fragment.refreshPages();
            }
            // Goes back after every successful reply, whatever the target fragment.
            getActivity().onBackPressed();
        } catch (Exception ex) {
            LogUtils.logException(ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // 788 comes from onSendDataLoaded and 789 from onCardLoaded; results other than
            // RESULT_OK, and any other request code, are ignored.
            if (requestCode == 788) {
                if (resultCode == Activity.RESULT_OK) {
                    // A successful send returns its link result under gift_result_data.
                    SendGiftLinkDTO result = (SendGiftLinkDTO) data
                            .getSerializableExtra("gift_result_data");
                    onGiftSent(result);
                }
            } else if (requestCode == 789) {
                if (resultCode == Activity.RESULT_OK) {
                    onReplySuccess();
                }
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    public void showReloadButton() {
        // Retry state: the retry text is visible and the progress bar is hidden; tapping the text
        // calls presenter.reloadCardStyles.
        try {
            reloadLayout.setVisibility(View.VISIBLE);
            reloadText.setVisibility(View.VISIBLE);
            reloadProgress.setVisibility(View.GONE);
        } catch (Exception | Error ex) {
            LogUtils.logException(ex);
        }
    }
}
