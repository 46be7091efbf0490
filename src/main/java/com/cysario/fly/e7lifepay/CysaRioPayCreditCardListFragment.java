/*
 * Shows the member's saved credit cards in a list that runs in either Management or Choose mode;
 * in Choose mode, tapping a row makes that card the default. onAttach reads the member ID,
 * platform and token and builds the CreditCardManager. onCreateView then creates the API client
 * and an empty adapter, and onResume calls loadCards, which queries the server and hands the
 * result to onCardsLoaded. onCardsLoaded stores the cards in the manager, reads them back for
 * display, and wires the tap handler and a dismiss handler that cancels a card on the server. The
 * options menu either hands adding a card to the host or flips between the two modes.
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
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.common.model.ApiErrorInfo;
import com.cysario.fly.e7lifepay.model.CancelCreditCardDTO;
import com.cysario.fly.e7lifepay.model.CreditCardApi;
import com.cysario.fly.e7lifepay.model.CreditCardApiImpl;
import com.cysario.fly.e7lifepay.model.CreditCardManager;
import com.cysario.fly.e7lifepay.model.CreditCardResponseDTO;
import com.cysario.fly.e7lifepay.model.CreditCardStatusEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayConfig;
import com.cysario.fly.e7lifepay.model.CysaRioPayCreditSaveDTO;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageEnum;
import com.cysario.fly.e7lifepay.model.CysaRioPayPageListener;
import com.cysario.fly.membercenter.setting.AdapterType;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class CysaRioPayCreditCardListFragment extends BaseFragment {

    private String className = this.getClass().getName();
    private CysaRioPayPageListener pageListener;
    private CysaRioPayPageEnum page = CysaRioPayPageEnum.CreditCardList;
    /**
     * The current mode: loadCards resets it to Management and toggleAdapterType flips it. The
     * item-click handler, the adapter and applyDismissMode all branch on it.
     */
    private AdapterType adapterType = AdapterType.Management;

    private ListView listView;
    private TextView messageView;
    private CreditCardListAdapter adapter;
    /**
     * Built anew in initListeners after every successful load, wrapping adapter; until the first
     * load finishes it is null, which is why applyDismissMode checks for null.
     */
    private com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.a_2 undoAdapter;
    /**
     * Replaced by the manager's list in onCardsLoaded; initViews starts it as an empty list so the
     * first empty-view check shows the message.
     */
    private List<CysaRioPayCreditSaveDTO> cards;

    /**
     * Created in onCreateView for each view; onDestroyView calls its cancelAll before the view is
     * torn down.
     */
    private CreditCardApi cardApi;
    /**
     * Built in onAttach for the current member ID, and used as the local store of cards and of the
     * default card: getToken and loadCardList read it, while selectCard, onCardsLoaded and the
     * dismiss handler write to it.
     */
    private CreditCardManager cardManager;


    /**
     * These three start empty and are filled in onAttach from CysaRioPayConfig and the card
     * manager; loadCards sends whatever they hold at that point.
     */
    private String platform = "";
    private String memberId = "";
    private String token = "";

    public static CysaRioPayCreditCardListFragment newInstance() {
        CysaRioPayCreditCardListFragment pay = new CysaRioPayCreditCardListFragment();

        return pay;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        this.setHasOptionsMenu(true);

        this.cardApi = new CreditCardApiImpl();
        View view = inflater.inflate(R.layout.cysario_pay_credit_card_list_fragment, container, false);
        this.setRootView(view);
        // initViews calls getToken, which reads cardManager; this works because onAttach has
        // already run before onCreateView.
        this.initViews();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement CysaRioPayPageListener; failing here at attach time
            // surfaces a wrong host before any menu tap uses it.
            this.pageListener = (CysaRioPayPageListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnCysaRioPayPageListener");
        }
        // A ClassCastException thrown while reading the config or building the manager is rethrown
        // with a message naming the application object; the manager is built with the member ID
        // read just before it, so these lines must stay in this order.
        try {
            this.memberId = CysaRioPayConfig.getMemberID();
            this.platform = CysaRioPayConfig.getPlatform();
            this.cardManager = new CreditCardManager(this.getActivity(), this.memberId);
            this.token = this.cardManager.getToken();
        } catch (ClassCastException e) {
            throw new ClassCastException(this.getActivity().getApplication().toString() + " must implement IE7LifePayApp");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cards are reloaded every time the fragment resumes, not only when it is first created.
        this.loadCards();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the item-click handler's null check skips work once the host is gone.
        this.pageListener = null;
    }

    @Override
    public void onDestroyView() {
        // Errors while cancelling are only logged, so super.onDestroyView still runs.
        try {
            if (this.cardApi != null) {
                this.cardApi.cancelAll();
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.e7lifepay_credit_card_manage_action, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Add tells the host a card is being added and then asks it to switch to the
            // CreditCardAuth page; edit flips between Management and Choose.
            case R.id.action_add:
                this.pageListener.onAddCreditCard();
                this.pageListener.switchPage(CysaRioPayPageEnum.CreditCardAuth);
                return true;
            case R.id.action_edit:
                this.toggleAdapterType();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadCards() {
        // Each load starts back in Management mode; the adapter and dismiss setting follow at once,
        // and initListeners applies it again once the cards arrive.
        this.adapterType = AdapterType.Management;
        this.adapter.setAdapterType(this.adapterType);
        this.adapter.notifyDataSetChanged();
        this.applyDismissMode();

        // Sends the three values filled in onAttach; a successful reply goes straight to
        // onCardsLoaded, which rebuilds the list.
        cardApi.queryCreditCards(this.platform, this.memberId, this.token, new CreditCardApi.CreditCardQueryCallback() {
            @Override
            public void onSuccess(int returnCode, List<CreditCardResponseDTO> creditCardResponseDTOs, String returnMessage, ApiErrorInfo apiErrorInfo) {
                onCardsLoaded(creditCardResponseDTOs);
            }

            @Override
            public void onError(int returnCode, int tagCode, Void aVoid, String message) {
                try {
                    // The error dialog is skipped when isUnavailable() reports true, and any
                    // exception raised while building the message is logged rather than thrown.
                    if (!CysaRioPayCreditCardListFragment.this.isUnavailable()) {
                        showMessageDialog(StringUtils.getErrorMessage(CysaRioPayCreditCardListFragment.this.getContext(), message, returnCode, tagCode));

                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
            }
        });
    }

    private void initViews() {
        this.listView = (ListView) this.findView(R.id.lv_credit_card);
        this.messageView = (TextView) this.findView(R.id.tv_message);

        // Only replaced when still null, so a list the fragment already holds survives a recreated
        // view and is handed to the new adapter.
        if (this.cards == null) {
            this.cards = new ArrayList<CysaRioPayCreditSaveDTO>();
        }

        // The adapter starts in the current mode, and its fourth argument is the manager's default
        // card key, obtained through getToken.
        this.adapter = new CreditCardListAdapter(this.getActivity(), this.adapterType, this.cards, this.getToken());
        this.adapter.addAll(this.cards);
        this.updateEmptyView();

    }

    private void initListeners() {
        // Rebuilt on each successful load. Taps do nothing in Management; in Choose, a disabled
        // card gets a long toast asking for another default card, while any other card becomes the
        // default.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (pageListener != null) {
                    switch (adapterType) {
                        case Management:
                            break;
                        case Choose:
                            CysaRioPayCreditSaveDTO saveDTO = (CysaRioPayCreditSaveDTO) parent.getAdapter().getItem(position);
                            if (saveDTO.getStatus() == CreditCardStatusEnum.Disable) {
                                Toast.makeText(CysaRioPayCreditCardListFragment.this.getContext(), "卡片已停用，請選擇其他信用卡做為預設卡", Toast.LENGTH_LONG).show();
                            } else {
                                selectCard(saveDTO);
                            }
                            // Runs in both branches and returns the list to Management; because
                            // selectCard runs first, the adapter's setDefaultCard still receives
                            // Choose as the mode.
                            toggleAdapterType();
                            break;
                    }

                }
            }
        });

        // Handles a dismissed row at the given position: the card is removed from the local
        // manager at once, then cancelled on the server by its card token with the platform from
        // the config.
        this.undoAdapter = new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.a_2(this.adapter, R.layout.message_undo_green_row, R.id.undo_row_cancelbutton, R.id.undo_row_deletebutton, new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.a_2.c() {
            @Override
            public void a(final int position) {
                final CysaRioPayCreditSaveDTO targetDTO = (CysaRioPayCreditSaveDTO) CysaRioPayCreditCardListFragment.this.listView.getAdapter().getItem(position);
                cardManager.removeCard(targetDTO.getCardKey());

                cardApi.cancelCreditCard(CysaRioPayConfig.getPlatform(), targetDTO.getCardToken(), new CreditCardApi.CancelCreditCardCallback() {
                    @Override
                    public void onSuccess(int i, CancelCreditCardDTO saveDTO, String s, ApiErrorInfo apiErrorInfo) {
                        // On success the card key from the reply is removed again and the
                        // server-side delete is sent with the member ID; loadCards runs straight
                        // away rather than after the delete replies.
                        cardManager.removeCard(saveDTO.getCardKey());
                        cardApi.deleteCreditCard(targetDTO.getCardToken(), CysaRioPayConfig.getMemberID(), new CreditCardApi.CardDeleteCallback() {
                            @Override
                            public void onSuccess(int i, String s, String s2, ApiErrorInfo apiErrorInfo) {

                            }

                            @Override
                            public void onError(int returnCode, int tagCode, Void aVoid, String s) {

                            }
                        });
                        loadCards();
                    }

                    @Override
                    public void onError(int returnCode, int tagCode, Void aVoid, String message) {
                        // Both Exception and Error are caught and logged, so a failure while
                        // reloading or showing the dialog does not escape the callback.
                        try {
                            if (!isUnavailable()) {
                                // On failure the list is reloaded from the server, which restores
                                // the local copy, and the error shown.
                                loadCards();
                                showMessageDialog(StringUtils.getErrorMessage(getContext(), message, returnCode, tagCode));

                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        } catch (Error error) {
                            ErrorLogger.log(error);
                        }
                    }
                });
            }
        });

        // The first callback here disables taps on the list and the second enables them again;
        // both ignore the position they are given.
        undoAdapter.a(new com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.a_2.e() {
            @Override
            public void a(int position) {
                CysaRioPayCreditCardListFragment.this.listView.setEnabled(false);
            }

            @Override
            public void b(int position) {
                CysaRioPayCreditCardListFragment.this.listView.setEnabled(true);
            }
        });

        // The list is attached to the undo adapter and then shown through it, so the card adapter
        // is reached only through this wrapper.
        this.undoAdapter.a(this.listView);
        this.listView.setAdapter(this.undoAdapter);
        this.listView.setDivider(null);

        this.applyDismissMode();

    }

    /**
     * Returns early before initListeners has built the undo adapter, as happens on the first
     * loadCards; otherwise it passes true to the undo adapter's setting in Management and false in
     * Choose.
     */
    private void applyDismissMode() {
        if (this.undoAdapter == null) {
            return;
        }
        switch (this.adapterType) {
            case Management:
                this.undoAdapter.d().a(true);
                break;
            case Choose:
                this.undoAdapter.d().a(false);
                break;
        }
    }

    private void updateEmptyView() {
        // A null or empty list hides the list and shows the message view; for example, zero cards
        // from the server leaves only the message visible.
        if (this.cards != null && this.cards.size() > 0) {
            this.messageView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        } else {
            this.messageView.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        }
    }

    private void selectCard(CysaRioPayCreditSaveDTO cardDTO) {
        // A fresh DTO is filled from the tapped one by toCysaRioPayCreditSaveDTO and stored as the
        // manager's default card, and its card key marks the default in the adapter.
        CysaRioPayCreditSaveDTO saveDTO = new CysaRioPayCreditSaveDTO();
        saveDTO.toCysaRioPayCreditSaveDTO(cardDTO);

        this.cardManager.setDefaultCard(saveDTO);
        this.adapter.setDefaultCard(saveDTO.getCardKey(), this.adapterType);
    }

    /**
     * Returns the manager's default card key, not the session token held in the token field.
     */
    private String getToken() {
        return this.cardManager.getDefaultCardKey();
    }

    private List<CysaRioPayCreditSaveDTO> loadCardList() {
        return this.cardManager.getCreditCards();
    }

    /**
     * Cards are saved first and then read back from the manager, so the list shown is the
     * manager's copy rather than the raw response. initListeners runs on every call, so each load
     * builds a new undo adapter and sets it on the list again.
     */
    public void onCardsLoaded(List<CreditCardResponseDTO> responseDTOs) {
        this.cardManager.saveCards(responseDTOs);

        this.cards = this.loadCardList();
        this.updateEmptyView();

        this.adapter.setCards(this.cards);
        this.adapter.notifyDataSetChanged();

        this.initListeners();
    }

    /**
     * Setting undoAdapter on the list again makes the ListView rebuild its rows for the new mode,
     * and the dismiss setting is then matched to that mode.
     */
    private void toggleAdapterType() {
        if (this.adapterType == AdapterType.Management) {
            this.adapterType = AdapterType.Choose;
        } else {
            this.adapterType = AdapterType.Management;
        }
        this.adapter.setAdapterType(this.adapterType);
        this.listView.setAdapter(undoAdapter);
        this.applyDismissMode();
    }
}
