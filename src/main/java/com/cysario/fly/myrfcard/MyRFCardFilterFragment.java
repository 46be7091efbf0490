/*
 * Drives a filter panel over a member card list: a presenter delivers cards through the listener
 * callbacks, and the fragment keeps a source list plus a shown list exposed through getCardList.
 * Rows checked in the drawer from createFilterDrawer are stored as positions, the shown list is
 * rebuilt from the source by getFilteredCardList, and the host, which must implement
 * FilterCallback, is told through applyFilters. After each load both lists refer to the same list
 * object and the host is called with true, while drawer actions call it with false. The
 * pull-to-refresh spinner lives in the host's layout, is started on row clicks and is stopped by
 * every presenter callback.
 */
package com.cysario.fly.myrfcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.deal.filter.FilterCallback;
import com.cysario.fly.login.LoginNewActivity;
import com.cysario.fly.myrfcard.model.MemberShipCardlistDTO;
import com.cysario.fly.myrfcard.model.MyRFCardListener;
import com.cysario.fly.myrfcard.model.MyRFCardPresenter;
import com.cysario.fly.myrfcard.model.MyRFCardPresenterImpl;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public class MyRFCardFilterFragment extends BaseFragment implements MyRFCardListener{

    MyRFCardPresenter cardPresenter;
    TextView sequenceText ;
    TextView acquisitionText ;
    FilterCallback filterListener ;
    /**
     * Positions of checked drawer rows; this same list object is handed to each drawer adapter, so
     * changes made here are made to the list the adapter holds.
     */
    ArrayList< Integer > selectedFilterPositions = new ArrayList< Integer >();
    private ArrayList< MemberShipCardlistDTO.UserCardList > cardList = new ArrayList< MemberShipCardlistDTO.UserCardList >(); //shown cardList
    ArrayList< MemberShipCardlistDTO.UserCardList > unfilteredCardList = new ArrayList< MemberShipCardlistDTO.UserCardList >(); // source
    Activity activity ;
    PullToRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        cardPresenter = new MyRFCardPresenterImpl();
        cardPresenter.addListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        this.activity = activity;
        // The cast makes attaching to a host that does not implement FilterCallback throw a
        // ClassCastException at once.
        filterListener = (FilterCallback) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.myrfcard_filter_fragment, null);
        View sequence = root.findViewById(R.id.rlv_myrfcard_filter_sequence);
        View acquisition = root.findViewById(R.id.rlv_myrfcard_filter_acquisition);
        sequenceText = (TextView) root.findViewById(R.id.myrfcard_filter_sequence);
        acquisitionText = (TextView) root.findViewById(R.id.myrfcard_filter_acquisition);
        // Looked up in the activity's view tree, not in root, so the host layout must hold a
        // PullToRefreshLayout with this id for the setRefreshing calls below.
        refreshLayout = (PullToRefreshLayout) getActivity().findViewById(R.id.refresh);
        // Each row gets its own listener instance, both built from this fragment.
        sequence.setOnClickListener(new FilterOptionClickListener(this));
        acquisition.setOnClickListener(new FilterOptionClickListener(this));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setCardList( ArrayList< MemberShipCardlistDTO.UserCardList > cardList ) {
        this.cardList = cardList;
    }

    public ArrayList< MemberShipCardlistDTO.UserCardList > getCardList() {
        return cardList;
    }

    public void setUnfilteredCardList( ArrayList< MemberShipCardlistDTO.UserCardList > cardList ) {
        this.unfilteredCardList = cardList ;
    }

    /**
     * Builds a new drawer view and adapter on each call, over the current selection list, so
     * earlier checks carry over.
     */
    final View createFilterDrawer(){
        View filterView = LayoutInflater.from(getActivity()).inflate(R.layout.myrfcard_filter_drawer, null);
        final ListView filterList = (ListView) filterView.findViewById(R.id.lvFilter);
        FilterOptionAdapter adapter = new FilterOptionAdapter(activity, false, selectedFilterPositions);
        filterList.setAdapter(adapter);

        //click any point of listview
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                CheckedTextView cb = (CheckedTextView) view.findViewById(R.id.filter_category_drawer_item_txt);
                // The check mark is flipped first, and its new state decides whether the position
                // is added or removed.
                cb.toggle();
                if(cb.isChecked()) {
                    selectedFilterPositions.add(position);
                    Drawable img = getResources().getDrawable( R.drawable.filter_btn_on );
                    acquisitionText.setCompoundDrawablesWithIntrinsicBounds( null, null, img, null);
                } else {
                    // indexOf turns the position into a list index, so remove(int) drops that
                    // entry instead of treating the position itself as an index.
                    selectedFilterPositions.remove(selectedFilterPositions.indexOf(position));
                    // The acquisition icon goes back to its off image only when the last selection
                    // is gone.
                    if(selectedFilterPositions.size() == 0) {
                        Drawable img = getResources().getDrawable( R.drawable.filter_btn );
                        acquisitionText.setCompoundDrawablesWithIntrinsicBounds( null, null, img, null);
                    }
                }
                refreshLayout.setRefreshing(true);
                // The shown list is rebuilt from the source each time, so unchecking a row brings
                // cards back without a reload.
                setCardList(getFilteredCardList());
                filterListener.applyFilters(false) ;
            }
        });

        filterView.findViewById(R.id.filter_drawer_multi_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filterListener.initDrawer();
            }
        });
        filterView.findViewById(R.id.filter_drawer_multi_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedFilterPositions.clear();
                ((BaseAdapter) filterList.getAdapter()).notifyDataSetChanged();
                filterListener.applyFilters(false) ;
                Drawable img = getResources().getDrawable( R.drawable.filter_btn );
                acquisitionText.setCompoundDrawablesWithIntrinsicBounds( null, null, img, null);
                // The shown list becomes the source list object itself, not a copy.
                setCardList(unfilteredCardList);
                filterListener.applyFilters(false) ;
            }
        });
        filterView.findViewById(R.id.filter_drawer_multi_complete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Complete does the same as back; the selection was already applied as each row
                // was clicked.
                filterListener.initDrawer();
            }
        });
        return filterView;
    }

    /**
     * Only selection position 0 changes the result. With nothing selected, the source list itself
     * is returned, not a copy. With a selection that lacks 0, the result is empty. Cards are read
     * from the source list, not the shown list.
     */
    final ArrayList< MemberShipCardlistDTO.UserCardList > getFilteredCardList(){
        ArrayList< MemberShipCardlistDTO.UserCardList > filteredCardList = new ArrayList< MemberShipCardlistDTO.UserCardList >();
        if(  selectedFilterPositions.size() == 0 ) {
            filteredCardList = unfilteredCardList ;
        }else {
            // once the first modified card is reached, it and every card after it are kept
            boolean goIt = false ;
            for( MemberShipCardlistDTO.UserCardList card : this.unfilteredCardList) {
                // Example: source [A unmodified, B modified, C unmodified] with position 0
                // selected gives [B, C]; with only position 1 selected goIt stays false and the
                // result is empty.
                if( selectedFilterPositions.contains(0) && card.getModified() && !goIt ) {
                    goIt = true ;
                }
                if( goIt ) filteredCardList.add(card);
            }
        }
        return filteredCardList ;
    }

    @Override
    public void onCardsLoaded(MemberShipCardlistDTO cardDTO) {
        setCardList( cardDTO.getUserCardList() );
        // Both fields now refer to one list, so the shown list is the full list after a load; the
        // stored selection is not reapplied here.
        unfilteredCardList = this.cardList ;
        refreshLayout.setRefreshing(false);
        // Guards a load that finishes before any host is attached through onAttach.
        if( filterListener != null )
            filterListener.applyFilters(true) ;
    }

    @Override
    public void onLoginRequired(MemberShipCardlistDTO cardDTO) {
        refreshLayout.setRefreshing(false);
        // The spinner is stopped first, then the login screen is opened from the activity saved in
        // onAttach.
        startActivity(new Intent( activity, LoginNewActivity.class ) );
    }

    @Override
    public void onLoadError() {
        // Shows a fixed failure toast and stops the spinner; the card lists stay as they were.
        FlyApp.showToast("取得失敗");
        refreshLayout.setRefreshing(false);
    }
}
