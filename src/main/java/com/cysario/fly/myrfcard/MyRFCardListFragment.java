/*
 * Shows the member's cards in a list with two modes: in Normal, tapping a row starts
 * MyRFCardInfoActivity and swiping a row deletes it after an undo step; in Check, taps toggle
 * checkboxes and the footer's delete button removes every checked card after a confirmation
 * dialog. Both delete paths send card IDs as a JSONArray to the presenter. The presenter's success
 * or failure callback then prunes and redraws userCards. The same userCards list is handed to the
 * filter fragment in filter_and_sequence_container, which must already be attached when
 * onCreateView runs. The options menu switches modes, opens the sequence screen or the deals
 * screen.
 */
package com.cysario.fly.myrfcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableRow;

import androidx.fragment.app.FragmentManager;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.ChannelEnum;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.deal.DealsActivity;
import com.cysario.fly.myrfcard.model.DeleteResultListener;
import com.cysario.fly.myrfcard.model.MemberShipCardlistDTO;
import com.cysario.fly.myrfcard.model.MyRFCardPresenter;
import com.cysario.fly.myrfcard.model.MyRFCardPresenterImpl;
import com.cysario.fly.myrfcard.model.MyRFCardSequenceEnum;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.ContextualUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.contextualundo.UndoRowAdapter;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;

/**
 * Lists the member's cards from the DTO given to newInstance. It also takes footer visibility from
 * the list adapter's delete checkboxes and delete results from the presenter.
 */
public class MyRFCardListFragment extends BaseFragment implements FilterResultListener, DeleteResultListener {

    private ListView cardList;
    private MemberShipCardlistDTO cardListDto;
    /**
     * Backing list for the adapter; row positions index into it, and initFilter passes this same
     * reference to the filter fragment.
     */
    ArrayList<MemberShipCardlistDTO.UserCardList> userCards = new ArrayList<MemberShipCardlistDTO.UserCardList>();
    /**
     * Rebuilt on every setViewMode call, together with cardsAdapter.
     */
    private UndoRowAdapter undoAdapter;
    AlertDialog.Builder dialogBuilder;
    MyRFCardPresenter presenter;
    Activity activity;
    RFCardsListAdapter cardsAdapter;

    private TableRow deleteFooter;
    private Button deleteButton;
    private Button cancelButton;

    /**
     * Stores the DTO in the arguments bundle so onCreate can read it back; creating the fragment
     * any other way leaves getArguments null and onCreate throws.
     */
    public static MyRFCardListFragment newInstance(MemberShipCardlistDTO listDto) {
        MyRFCardListFragment fragment = new MyRFCardListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(MyRFCardActivity.MEMBER_SHIP_CARD_LIST_KEY, listDto);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The DTO's card list becomes the working list; later deletions and setUserCards calls
        // replace or mutate it, not the DTO field.
        cardListDto = (MemberShipCardlistDTO)getArguments().getSerializable(MyRFCardActivity.MEMBER_SHIP_CARD_LIST_KEY);

        userCards = cardListDto.getUserCardList();

        presenter = new MyRFCardPresenterImpl();
        // Registration also happens in onResume and is undone in onDestroyView, so callbacks
        // arrive only while a view exists.
        presenter.register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        presenter.register(this);
        // The filter view is hidden when the sequence screen is opened from the menu, so it is
        // shown again on every return here.
        final View view = getFragmentManager().findFragmentById(R.id.filter_and_sequence_container).getView();

        view.setVisibility(View.VISIBLE);
        // Only MyOrder acts: it falls through into Hot's break, so Hot and any other value change
        // nothing.
        switch (sequence) {
            case MyOrder:
                if (((MyRFCardActivity)activity).getCardList() != null) {
                    // Adopts a card list left on the activity and then clears it there, so the
                    // same list is applied only once.
                    this.setUserCards(((MyRFCardActivity)activity).getCardList().getUserCardList());
                    ((MyRFCardActivity)activity).setCardList(null);
                }
            case Hot:
                break;
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu never runs and menu stays null.
        this.setHasOptionsMenu(true);
        View view =  inflater.inflate(R.layout.myrfcard_fragment, container, false);

        cardList = (ListView) view.findViewById(R.id.li_myrfcard_list);
        deleteButton = (Button) view.findViewById(R.id.myrfcard_btn_delete);
        cancelButton = (Button) view.findViewById(R.id.myrfcard_btn_cancel);
        deleteFooter = (TableRow) view.findViewById(R.id.myrfcard_tr_delete_footer);

        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In Check mode a tap only toggles the row's checkbox; otherwise it opens the card
                // by the id at the same position in userCards.
                if(cardsAdapter.getViewMode() == RFCardsListAdapter.CardViewMode.Check){
                    cardsAdapter.toggleCheckBox(view);
                } else {
                    Intent intent = new Intent(getActivity(), MyRFCardInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("userCardId", userCards.get(position).getUserCardId());
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            // Kept across clicks and cleared at the start of each confirmation, so IDs from an
            // earlier delete are not resent.
            private final ArrayList<Integer> selectedCardIds = new ArrayList<Integer>();
            @Override
            public void onClick(View view) {
                dialogBuilder = new AlertDialog.Builder(activity);
                dialogBuilder.setMessage("您確定要刪除已選擇的熟客卡?");
                dialogBuilder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialogBuilder.setPositiveButton(R.string.btn_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        selectedCardIds.clear();
                        for (int position = 0; position < userCards.size(); position++) {
                            // Checked flags are matched to userCards by position, so the adapter's
                            // checked list must be indexed like userCards. Example: flags
                            // [true,false,true] over cards 4, 8 and 9 collect IDs 4 and 9.
                            if (cardsAdapter.getCheckedItems().get(position) == true) {
                                selectedCardIds.add(userCards.get(position).getUserCardId());
                            }
                        }
                        JSONArray ids = new JSONArray();

                        for (int id : selectedCardIds) {ids.put(id);}

                        // The list is not changed here; rows go away only in onDeleteSuccess.
                        presenter.deleteCards(ids);

                        // Restores the Normal-mode menu layout after confirming.
                        menu.findItem(R.id.action_Sequence).setVisible(true);
                        menu.findItem(R.id.action_Increase).setVisible(true);
                        menu.findItem(R.id.action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    }
                });
                // Not cancelable, so the dialog closes only through its two buttons.
                dialogBuilder.setCancelable(false);
                dialogBuilder.show();

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDeleteFooterVisible(false);
            }
        });

        // Builds the first adapter in Normal mode; runs before onCreateOptionsMenu, so setViewMode
        // skips its menu updates here.
        initFilter();
        return view;
    }

