/*
 * Builds and drives the greeting-card editing screen in one of two modes: sending a gift card to
 * chosen friends, or replying to a received message with an accept or reject note. The static
 * factories store every input in the arguments bundle, and the getters and setters at the bottom
 * read and write that same bundle. Views are wired in onCreateView, then onActivityCreated builds
 * the presenter from the bundle and starts it. From there, user input flows to the presenter, and
 * the presenter calls back through the CardEditView methods to show styles, progress, errors or a
 * preview. The preview activity's result then leads to either the gift-complete page or a reply
 * toast followed by back navigation.
 */
package com.cysario.fly.mgm.card;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.member.MemberManager;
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
import com.teldebex.e7plife.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CardEditFragment extends BaseVuFragment implements CardEditView {

    private PayNavigationView navigationView;

    private RecyclerView styleList;
    private CardStyleAdapter styleAdapter;

    private RelativeLayout reloadLayout;
    private TextView reloadText;
    private ProgressBar reloadProgress;

    private TextView selectedFriendLabel;
    private TextView selectedFriendView;
    private TagGroupView canMsgTags;
    private EditText descriptionInput;
    private EditText senderInput;
    private Button sendButton;

    /**
     * Created only in onActivityCreated, so it is null during onCreateView. Any listener fired
     * before then throws, and the catch in that listener logs the error.
     */
    CardEditPresenter presenter;

    /**
     * Reply mode: no post data is stored, and onCreateView relies on exactly that plus the
     * presence of the "isAcept" key to choose the accept or reject tag set. These calls
     * dereference getArguments() directly, so the bundle must already exist after construction and
     * setPageTheme.
     */
    public static CardEditFragment newInstance(String msgId, String receiverName, boolean isAccept, int pageTheme) {
        CardEditFragment instance = new CardEditFragment();
        instance.setPageTheme(pageTheme);
        instance.setMsgId(msgId);
        instance.setReceiverName(receiverName);
        instance.getArguments().putBoolean("isAcept", isAccept);
        instance.getArguments().putBoolean("isFbOrLine", false);
        return instance;
    }

    /**
     * Builds the recipient group for a multi-friend send. A non-empty Facebook list is used on its
     * own; otherwise the SIM, Google and input lists are concatenated in that order. If any list
     * getter returns null, the for-each throws, the error is logged, and the friends gathered up
     * to that point are kept.
     */
    public static CardEditFragment newInstanceForFriends(SendableGiftDTO gift, SendGiftSelectedFriendDTO selectedFriends, int pageTheme) {
        ArrayList<SendGiftFriendBaseDTO> matchFriends = new ArrayList<>();
        try {
            if (!StringUtils.isNullOrEmpty(selectedFriends.getFacebookList()))
                for (SendGiftFriendDTO item : selectedFriends.getFacebookList())
                    matchFriends.add(item.cloneBaseDTO());
            else {
                for (SendGiftFriendDTO item : selectedFriends.getSimList())
                    matchFriends.add(item.cloneBaseDTO());

                for (SendGiftFriendDTO item : selectedFriends.getGoogleList())
                    matchFriends.add(item.cloneBaseDTO());

                for (SendGiftFriendDTO item : selectedFriends.getInputList())
                    matchFriends.add(item.cloneBaseDTO());
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        // The post data starts with the recipients, the gift's order id and the current member id.
        // The presenter receives it later through getPostData.
        SendGiftPostDTO postData = new SendGiftPostDTO();
        postData.setMatchMemberGroup(matchFriends);
        postData.setOrderId(gift.getOrderId());
        postData.setSenderId(String.valueOf(MemberManager.getInstance().getId()));

        CardEditFragment instance = new CardEditFragment();
        instance.setPageTheme(pageTheme);
        instance.setGift(gift);
        instance.setPostData(postData);

        // With false, onCreateView lists the selected friends' names above the card, and the
        // preview activity receives the same flag.
        instance.getArguments().putBoolean("isFbOrLine", false);
        return instance;
    }

    /**
     * Single-friend variant. It marks the send as "isFbOrLine" true, which hides the
     * selected-friend row and is forwarded to the preview activity. A failed clone leaves an empty
     * recipient group rather than aborting.
     */
    public static CardEditFragment newInstanceForFriend(SendableGiftDTO gift, SendGiftFriendDTO selectedFriend, int pageTheme) {
        ArrayList<SendGiftFriendBaseDTO> matchFriends = new ArrayList<>();
        try {
            matchFriends.add(selectedFriend.cloneBaseDTO());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        SendGiftPostDTO postData = new SendGiftPostDTO();
        postData.setMatchMemberGroup(matchFriends);
        postData.setOrderId(gift.getOrderId());
        postData.setSenderId(String.valueOf(MemberManager.getInstance().getId()));

        CardEditFragment instance = new CardEditFragment();
        instance.setPageTheme(pageTheme);
        instance.setGift(gift);
        instance.setPostData(postData);

        instance.getArguments().putBoolean("isFbOrLine", true);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getActivity() != null && getActivity() instanceof FlyBaseNavigationActivity)
                if (((FlyBaseNavigationActivity) getActivity()).c() != null)
                    ((FlyBaseNavigationActivity) getActivity()).c().b(true);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with the page theme stored by the factory rather than the container's theme.
        LayoutInflater _inflater = createThemedInflater(getActivity(), getPageTheme());
        View view = _inflater.inflate(R.layout.mgm_card_edit_fragment, container, false);
        setRootView(view);

        try {
            navigationView = (PayNavigationView) findView(R.id.navigationView);
            styleList = (RecyclerView) findView(R.id.rv_style);
            // The adapter's item count only changes through showCardStyles, so the list's own size
            // does not depend on its contents.
            styleList.setHasFixedSize(true);

            reloadLayout = (RelativeLayout) findView(R.id.rl_cardedit_reload_cardstyle);
            reloadText = (TextView) findView(R.id.tv_cardedit_reload_cardstyle);
            reloadProgress = (ProgressBar) findView(R.id.progress_cardedit_reload_cardstyle);

            selectedFriendLabel = (TextView) findView(R.id.tv_cardedit_selectedfriend_label);
            selectedFriendView = (TextView) findView(R.id.tv_cardedit_selectedfriend);
            canMsgTags = (TagGroupView) findView(R.id.tg_can_msg);
            descriptionInput = (EditText) findView(R.id.et_desciption);
            senderInput = (EditText) findView(R.id.et_sender);
            sendButton = (Button) findView(R.id.btn_bottom);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.b(0);
            styleList.setLayoutManager(layoutManager);
            styleList.setItemAnimator(new DefaultItemAnimator());

            styleAdapter = new CardStyleAdapter(getResources());
            styleAdapter.setOnStyleSelectListener(styleSelectListener);
            styleList.setAdapter(styleAdapter);

            // The sender field starts with the member's last and first name joined by
            // StringUtils.joinName. The user may overwrite it, and the click handler trims it
            // before sending.
            fillSenderName();
            sendButton.setOnClickListener(sendClickListener);
            // Starts disabled because the description is empty. The text watcher below and the
            // presenter's setSendEnabled can both change this later.
            sendButton.setEnabled(false);

            // The recipient names are shown only for the multi-friend send, which is the case
            // where post data exists and isFbOrLine is false.
            if (!getArguments().getBoolean("isFbOrLine") && getPostData() != null) {
                selectedFriendLabel.setVisibility(View.VISIBLE);
                selectedFriendView.setVisibility(View.VISIBLE);
                selectedFriendView.setText(joinFriendNames(getPostData().getMatchMemberGroup()));
            } else {
                selectedFriendLabel.setVisibility(View.GONE);
                selectedFriendView.setVisibility(View.GONE);
            }

            // Chooses the mode. With no post data and the "isAcept" key present, the page is a
            // reply: the step navigation is hidden and the accept or reject tags are loaded. Every
            // other case is a send, which shows step 2 with the send tags.
            if (getPostData() == null && getArguments().containsKey("isAcept")) {
                navigationView.setVisibility(View.GONE);
                if (getArguments().getBoolean("isAcept"))
                    addCanMsgTags(getResources().getStringArray(R.array.mgm_canmsg_accept));
                else
                    addCanMsgTags(getResources().getStringArray(R.array.mgm_canmsg_reject));
            } else {
                addCanMsgTags(getResources().getStringArray(R.array.mgm_canmsg_send));
                navigationView.setVisibility(View.VISIBLE);
                navigationView.setStep(2);
            }

            descriptionInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    try {
                        // Any non-empty description, even one that is only spaces, enables
                        // sending. For example, " " has length 1, so the button turns on.
                        sendButton.setEnabled(descriptionInput.getText().toString().length() > 0);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            });

            reloadText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.onReloadClick();
                }
            });

            descriptionInput.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        // An analytics event is sent only on the first touch-down while the field
                        // is unfocused. Its label is "true" or "false" depending on whether the
                        // field was empty.
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            if(!descriptionInput.isFocused())
                                AnalyticsTracker.sendEventWithPairs("選擇卡片內容", "點擊訊息輸入框", "label", String.valueOf(StringUtils.isNullOrEmpty(descriptionInput.getText().toString())));
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                    // Returning false lets the EditText go on handling the touch normally, for
                    // focus, cursor placement and the keyboard.
                    return false;

                }
            });

            senderInput.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        if(event.getAction() == MotionEvent.ACTION_DOWN) {
                            if(!senderInput.isFocused())
                                AnalyticsTracker.sendEventWithPairs("選擇卡片內容", "點擊署名輸入框", "label", String.valueOf(StringUtils.isNullOrEmpty(senderInput.getText().toString())));
                        }
                    }catch (Exception e){
                        ErrorLogger.log(e);
                    }
                    // Same pattern as the description field: log the first tap and do not consume
                    // the event.
                    return false;
                }
            });

        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            AnalyticsTracker.sendAppView("選擇卡片內容");
        }catch (Exception e){
            ErrorLogger.log(e);
        }

        try {
            // Any styles saved earlier by showCardStyles are read back from the arguments and
            // passed in together with the post data and gift. In reply mode, both the post data
            // and the gift are null here.
            presenter = new CardEditPresenterImpl(this,
                    ServiceLocator.getGiftService(),
                    getCardStyles(),
                    getPostData(),
                    getGift());
            presenter.start();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showSenderRequired() {
        try {
            Toast.makeText(getActivity(), R.string.mgm_input_sender, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Joins the names with a leading "、" before each one, then removes the first separator. For
     * example, A and B give "、A、B", which becomes "A、B". An empty list gives "", and a null list
     * is logged and also gives "".
     */
    public String joinFriendNames(List<SendGiftFriendBaseDTO> friends) {
        String names = "";
        try {
            for (SendGiftFriendBaseDTO item : friends)
                names += "、" + item.getName();
            names = names.replaceFirst("、", "");
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return names;
    }

    /**
     * Private func implement
     */

    private void addCanMsgTags(String[] tags) {
        try {
            // The tags are appended to the group's existing tags, so calling this twice would show
            // both sets. onCreateView calls it only once.
            for (String tag : tags)
                canMsgTags.addTag(tag);
            canMsgTags.setTagOnClickListener(tagClickListener);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    private void fillSenderName() {
        try {
            senderInput.setText(StringUtils.joinName(MemberManager.getInstance().getLastName(),
                    MemberManager.getInstance().getFirstName(), ""));
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Listener/Adapter.. implement
     */

    View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The description is passed unchanged, while the sender is trimmed. Validating an
                // empty sender is left to the presenter, which can call showSenderRequired.
                String description = descriptionInput.getText().toString();
                String sender = senderInput.getText().toString().trim();
                // The style id comes from the adapter's current selection, not from the last
                // onStyleSelect callback.
                presenter.send(description, sender, styleAdapter.getSelectedStyleId());
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    TagGroupView.OnTagClickListener tagClickListener = new TagGroupView.OnTagClickListener() {
        @Override
        public void onTagClick(String selectedString) {
            try {
                // The presenter decides what to do with the tag text. It typically comes back
                // through insertText.
                presenter.onTagClick(selectedString);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    CardStyleAdapter.OnStyleSelectListener styleSelectListener = new CardStyleAdapter.OnStyleSelectListener() {
        @Override
        public void onStyleSelect(CardStyleDTO style) {
            try {
                presenter.onStyleSelected(style);
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    };

    /**
     * View implement (Presenter更新狀態用)
     */

    @Override
    public void showProgress(String message, boolean canceled) {
        try {
            // Loading state: the panel is shown, the retry text is hidden but still takes space,
            // and the spinner is shown.
            reloadLayout.setVisibility(View.VISIBLE);
            reloadText.setVisibility(View.INVISIBLE);
            reloadProgress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } catch (Error e) {
            ErrorLogger.log(e);
        }
    }

    public void showReloadError() {
        try {
            // Retry state: the panel shows the clickable retry text, which calls
            // presenter.onReloadClick, and hides the spinner.
            reloadLayout.setVisibility(View.VISIBLE);
            reloadText.setVisibility(View.VISIBLE);
            reloadProgress.setVisibility(View.GONE);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } catch (Error e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void hideProgress() {
        try {
            // Hides the whole reload panel along with its children.
            reloadLayout.setVisibility(View.GONE);
            reloadText.setVisibility(View.GONE);
            reloadProgress.setVisibility(View.GONE);
        } catch (Exception e) {
            ErrorLogger.log(e);
        } catch (Error e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showCardStyles(List<CardStyleDTO> cardStyles) {
        try {
            // The list is stored in the arguments so that onActivityCreated can hand it back to a
            // new presenter. The cast assumes the presenter passes an ArrayList; any other List
            // type throws and is logged before the adapter is updated.
            setCardStyles((ArrayList<CardStyleDTO>) cardStyles);
            styleAdapter.setStyles(cardStyles);
            styleAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void insertText(String text) {
        try {
            // Inserts at the selection end if it is inside the text, and otherwise appends. For
            // example, "abcd" with the cursor at 2 and text "X" gives "abXcd". With the cursor at
            // 4, the result is "abcdX".
            int cursorPos = descriptionInput.getSelectionEnd();
            String descriptionText = descriptionInput.getText().toString();
            if (descriptionText.length() > cursorPos) {
                String newText = descriptionText.substring(0, cursorPos) + text + descriptionText.substring(cursorPos);
                descriptionInput.setText(newText);
            } else {
                String newText = descriptionInput.getText().toString() + text;
                descriptionInput.setText(newText);
            }
            // The cursor always moves to the end, not to just after the inserted text. setText
            // also fires the text watcher, which re-evaluates the send button.
            descriptionInput.setSelection(descriptionInput.getText().length());
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void setSendEnabled(boolean enabled) {
        try {
            sendButton.setEnabled(enabled);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void showError(String errorMsg) {
        try {
            // Every error switches the reload panel into its retry state, even when the failure
            // was not a style load. A null or empty message falls back to the generic network
            // string.
            showReloadError();
            if (StringUtils.isNullOrEmpty(errorMsg))
                Toast.makeText(getActivity(), R.string.fail_internet_try_later, Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Activity result
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 788 is the request code used by openPreviewForResult for a gift send. A non-OK result
        // leaves the user on this page.
        if (requestCode == 788) {
            if (resultCode != Activity.RESULT_OK)
                return;
            try {
                // Expects the preview activity to return a SendGiftLinkDTO under
                // "gift_result_data". Missing data throws and is only logged.
                showGiftComplete((SendGiftLinkDTO) data.getSerializableExtra("gift_result_data"));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        } else {
            try {
                // 789 is the code used by openCardPreview for a reply.
                if (requestCode == 789 && resultCode == Activity.RESULT_OK)
                    showReplySuccess();
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }
    }

    @Override
    public void openPreviewForResult(SendGiftPostDTO postData, CardShowDTO previewData) {
        try {
            // Saves the presenter's finished post data first, so that showGiftComplete can read it
            // back through getPostData after the activity returns.
            setPostData(postData);
            previewData.setPageTitle(getString(R.string.mgm_card_preview));
            previewData.setPreview(true);
            previewData.setShowSendBtn(true);
            Intent intent = new Intent(getActivity(), CardPreviewActivity.class);
            intent.putExtra("data", previewData);
            intent.putExtra("send_data", postData);
            intent.putExtra("is_fborline", getArguments().getBoolean("isFbOrLine"));
            // The result is handled in onActivityResult under 788.
            startActivityForResult(intent, 788);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    @Override
    public void openCardPreview(CardShowDTO previewData) {
        try {
            // The reply preview carries the message id and receiver name stored by newInstance.
            previewData.setId(getMsgId());
            previewData.setPageTitle(getString(R.string.mgm_card_preview));
            previewData.setPreview(true);
            previewData.setShowSendBtn(true);
            previewData.setReceiverName(getReceiverName());
            Intent intent = new Intent(getActivity(), CardPreviewActivity.class);
            intent.putExtra("data", previewData);
            startActivityForResult(intent, 789);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void showGiftComplete(SendGiftLinkDTO linkData) {
        try {
            // Needs the gift stored by a send factory. In reply mode getGift() is null, and this
            // throws and is logged.
            String itemName = getGift().getGiftInfo().getItemName();
            // The completion page receives the link result, the same post data and the gift name.
            // It shares this fragment's loading state and replaces this fragment.
            SendGiftCompleteFragment sendGiftCompletefFragment = SendGiftCompleteFragment.newInstance(linkData, getPostData(), itemName, getPageTheme());
            sendGiftCompletefFragment.setLoadingState(getLoadingState());
            FragmentNavigator.replaceFragment(getActivity(), getLoadingState(), sendGiftCompletefFragment, getActionBarTitle());

            // For target request code 123, only the action bar title changes. Any other code also
            // shows a success toast.
            if (getTargetRequestCode() == 123)
                setActionBarTitleRes(R.string.mgm_sendgift_success_fbline);
            else {
                Toast.makeText(getActivity(), R.string.mgm_sendgift_success, Toast.LENGTH_SHORT).show();
                setActionBarTitleRes(R.string.mgm_sendgift_success);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    public void showReplySuccess() {
        try {
            Toast.makeText(getActivity(), R.string.mgm_reply_success, Toast.LENGTH_SHORT).show();
            //targetFragment is MgmMainFragment
            if (getTargetRequestCode() == 457)
                ((MgmMainFragment) getTargetFragment()).refreshCards();
            // Runs after the target refresh, so the previous screen is already updated when it
            // reappears.
            getActivity().onBackPressed();
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }

    /**
     * Setter/Getter
     */

    public void setGift(SendableGiftDTO data) {
        // The gift is kept only in the arguments bundle, so it is read back through getGift.
        getArguments().putSerializable("data", data);
    }

    public SendableGiftDTO getGift() {
        return (SendableGiftDTO) getArguments().getSerializable("data");
    }

    public void setPostData(SendGiftPostDTO data) {
        // A null value is replaced with an empty DTO. After any call, getPostData is non-null,
        // which onCreateView would then read as send mode.
        if (data == null)
            data = new SendGiftPostDTO();
        getArguments().putSerializable("postData", data);
    }

    public SendGiftPostDTO getPostData() {
        return (SendGiftPostDTO) getArguments().getSerializable("postData");
    }

    public ArrayList<CardStyleDTO> getCardStyles() {
        Serializable data = getArguments().getSerializable("cardStyleData");
        // A stored EmptyDTO stands for a null list. Callers get null both when nothing was stored
        // and when setCardStyles(null) was called.
        if (data != null && data instanceof EmptyDTO)
            return null;
        // An unchecked cast: whatever setCardStyles stored is returned as-is.
        return (ArrayList<CardStyleDTO>) data;
    }

    public void setCardStyles(ArrayList<CardStyleDTO> list) {
        if (list == null)
            getArguments().putSerializable("cardStyleData", new EmptyDTO());
        else
            getArguments().putSerializable("cardStyleData", list);
    }

    public void setMsgId(String id) {
        // Read by openCardPreview to tag the reply preview.
        getArguments().putString("msgId", id);
    }

    public String getMsgId() {
        return getArguments().getString("msgId");
    }

    public void setReceiverName(String receiverName) {
        // Copied into the reply preview by openCardPreview.
        getArguments().putString("receiverName", receiverName);
    }

    public String getReceiverName() {
        return getArguments().getString("receiverName");
    }
}
