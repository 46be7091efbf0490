/*
 * Lists the member's credit cards and reports user actions to a CreditCardFragmentListener, in the
 * mode given by setAdapterType. onCreate creates a CreditCardSettingPresenter as the data source,
 * and onCreateView asks it for cards. The answer arrives through showCards. The first answer
 * builds the CreditCardAdapter, wraps it in an UndoRowAdapter and wires up the list, and later
 * answers go through refreshCards. In Management mode, rows open for editing and swipe-to-delete
 * with an undo row is enabled. In the choose modes, a card tap selects that card.
 */
package com.cysario.fly.membercenter.setting.creditcard;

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

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membercenter.model.user.creditcard.UserCreditCardDTO;
import com.cysario.fly.membercenter.setting.AdapterType;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.UndoRowAdapter;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class CreditCardFragment extends BaseFragment implements CreditCardAdapter.OnCardClickListener, CreditCardListView {
    private CreditCardAdapter adapter;
    /**
     * Must be set before cards arrive. The adapter receives this value only once, when showCards
     * builds it.
     */
    private AdapterType adapterType = AdapterType.Choose;
    private CreditCardDataSource dataSource;
    private TextView emptyText;
    private CreditCardFragmentListener listener;
    private ListView listView;
    /**
     * Wraps the adapter and is what the ListView actually holds, so positions and items that come
     * from the list pass through this wrapper.
     */
    private UndoRowAdapter undoAdapter;

    public static CreditCardFragment newInstance() {
        return new CreditCardFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.member_center_setting_multiple_choose_listview, container, false);
        setRootView(rootView);
        this.listView = (ListView) findCachedView(R.id.lv_member_center_multiple_choose);
        this.emptyText = (TextView) findCachedView(R.id.txt_member_center_multiple_choose_msg);
        this.emptyText.setText(R.string.msetting_credit_no_creditcard);
        // Sends one of two fixed screen names. Choose and E7PayChoose get the second name, and
        // every other type gets the first.
        AnalyticsTracker.sendAppView(this.adapterType != AdapterType.Choose && this.adapterType != AdapterType.E7PayChoose ? "\u4fe1\u7528\u5361\u7ba1\u7406" : "\u4fe1\u7528\u5361\u9078\u64c7");
        // dataSource is assigned in onCreate, so onCreate must run before this.
        this.dataSource.loadCards();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Detaching the listener stops row taps from reaching this fragment. Nulling adapter makes
        // the next showCards, after the view is recreated, build a new adapter and call setupList
        // again.
        if (this.adapter != null) {
            this.adapter.releaseListener();
        }
        this.emptyText = null;
        this.listView = null;
        this.adapter = null;
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.member_center_setting_action, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Other menu items go to the superclass. The add action is consumed even when no listener
        // is set.
        if (item.getItemId() != R.id.action_Increase) {
            return super.onOptionsItemSelected(item);
        }
        if (this.listener != null) {
            this.listener.onAddCardClick();
        }
        return true;
    }

    /**
     * Needs both adapter and listView to be set, which showCards ensures before calling it.
     */
    private void setupList() {
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CreditCardFragment.this.listener != null) {
                    // Row clicks matter only in Management mode. Choose-mode taps arrive through
                    // the adapter's onCardClick instead.
                    switch (CreditCardFragment.this.adapterType) {
                        case Management:
                            UserCreditCardDTO creditCard = (UserCreditCardDTO) parent.getAdapter().getItem(position);
                            CreditCardFragment.this.listener.onCardEdit(position, creditCard);
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        this.undoAdapter = new UndoRowAdapter(this.adapter, R.layout.message_undo_green_row, R.id.undo_row_cancelbutton, R.id.undo_row_deletebutton, new ContextualUndoAdapter.DeleteItemCallback() {
            public void deleteItem(int position) {
                // The card is read before adapter.remove, because removing first would shift the
                // next card into this position.
                CreditCardFragment.this.dataSource.deleteCard((UserCreditCardDTO) CreditCardFragment.this.undoAdapter.getItem(position));
                CreditCardFragment.this.adapter.remove(position);
            }
        });
        this.undoAdapter.setUndoViewListener(new UndoRowAdapter.UndoViewListener() {
            public void onUndoShown(int position) {
                // While an undo row is visible, the list is disabled, so no other row can be
                // tapped or swiped until the row hides.
                CreditCardFragment.this.listView.setEnabled(false);
            }

            public void onUndoHidden(int position) {
                CreditCardFragment.this.listView.setEnabled(true);
            }
        });
        this.undoAdapter.setAbsListView(this.listView);
        this.listView.setAdapter(this.undoAdapter);
        this.listView.setDivider(null);
        // Must come after undoAdapter is created, because it reads the wrapper's touch listener.
        updateUndoMode();
    }

    public void showCards(List<UserCreditCardDTO> creditCards) {
        // No view yet: onCreateView loads the cards again once the view exists.
        if (this.listView == null) {
            return;
        }
        if (creditCards == null) {
            creditCards = new ArrayList();
        }
        // Only the first answer builds the adapter. Later answers keep the same adapter and undo
        // wrapper and go to refreshCards.
        if (this.adapter == null) {
            this.adapter = new CreditCardAdapter(getActivity(), this.adapterType, this, creditCards);
            this.adapter.addAll(creditCards);
            // The count comes from the adapter's cards list, not from the addAll just before. When
            // it is empty in a choose mode, the listener is asked right away to add a card.
            if (this.adapter.getCount() <= 0) {
                this.emptyText.setVisibility(View.VISIBLE);
                this.listView.setVisibility(View.GONE);
                if ((this.adapterType == AdapterType.Choose || this.adapterType == AdapterType.E7PayChoose) && this.listener != null) {
                    this.listener.onAddCardClick();
                }
            }
            // Runs even when the list is empty, so refreshCards later has an undo wrapper to
            // reattach.
            setupList();
            return;
        }
        refreshCards(creditCards);
    }

    /**
     * Called by the adapter when a card row is tapped. Only the choose modes pass the tap on as a
     * selection.
     */
    public void onCardClick(int position, UserCreditCardDTO dto) {
        LogUtils.logObject("CreditCardFragment onBtnActionClick dto:" + dto);
        if (this.listener != null) {
            switch (this.adapterType) {
                case Choose:
                case E7PayChoose:
                    this.listener.onCardSelected(position, dto);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Depends on onCreate having created the data source. The answer comes back through showCards.
     */
    public void reloadCards() {
        this.dataSource.loadCards();
    }

    /**
     * Returns this so that newInstance, setListener and setAdapterType can be chained.
     */
    public CreditCardFragment setListener(CreditCardFragmentListener listener) {
        this.listener = listener;
        return this;
    }

    public CreditCardFragment setAdapterType(AdapterType adapterType) {
        this.adapterType = adapterType;
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps any data source that already exists, so a repeated onCreate does not replace it.
        if (this.dataSource == null) {
            this.dataSource = new CreditCardSettingPresenter(this);
        }
    }

    private void refreshCards(List<UserCreditCardDTO> creditCards) {
        LogUtils.logObject("CreditCardFragment refreshCredCards creditCards:" + creditCards);
        // creditCards is never null here because showCards replaces null with an empty list.
        // Visibility follows the size of the list before updateCards filters it for E7PayChoose.
        if (creditCards == null || creditCards.size() <= 0) {
            this.emptyText.setVisibility(View.VISIBLE);
            this.listView.setVisibility(View.GONE);
        } else {
            this.emptyText.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
        }
        this.adapter.updateCards(creditCards);
        this.adapter.clear();
        this.adapter.addAll(creditCards);
        this.adapter.notifyDataSetChanged();
        // Setting the undo wrapper again makes the list rebuild its rows from the refreshed data.
        this.listView.setAdapter(this.undoAdapter);
    }

    /**
     * Swipe handling is enabled only in Management mode and turned off in the choose modes. Any
     * other type returns early and leaves the wrapper's default in place.
     */
    private void updateUndoMode() {
        boolean enabled = false;
        UndoRowAdapter.SwipeTouchListener undoMode;
        switch (this.adapterType) {
            case Management:
                undoMode = this.undoAdapter.getTouchListener();
                enabled = true;
                break;
            case Choose:
            case E7PayChoose:
                undoMode = this.undoAdapter.getTouchListener();
                break;
            default:
                return;
        }
        undoMode.setEnabled(enabled);
    }

    public interface CreditCardFragmentListener {
        void onAddCardClick();

        void onCardEdit(int position, UserCreditCardDTO creditCard);

        void onCardSelected(int position, UserCreditCardDTO creditCard);
    }
}
