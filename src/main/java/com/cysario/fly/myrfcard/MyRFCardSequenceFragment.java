/*
 * Shows a member's cards in a list so they can be put in a new order, and saves that order when
 * the done action is chosen. The card list comes in through the fragment arguments set by
 * newInstance and is handed to an RFCardsListAdapter in Edit mode. Choosing done reads the card
 * ids in the order the list shows them and starts a SequenceSaveTask with them. The fragment
 * listens to its presenter, and each callback stops the host's refresh indicator before it updates
 * the host, opens login or goes back.
 */
package com.cysario.fly.myrfcard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.login.LoginNewActivity;
import com.cysario.fly.myrfcard.model.MemberShipCardlistDTO;
import com.cysario.fly.myrfcard.model.MemberShipCardlistDTO.UserCardList;
import com.cysario.fly.myrfcard.model.MyRFCardListener;
import com.cysario.fly.myrfcard.model.MyRFCardPresenter;
import com.cysario.fly.myrfcard.model.MyRFCardPresenterImpl;
import com.nhaarman.listviewanimations.widget.DynamicListView;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

import org.json.JSONArray;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarsherlock.PullToRefreshLayout;

public class MyRFCardSequenceFragment extends BaseFragment implements
		MyRFCardListener {
	private ArrayList<UserCardList> cards;
	private DynamicListView listView;
	private RFCardsListAdapter adapter;
	MyRFCardPresenter presenter;
	private Activity activity;
	private PullToRefreshLayout refreshLayout;

	public static MyRFCardSequenceFragment newInstance(
			ArrayList<UserCardList> cards) {
		MyRFCardSequenceFragment fragment = new MyRFCardSequenceFragment();
		Bundle args = new Bundle();
		args.putSerializable(MyRFCardActivity.MEMBER_SHIP_CARD_LIST_KEY, cards);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The fragment must be created through newInstance; otherwise getArguments() is null and
		// this line throws.
		cards = (ArrayList<UserCardList>) getArguments().getSerializable(
				MyRFCardActivity.MEMBER_SHIP_CARD_LIST_KEY);
		presenter = new MyRFCardPresenterImpl();
		// This is paired with removeListener in onDestroyView.
		presenter.addListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept because setupAdapter and the presenter callbacks use the host activity. onAttach
		// runs before onCreate and onCreateView, so the field is set by the time they need it.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without this call onCreateOptionsMenu is never invoked and the done action never
		// appears.
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.myrfcard_sequence_fragment, null);
		listView = (DynamicListView) view
				.findViewById(R.id.li_myrfcard_sequence_list);
		// Looked up in the host activity's views rather than this fragment's view. The host layout
		// must contain R.id.refresh, or the later setRefreshing calls throw.
		refreshLayout = (PullToRefreshLayout) getActivity().findViewById(
				R.id.refresh);
		setupAdapter();
		return view;
	}

	private void setupAdapter() {
		adapter = new RFCardsListAdapter(activity, RFCardsListAdapter.CardViewMode.Edit, null);
		adapter.setCards(cards);
		listView.setAdapter(adapter);
	}

	@Override
	public void onDestroyView() {
		presenter.removeListener(this);
		super.onDestroyView();
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.rfcard_action, menu);
		// Reuses the shared card action menu: the edit and increase items are hidden, and the
		// sequence item is relabelled as done.
		menu.findItem(R.id.action_edit).setVisible(false);
		menu.findItem(R.id.action_Increase).setVisible(false);
		menu.findItem(R.id.action_Sequence).setTitle(R.string.actionbar_done);
		menu.findItem(R.id.action_Sequence).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}

	// Collects the card ids in the order currently shown by the list
	private JSONArray buildSequenceArray() {
		JSONArray jsonArray = new JSONArray();
		UserCardList item;
		// For example, if the list shows cards with ids 7, 3 and 9 from top to bottom, the result
		// is [7,3,9].
		for (int i = 0; i < listView.getCount(); i++) {
			item = (UserCardList) listView.getItemAtPosition(i);
			jsonArray.put(item.getUserCardId().intValue());
		}
		return jsonArray;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		JSONArray jsonArray = null;
		switch (item.getItemId()) {
		case R.id.action_Sequence:
			jsonArray = buildSequenceArray();
			new SequenceSaveTask(this).setSequence(jsonArray).execute();
			// Moves the done item out of the action bar while the save runs, and the refresh
			// indicator shows that it is in progress.
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
			refreshLayout.setRefreshing(true);
			break;
		}
		// Returns true for every item, so no other handler receives any menu selection made while
		// this fragment is shown.
		return true;
	}

	@Override
	public void onCardsLoaded(MemberShipCardlistDTO dto) {
		// The host must be a MyRFCardActivity for this cast. It receives the new list, and then
		// the back press leaves this screen.
		refreshLayout.setRefreshing(false);
		((MyRFCardActivity) activity).setCardList(dto);
		activity.onBackPressed();
	}

	@Override
	public void onLoginRequired(MemberShipCardlistDTO dto) {
		refreshLayout.setRefreshing(false);
		// Unlike the other two callbacks, this one stays on the screen and only opens the login
		// activity.
		Intent intent = new Intent(activity, LoginNewActivity.class);
		startActivity(intent);
	}

	@Override
	public void onLoadError() {
		// On failure the user sees a toast and the screen closes, so the new order is not kept on
		// this screen.
		FlyApp.showToast("刷新失敗");
		refreshLayout.setRefreshing(false);
		activity.onBackPressed();
	}
}
