/*
 * Lists the member's saved cards, deletes a card by swipe through an undo row, and in choose mode
 * makes a tapped card the default. onAttach reads the member ID and platform from CysaRioPayConfig
 * and opens CysaRioPayStorage. onCreateView builds the adapter and finds the views. onResume calls
 * loadCards, which fetches the list through PaymentApi and hands it to showCards. showCards syncs
 * storage, refreshes the adapter and installs the click, swipe and undo handlers. The mode field
 * is shared by the adapter, the click handler and the swipe listener, and toggleMode, loadCards
 * and markDefaultCard keep them in step.
 */
package com.cysario.fly.e7lifepay;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.common.model.ResponseInfo;
import com.cysario.fly.e7lifepay.model.CancelCreditCardDTO;
import com.cysario.fly.e7lifepay.model.CreditCardResponseDTO;
import com.cysario.fly.e7lifepay.model.CreditCardStatusEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayCreditSaveDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayStorage;
import com.cysario.fly.e7lifepay.model.PaymentApi;
import com.cysario.fly.e7lifepay.model.PaymentApiClient;
import com.cysario.fly.e7lifepay.model.PaymentViewListener;
import com.cysario.fly.membercenter.setting.AdapterType;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.UndoRowAdapter;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class CreditCardManageFragment extends BaseFragment {

    private final CysaRioPayPageEnum pageName = CysaRioPayPageEnum.CreditCardList;

    /**
     * Starts as Management, flips on the edit action and after a tap in choose mode, and goes back
     * to Management on every loadCards.
     */
    private AdapterType mode = AdapterType.Management;
    private PaymentViewListener listener;
    /**
     * Cards as read back from storage. This is also what the empty-state check looks at.
     */
    private List<CysaRioPayCreditSaveDTO> cards;
    private ListView listView;
    private TextView emptyView;
    /**
     * The list view shows undoAdapter, which wraps this adapter. undoAdapter stays null until the
     * first successful load, and toggleMode does nothing until then.
     */
    private CreditCardListAdapter adapter;
    private UndoRowAdapter undoAdapter;
    private CysaRioPayStorage repository;
    private PaymentApi cardApi;

    /**
     * platform, memberId and sessionToken stay empty until onAttach fills them, and loadCards
     * sends all three with every list request.
     */
    private String platform = "";
    private String memberId = "";
    private String sessionToken = "";

    public CreditCardManageFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CreditCardManageFragment.
     */
    public static CreditCardManageFragment newInstance() {
        CreditCardManageFragment fragment = new CreditCardManageFragment();

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // One client for the fragment's lifetime; it is released only in onDestroy.
        if (cardApi == null) {
            cardApi = new PaymentApiClient();
        }

        // onDestroyView clears the listener, so a recreated view takes it from the activity again.
        listener = (PaymentViewListener) getActivity();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.cysario_pay_credit_card_list_fragment, container, false);
        setRootView(view);
        initViews();
        return view;
    }

    @Override
    public void onDestroy() {

        try {
            if (cardApi != null) {
                // Failures while releasing are only logged, so super.onDestroy still runs.
                cardApi.release();
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        }
        super.onDestroy();
    }

    public void showCards(List<CreditCardResponseDTO> creditCards) {
        //同步資料
        repository.updateAllCreditCard(creditCards);
        cards = getCards();

        updateEmptyState();

        adapter.setCards(cards);
        adapter.notifyDataSetChanged();

        // Each successful load builds a new UndoRowAdapter and sets the click, swipe and undo
        // handlers again.
        setupListeners();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (PaymentViewListener) activity;

        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnCysaRioPayPageListener");
        }

        // Member ID and platform come from CysaRioPayConfig; storage is keyed by member ID, and the
        // session token is the stored device key. A ClassCastException here is rethrown naming the
        // application.
        try {

            //取得MemberID與PlatForm，並建立資料儲存
            memberId = CysaRioPayConfig.getMemberID();
            platform = CysaRioPayConfig.getPlatform();
            this.repository = new CysaRioPayStorage(getActivity(), memberId);
            sessionToken = repository.getDeviceKey();

        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getApplication().toString() + " must implement IE7LifePayApp");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.e7lifepay_credit_card_manage_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Adding a card dismisses any loading dialog and then moves to the CreditCardAuth page.
        if (id == R.id.action_add) {
            //取消Dialog
            listener.dismissLoading();
            // add Credit card
            listener.navigateToPage(CysaRioPayPageEnum.CreditCardAuth);
            return true;
        } else if (id == R.id.action_edit) {
            toggleMode();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is fetched again each time the page resumes, which also resets the mode to
        // Management.
        loadCards();
    }

    private void initViews() {
        //初始化View
        listView = findCachedView(R.id.lv_credit_card);
        emptyView = findCachedView(R.id.tv_message);

        // The field outlives view recreation, so an empty list is made only when no cards were
        // loaded yet.
        if (cards == null) {
            cards = new ArrayList<>();
        }

        // getMemberId supplies the stored default card key, so the check mark starts from storage.
        // The list view gets no adapter here; it is set in setupListeners after the first
        // successful load.
        adapter = new CreditCardListAdapter(getActivity(), mode, cards, getMemberId());
        adapter.addAll(cards);

        //determine the empty view situation
        updateEmptyState();
    }

    private void updateEmptyState() {
        if (cards != null && cards.size() > 0) {
            emptyView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    private void setupListeners() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Taps after the view is destroyed are ignored.
                if (listener == null) return;

                switch (mode) {
                    // Taps do nothing in Management mode.
                    case Management:
                        break;
                    case Choose:
                        //处理选择卡号的动作

                        CysaRioPayCreditSaveDTO item = (CysaRioPayCreditSaveDTO) adapterView.getAdapter().getItem(position);

                        //若選中無效卡
                        if (item.getStatus() == CreditCardStatusEnum.Disable) {
                            // A disabled card only shows a message, and the default stays as it
                            // was.
                            Toast.makeText(getContext(), "卡片已停用，請選擇其他信用卡做為預設卡", Toast.LENGTH_LONG).show();

                        } else {

                            //設定為預設卡
                            markDefaultCard(item);
                        }

                        // Runs after both branches, so one tap in choose mode always returns the
                        // list to Management mode.
                        toggleMode();

                        break;
                }
            }
        });

        undoAdapter = new UndoRowAdapter(adapter,
                R.layout.message_undo_green_row,
                R.id.undo_row_cancelbutton,
                R.id.undo_row_deletebutton,
                new ContextualUndoAdapter.DeleteItemCallback() {
                    @Override
                    public void deleteItem(final int position) {

                        // The card is removed from storage before the server call. After a
                        // failure, loadCards fetches the server list again and showCards writes it
                        // back to storage.
                        final CysaRioPayCreditSaveDTO card = (CysaRioPayCreditSaveDTO) listView.getAdapter().getItem(position);
                        repository.removeCreditCard(card.getCardKey());

                        cardApi.cancelCreditCard(CysaRioPayConfig.getPlatform(), card.getCardToken(), new PaymentApi.CancelCreditCardCallback() {

                            @Override
                            public void onSuccess(int responseCode,
                                                  CancelCreditCardDTO returnObject,
                                                  String responseMessage,
                                                  ResponseInfo responseInfo) {

                                // Removed again by the key the server returns, which may match the
                                // key already removed above.
                                repository.removeCreditCard(returnObject.getCardKey());

                                // The password reset for that card token is sent with empty
                                // callbacks, so its outcome does not affect the list.
                                cardApi.resetPaymentPassword(card.getCardToken(), CysaRioPayConfig.getMemberID(), new PaymentApi.StringResultCallback() {
                                    @Override
                                    public void onSuccess(int responseCode, String responseMessage, String returnObject, ResponseInfo responseInfo) {

                                    }

                                    @Override
                                    public void onFailure(int responseCode, int subResponseCode, Void returnObject, String responseMessage) {

                                    }
                                });

                                //重新載入內容
                                loadCards();
                            }

                            @Override
                            public void onFailure(int responseCode,
                                                  int subResponseCode,
                                                  Void data,
                                                  String responseMessage) {

                                try {
                                    // The page may be gone when the callback arrives. Any
                                    // Exception or Error while reloading or alerting is logged and
                                    // not rethrown.
                                    if (!isPageUnavailable()) {

                                        //重新載入內容
                                        loadCards();

                                        showAlert(FlyTextUtils.getErrorMessage(getContext(),
                                                responseMessage,
                                                responseCode,
                                                subResponseCode));
                                    }
                                } catch (Exception | Error e) {
                                    LogUtils.logException(e);
                                }
                            }
                        });
                    }
                });

        undoAdapter.setUndoViewListener(new UndoRowAdapter.UndoViewListener() {

            @Override
            public void onUndoShown(int position) {

                // The list is disabled while an undo row is showing, so no other row can be tapped
                // or swiped until it hides.
                listView.setEnabled(false);
            }

            @Override
            public void onUndoHidden(int position) {

                listView.setEnabled(true);
            }
        });

        undoAdapter.setAbsListView(listView);

        listView.setAdapter(undoAdapter);
        listView.setDivider(null);

        // Sets the swipe touch listener on or off to match the current mode.
        updateDismissMode();
    }

    private void loadCards() {

        // Every load starts from Management mode, and the rows follow it.
        mode = AdapterType.Management;
        adapter.setAdapterType(mode);

        // Sends the platform, member ID and session token filled in by onAttach.
        cardApi.getCreditCardList(platform, memberId, sessionToken, new PaymentApi.CreditCardListCallback() {

            @Override
            public void onSuccess(int responseCode, List<CreditCardResponseDTO> returnObject, String responseMessage, ResponseInfo responseInfo) {

                //rebind and reload views
                showCards(returnObject);
            }

            @Override
            public void onFailure(int responseCode, int subResponseCode, Void data, String responseMessage) {

                try {
                    // The error alert is shown only while the page is still available, and
                    // failures while showing it are logged.
                    if (!isPageUnavailable()) {

                        showAlert(FlyTextUtils.getErrorMessage(getContext(), responseMessage, responseCode, subResponseCode));
                    }
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    private void toggleMode() {
        // Before the first successful load there is no undo wrapper, so the edit action is ignored
        // until then.
        if (undoAdapter == null) {
            return;
        }
        if (mode == AdapterType.Management) {
            mode = AdapterType.Choose;
        } else {
            mode = AdapterType.Management;
        }

        adapter.setAdapterType(mode);
        // The wrapper is set on the list again after the mode changes, so the list view rebuilds
        // its rows for the new mode.
        listView.setAdapter(undoAdapter);
        updateDismissMode();
    }

    private void markDefaultCard(CysaRioPayCreditSaveDTO item) {

        CysaRioPayCreditSaveDTO newDefaultCard = new CysaRioPayCreditSaveDTO();
        newDefaultCard.toCysaRioPayCreditSaveDTO(item);
        // The default is stored as a copy made by toCysaRioPayCreditSaveDTO; the adapter then gets
        // the copy's key so the check mark moves.
        repository.setDefaultCreditCard(newDefaultCard);

        // Only the default key changes here, and the adapter redraws with the mode it already has.
        adapter.setDefaultCard(newDefaultCard.getCardKey(), mode);

    }

    private List<CysaRioPayCreditSaveDTO> getCards() {
        return repository.getAllCreditCard2();
    }

    private String getMemberId() {
        // Returns the default card key kept in storage, which initViews passes to the adapter.
        return repository.getDefaultCardKey2();
    }

    private void updateDismissMode() {
        // The local mode holds the swipe touch listener, while the switch reads the field through
        // this.mode.
        UndoRowAdapter.SwipeTouchListener mode = null;
        boolean isOnlyUndoable = false;
        switch (this.mode) {
            case Management:
                mode = undoAdapter.getTouchListener();
                isOnlyUndoable = true;
                break;
            case Choose:
                mode = undoAdapter.getTouchListener();
                isOnlyUndoable = false;
                break;
            default:
                return;
        }

        // Management turns swiping on and Choose turns it off. Any other mode returns before this
        // line and leaves it unchanged.
        mode.setEnabled(isOnlyUndoable);
    }
}