    @Override
    public void onFilterResult(boolean visible) {
        setDeleteFooterVisible(visible);
    }

    private void setDeleteFooterVisible(boolean visible) {
        deleteFooter.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void initFilter() {
        // Casts whatever fragment sits in the container; a missing or different fragment there
        // throws.
        MyRFCardFilterFragment filterFragment = (MyRFCardFilterFragment)getActivity().getSupportFragmentManager().findFragmentById(R.id.filter_and_sequence_container);
        filterFragment.setCardList(userCards);
        filterFragment.setUnfilteredCardList(userCards);

        setViewMode(RFCardsListAdapter.CardViewMode.Normal);
    }

    /**
     * Builds the adapter if none exists yet; otherwise it reuses it, forces Normal mode, swaps in
     * the new list and redraws.
     */
    public void setUserCards(ArrayList<MemberShipCardlistDTO.UserCardList> userCards) {
        this.userCards = userCards;
        if (cardsAdapter == null) {
            setViewMode(RFCardsListAdapter.CardViewMode.Normal);
        } else {
            cardsAdapter.setViewMode(RFCardsListAdapter.CardViewMode.Normal);
            cardsAdapter.setCards(userCards);
            cardsAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register calls in onCreate and onResume.
        presenter.unregister(this);
        super.onDestroyView();
    }

    /**
     * Null until onCreateOptionsMenu runs; the delete and undo listeners dereference it.
     */
    public Menu menu;

    /**
     * Read only in onResume; changed from outside through setSequence.
     */
    private MyRFCardSequenceEnum sequence = MyRFCardSequenceEnum.Hot;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.rfcard_action, menu);
        this.menu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_Sequence:
                // Replaces the card container with the sequence fragment over the current cards.
                // The back stack entry lets Back return here, where onResume shows the filter view
                // again.
                FragmentManager fragmentManager = getFragmentManager();
                fragmentManager.beginTransaction()
                        .addToBackStack(null)
                        .replace(R.id.rfcard_container, MyRFCardSequenceFragment.newInstance(userCards))
                        .commit();

                final View view = fragmentManager.findFragmentById(R.id.filter_and_sequence_container).getView();
                view.setVisibility(View.GONE);
                break;
            case R.id.action_Increase:

                Intent intent = new Intent(activity, DealsActivity.class);
                intent.putExtra("Channel", ChannelEnum.RFCard);
                startActivity(intent);
                break;
            case R.id.action_edit:
                // Mode is tracked by the item's title: while it reads the edit string a tap enters
                // Check mode, otherwise it returns to Normal and hides the footer.
                if(getResources().getString(R.string.actionbar_edit).contentEquals(item.getTitle())){
                    item.setTitle(R.string.actionbar_done);
                    menu.findItem(R.id.action_Increase).setVisible(false);
                    menu.findItem(R.id.action_Sequence).setVisible(false);
                    menu.findItem(R.id.action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                    setViewMode(RFCardsListAdapter.CardViewMode.Check);
                } else {
                    item.setTitle(R.string.actionbar_edit);
                    menu.findItem(R.id.action_Increase).setVisible(true);
                    menu.findItem(R.id.action_Sequence).setVisible(true);
                    menu.findItem(R.id.action_edit).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                    setDeleteFooterVisible(false);

                    setViewMode(RFCardsListAdapter.CardViewMode.Normal);
                }
                break;
            default:
                // Unhandled items go to the superclass, whose answer is returned.
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
    private void setViewMode(RFCardsListAdapter.CardViewMode mode) {
        // A fresh adapter per mode change, fed with userCards and with this fragment as its
        // listener for footer visibility.
        cardsAdapter = new RFCardsListAdapter(activity, mode,this);
        cardsAdapter.setCards(userCards);

        undoAdapter = new UndoRowAdapter(cardsAdapter, R.layout.message_undo_row, R.id.undo_row_cancelbutton, R.id.undo_row_deletebutton,
                new ContextualUndoAdapter.DeleteItemCallback() {
                    @Override
                    public void deleteItem(int position) {
                        JSONArray ids = new JSONArray();
                        ids.put(userCards.get(position).getUserCardId());
                        presenter.deleteCards(ids);
                        cardsAdapter.removeCard(position);
                    }
                });
        undoAdapter.setAbsListView(cardList);

        undoAdapter.setUndoViewListener(new UndoRowAdapter.UndoViewListener() {
            @Override
            public void onUndoShown(int position) {
                menu.findItem(R.id.action_Increase).setVisible(false);
                menu.findItem(R.id.action_edit).setVisible(false);
            }
            @Override
            public void onUndoHidden(int position) {
                menu.findItem(R.id.action_Increase).setVisible(true);
                menu.findItem(R.id.action_edit).setVisible(true);
            }
        });

        cardList.setAdapter(undoAdapter);

        // Before the menu exists these steps are skipped, and the swipe listener keeps whatever
        // default the undo adapter has.
        if (menu != null) {
            if (mode == RFCardsListAdapter.CardViewMode.Check) {
                // Swipe-to-dismiss is off in Check mode and on in Normal mode, and the edit item's
                // title is set to match.
                undoAdapter.getTouchListener().setEnabled(false);
                menu.findItem(R.id.action_edit).setTitle(R.string.actionbar_done);
            } else {
                undoAdapter.getTouchListener().setEnabled(true);
                menu.findItem(R.id.action_edit).setTitle(R.string.actionbar_edit);
            }
        }
    }

    @Override
    public void onDeleteSuccess(JSONArray deletedUserCardIds) {
        // Removes every card whose id, as a string, equals any returned id. The iterator's remove
        // keeps the loop valid while the list shrinks. Example: returned [3,7] over cards 3, 5 and
        // 7 leaves only 5.
        Iterator<MemberShipCardlistDTO.UserCardList> userCardIterator = userCards.iterator();
        while (userCardIterator.hasNext()) {
            MemberShipCardlistDTO.UserCardList userCard = userCardIterator.next();
            for (int i = 0; i < deletedUserCardIds.length(); i++) {
                if (userCard.getUserCardId().toString().equals(deletedUserCardIds.optString(i))) {
                    userCardIterator.remove();
                    break;
                }
            }
        }

        setDeleteFooterVisible(false);
        FlyApp.showToast("刪除成功");

        // An empty list hands control to the activity's refreshNavigationList; otherwise the list
        // is rebound in Normal mode.
        if (userCards.size() == 0) {
            ((MyRFCardActivity)activity).refreshNavigationList();
        } else {
            setUserCards(userCards);
        }
    }

    @Override
    public void onDeleteFailure() {
        // Rebinds the adapter to the unchanged userCards in Normal mode.
        this.setUserCards(userCards);
        FlyApp.showToast("刪除失敗");
    }

    public void setSequence(MyRFCardSequenceEnum sequence){
        this.sequence = sequence;
    }
}
