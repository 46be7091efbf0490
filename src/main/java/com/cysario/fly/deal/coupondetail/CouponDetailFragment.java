/*
 * Shows one coupon event and lets the user use it, favorite it, share it and browse it. The event
 * is identified by the ID that newInstance stores under "event_ID". onCreate reads that ID and
 * creates a CouponDetailModelImpl; onCreateView binds the views, lets a saved ID replace it,
 * registers this fragment for the load, favorite and action callbacks and starts loadDetail. The
 * model answers through onDetailLoaded, which fills every view and attaches the click handlers, or
 * through showLoadError; toggle and use requests go back to the model and return through
 * onFavoriteToggled and markUsed. The fields couponDetail, eventId and favorite hold the state
 * these callbacks share, and bindViews must have run before any callback arrives.
 */
package com.cysario.fly.deal.coupondetail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.MessageFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.share.ShareHelper2;
import com.cysario.fly.deal.coupondetail.model.CouponDetailActionListener;
import com.cysario.fly.deal.coupondetail.model.CouponDetailDTO;
import com.cysario.fly.deal.coupondetail.model.CouponDetailEventStroeDTO;
import com.cysario.fly.deal.coupondetail.model.CouponDetailFavoriteListener;
import com.cysario.fly.deal.coupondetail.model.CouponDetailLoadListener;
import com.cysario.fly.deal.coupondetail.model.CouponDetailModel;
import com.cysario.fly.deal.coupondetail.model.CouponDetailModelImpl;
import com.cysario.fly.deal.coupondetail.model.VoucherEventMode;
import com.cysario.fly.login.LoginNewActivity;
import com.google.android.gms.analytics.l;
import com.teldebex.e7plife.R;

import java.text.ParseException;

public class CouponDetailFragment extends BaseFragment implements
		CouponDetailLoadListener, CouponDetailActionListener,
		CouponDetailFavoriteListener {

	public static String STORE_INFO_KEY = "StoreInfo";
	public static String STORE_INFO_LIST_KEY = "StoreInfoList";

	/**
	 * Read from the arguments in onCreate and replaced by the saved value in restoreState; every
	 * load, toggle and use request sends this ID.
	 */
	String eventId;

	CouponDetailModel model;

	Activity activity;
	/**
	 * Null until the first onDetailLoaded; the title in onResume, the gallery, the share content
	 * and the store and description screens all read it.
	 */
	CouponDetailDTO couponDetail;

	/**
	 * Share options panel: the share button shows it and the cancel entry in onShareClick hides it
	 * again.
	 */
	LinearLayout shareMenu;

	private RelativeLayout contentLayout;

	private Button refreshButton;


	private TextView sellerNameText;
	private TextView attentionCountText;
	private TextView contentText;
	private TextView instructionText;

	private RelativeLayout restrictionLayout;
	private TextView restrictionText;
	private TextView othersText;
	private TextView useDateText;

	private LinearLayout infiniteLayout;
	private LinearLayout limitedLayout;
	private Button useButton;
	private TextView favoriteText;

	private LinearLayout storeLayout;
	private Button storeButton;

	private LinearLayout oneStoreLayout;
	private TextView oneStoreNameText;
	private TextView oneStoreAddressText;
	private TextView oneStorePhoneText;
	private TextView oneStoreDistanceText;

	private LinearLayout descriptionLayout;
	private Button descriptionButton;

	private RelativeLayout shareLayout;
	private RelativeLayout favoriteLayout;

	private MenuItem picMenuItem;

	/**
	 * Local copy of the user's favorite state; it is set from the loaded detail, flipped by
	 * onFavoriteToggled, and sent as-is to toggleFavorite.
	 */
	Boolean favorite = false;

	/**
	 * Puts the event ID into the arguments bundle so that onCreate can read it back through
	 * getArguments.
	 */
	public static CouponDetailFragment newInstance(String param) {
		CouponDetailFragment f = new CouponDetailFragment();

		Bundle args = new Bundle();
		args.putString("event_ID", param);

		f.setArguments(args);
		return f;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onAttach(android.app.Activity)
	 */
	@Override
	public void onAttach(Activity activity) {
		// Kept for building dialogs and login intents inside the click handlers.
		this.activity = activity;
		super.onAttach(activity);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// getArguments must not be null here, so the fragment has to be created through
		// newInstance.
		this.eventId = this.getArguments().getString("event_ID");

		model = new CouponDetailModelImpl();
		// The action role is registered here and again in onResume; the cast selects which
		// listener role the model receives.
		model.addListener((CouponDetailActionListener) this);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater
	 * , android.view.ViewGroup, android.os.Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup parent,
			Bundle savedInstanceState) {
		// Needed so that onCreateOptionsMenu runs and sets picMenuItem, which onDetailLoaded reads
		// later.
		setHasOptionsMenu(true);

		View rootView = inflater.inflate(R.layout.activity_coupon_content,
				parent, false);

		this.bindViews(rootView);
		// Runs after bindViews and before loadDetail, so a recreated fragment loads the ID it
		// saved and not only the one in its arguments.
		this.restoreState(savedInstanceState);

		// Added on every view creation, since onDestroyView removes them.
		model.addListener((CouponDetailFavoriteListener) this);
		model.addListener((CouponDetailLoadListener) this);

		// The result arrives through onDetailLoaded or showLoadError; until then the content
		// layout stays invisible.
		model.loadDetail(this.eventId);

		return rootView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Uses the same key as the arguments so that restoreState can read it back.
		outState.putString("event_ID", this.eventId);
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			this.eventId = savedInstanceState.getString("event_ID");
		}
	}

	@Override
	public void onDestroyView() {
		// Removes this fragment from the model, so onCreateView must add the load and favorite
		// listeners again the next time the view is created.
		model.removeListener(this);
		super.onDestroyView();
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see android.support.v4.app.Fragment#onResume()
	 */
	@Override
	public void onResume() {
		// Only the action listener is added here. The load and favorite listeners are added in
		// onCreateView.
		model.addListener((CouponDetailActionListener) this);
		// Only applies when a detail has already been loaded, for example when the user comes back
		// to this fragment after opening a screen from it.
		if (this.couponDetail != null)
			getActivity().getSupportActionBar().setTitle(
					this.couponDetail.getSellerName());
		super.onResume();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.coupon_content_action, menu);
		// Kept so that onDetailLoaded can show the picture action only when the coupon has images.
		this.picMenuItem = menu.findItem(R.id.action_view_pic);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// Puts the gallery into the connect_detail container with a back stack entry, so Back
		// returns here; couponDetail must already be loaded. The method still returns the
		// superclass result.
		case R.id.action_view_pic:
			getActivity()
					.getSupportFragmentManager()
					.beginTransaction()
					.addToBackStack(null)
					.replace(R.id.connect_detail,
							CouponGalleryFragment.newInstance(couponDetail))
					.commit();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	private void bindViews(View rootView) {

		this.contentLayout = (RelativeLayout) rootView
				.findViewById(R.id.rlv_coupon_content);
		// Stays hidden until onDetailLoaded has filled every field, so the user never sees a
		// half-filled layout.
		this.contentLayout.setVisibility(View.INVISIBLE);

		this.refreshButton = (Button) rootView.findViewById(R.id.btn_refresh);
		this.refreshButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retries with the current eventId; the result comes back through the same load
				// callbacks.
				model.loadDetail(eventId);
			}
		});

		this.sellerNameText = (TextView) rootView
				.findViewById(R.id.txt_coupon_store);
		this.attentionCountText = (TextView) rootView
				.findViewById(R.id.txt_coupon_content_attention_count);
		this.contentText = (TextView) rootView
				.findViewById(R.id.txt_coupon_content);
		this.instructionText = (TextView) rootView
				.findViewById(R.id.txt_coupon_instruction);

		this.restrictionLayout = (RelativeLayout) rootView
				.findViewById(R.id.rlv_coupon_restriction);
		this.restrictionText = (TextView) rootView
				.findViewById(R.id.txt_coupon_restriction);
		this.othersText = (TextView) rootView
				.findViewById(R.id.txt_coupon_others);
		this.useDateText = (TextView) rootView
				.findViewById(R.id.txt_coupon_use_date);

		this.infiniteLayout = (LinearLayout) rootView
				.findViewById(R.id.llv_coupon_content_infinite);
		this.limitedLayout = (LinearLayout) rootView
				.findViewById(R.id.llv_coupon_content_limited);

		this.useButton = (Button) rootView
				.findViewById(R.id.btn_coupon_content_use);

		this.storeLayout = (LinearLayout) rootView
				.findViewById(R.id.llv_coupon_content_store);
		this.storeButton = (Button) rootView
				.findViewById(R.id.btn_coupon_content_store);

		this.oneStoreLayout = (LinearLayout) rootView
				.findViewById(R.id.llvbtn_coupon_content_store_just_one);
		this.oneStoreNameText = (TextView) rootView
				.findViewById(R.id.txt_coupon_one_store_name);
		this.oneStoreAddressText = (TextView) rootView
				.findViewById(R.id.txt_coupon_one_store_address);
		this.oneStorePhoneText = (TextView) rootView
				.findViewById(R.id.txt_coupon_one_store_phone);
		this.oneStoreDistanceText = (TextView) rootView
				.findViewById(R.id.txt_coupon_one_store_distance);

		this.descriptionLayout = (LinearLayout) rootView
				.findViewById(R.id.llv_coupon_content_description);
		this.descriptionButton = (Button) rootView
				.findViewById(R.id.btn_coupon_content_description);

		this.shareMenu = (LinearLayout) rootView
				.findViewById(R.id.llv_share_menu);

		this.shareLayout = (RelativeLayout) rootView
				.findViewById(R.id.btn_coupon_share);
		this.favoriteLayout = (RelativeLayout) rootView
				.findViewById(R.id.btn_coupon_favorite);
		this.favoriteText = (TextView) rootView
				.findViewById(R.id.txt_coupon_favorite);


	}

	@Override
	public void onDetailLoaded(CouponDetailDTO value) {
		// Stored first because the click handlers below read couponDetail at click time, not the
		// value parameter.
		this.couponDetail = value;

		// This only makes the item visible, and it relies on onCreateOptionsMenu having already
		// found picMenuItem.
		if (value.getPicUrl().size() > 0) {
			// 檢查是否有圖片，決定圖片按鈕是否顯示
			this.picMenuItem.setVisible(true);
		}

		// With a null favorite state, favorite keeps its earlier value and the icon is not
		// redrawn.
		if (value.getUserFavoriteState() != null) {
			this.favorite = value.getUserFavoriteState().isCollect();

			this.updateFavoriteIcon();
		}

		this.sellerNameText.setText(value.getSellerName());
		this.attentionCountText.setText(String.valueOf(value
				.getAttentionCount()));
		this.contentText.setText(value.getContents());
		this.instructionText.setText(value.getInstruction());

		// An empty restriction hides the whole restriction block, while an empty "others" value
		// below hides only its own text view.
		if (value.getRestriction().equals("")) {
			this.restrictionLayout.setVisibility(View.GONE);
		} else {
			this.restrictionLayout.setVisibility(View.VISIBLE);

			this.restrictionText.setText(value.getRestriction());
		}

		if (value.getOthers().equals("")) {
			this.othersText.setVisibility(View.GONE);
		} else {
			this.othersText.setVisibility(View.VISIBLE);

			this.othersText.setText(value.getOthers());
		}

		try {
			// Fills the "{no}" placeholder in the deadline template with the end date; on
			// ParseException the error is logged and the date view keeps its earlier text.
			this.useDateText.setText(getString(R.string.temp_dead_line).replace(
					"{no}", value.getEndDate()));
		} catch (ParseException e) {
			AppLog.log(e);
		}

		// getMode is used as an index into the enum's declaration order, so it must lie between 0
		// and the number of constants minus one; any other value throws
		// ArrayIndexOutOfBoundsException.
		switch (VoucherEventMode.values()[value.getMode()]) {
		case None:
		// These two modes show the unlimited layout, which has no use button.
		case EventLimitQuantityNoUsingTimes: {
			this.infiniteLayout.setVisibility(View.VISIBLE);
			this.limitedLayout.setVisibility(View.GONE);
		}
			break;
		case NoEventLimitQuantyOnlyOneTime:
		// The single-use modes show the use button, and a user state already marked as used
		// disables it.
		case EventLimitQuantityOnlyOneTime: {
			this.infiniteLayout.setVisibility(View.GONE);
			this.limitedLayout.setVisibility(View.VISIBLE);

			if (value.getUserFavoriteState() != null
					&& value.getUserFavoriteState().isUsed()) {
				this.useButton.setEnabled(false);
				this.useButton.setText(R.string.btn_press_for_used);
			} else {
				this.useButton.setText(R.string.btn_press_for_use);
				// A user who is not logged in is sent to the login screen; a logged-in user sees a
				// confirmation first, and only its positive button sends the request through
				// addToFavorite.
				this.useButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (FlyApp.getInstance().getUserManager().isLoggedIn()) {

							new AlertDialog.Builder(activity)
									.setTitle(
											getString(R.string.title_instant_exchange))
									.setMessage(
											getString(R.string.msg_instant_exchange))
									.setPositiveButton(
											R.string.dialog_ok_confirm,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													addToFavorite();
												}
											})
									.setNegativeButton(
											R.string.btn_cancel,
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Because of setCancelable(false), this button and
													// the positive one are the only ways to close the
													// dialog.
													dialog.dismiss();
												}
											}).setCancelable(false).show();

						} else {
							startActivity(new Intent(activity,
									LoginNewActivity.class));
						}
					}
				});
			}
		}
			break;
		default:
			break;
		}

		this.favoriteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FlyApp.getInstance().getUserManager().isLoggedIn()) {
					// Sends the current state; favorite itself flips only when the model calls
					// onFavoriteToggled.
					model.toggleFavorite(eventId, favorite);
				} else {
					startActivity(new Intent(activity, LoginNewActivity.class));
				}
			}
		});

		this.shareLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareMenu.setVisibility(View.VISIBLE);
			}
		});

		// The number of stores picks the layout: 0 hides both store views, 1 shows the
		// single-store card with its details, and 2 or more shows the button that opens the full
		// list.
		if (value.getEventStores().size() > 0) {
			if (value.getEventStores().size() == 1) {
				this.storeLayout.setVisibility(View.GONE);
				this.oneStoreLayout.setVisibility(View.VISIBLE);

				CouponDetailEventStroeDTO storeInfo = (CouponDetailEventStroeDTO) value
						.getEventStores().get(0);

				this.oneStoreNameText.setText(storeInfo.getStoreName());

				// Each optional store field hides its view when empty and otherwise shows it with
				// the text.
				if (storeInfo.getAddress().equals("")) {
					this.oneStoreAddressText.setVisibility(View.GONE);
				} else {
					this.oneStoreAddressText.setVisibility(View.VISIBLE);

					this.oneStoreAddressText.setText(storeInfo.getAddress());
				}

				if (storeInfo.getPhone().equals("")) {
					this.oneStorePhoneText.setVisibility(View.GONE);
				} else {
					this.oneStorePhoneText.setVisibility(View.VISIBLE);

					this.oneStorePhoneText.setText(storeInfo.getPhone());
				}

				if (storeInfo.getDistanceDesc().equals("")) {
					this.oneStoreDistanceText.setVisibility(View.GONE);
				} else {
					this.oneStoreDistanceText.setVisibility(View.VISIBLE);

					this.oneStoreDistanceText.setText(storeInfo
							.getDistanceDesc());
				}

				// Opens the info screen for the first and only store, with a back stack entry.
				this.oneStoreLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.replace(
										R.id.connect_detail,
										CouponContentStoreInfoFragment
												.newInstance((CouponDetailEventStroeDTO) couponDetail
														.getEventStores()
														.get(0)))
								.addToBackStack(null).commit();
					}
				});
			} else {
				this.storeLayout.setVisibility(View.VISIBLE);
				this.oneStoreLayout.setVisibility(View.GONE);

				this.storeButton.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity()
								.getSupportFragmentManager()
								.beginTransaction()
								.replace(
										R.id.connect_detail,
										CouponContentStoreInfoListFragment
												.newInstance(couponDetail
														.getEventStores()))
								.addToBackStack(null).commit();
					}
				});
			}
		} else {
			this.storeLayout.setVisibility(View.GONE);
			this.oneStoreLayout.setVisibility(View.GONE);
		}

		// An empty seller description hides the section; otherwise its button opens the text in a
		// MessageFragment.
		if (value.getSellerDesc().equals("")) {
			this.descriptionLayout.setVisibility(View.GONE);
		} else {
			this.descriptionLayout.setVisibility(View.VISIBLE);

			this.descriptionButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.connect_detail,
									MessageFragment
											.newInstanceWithContent(couponDetail
													.getSellerDesc()))
							.addToBackStack(null).commit();
				}
			});
		}

		// Shown last, once every field and handler is in place.
		this.contentLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Acts on the ID of the clicked view and reads couponDetail, so it must only be reached after
	 * a load; an ID outside the four cases does nothing.
	 */
	public void onShareClick(View button) {

		ShareHelper2 share = new ShareHelper2(getActivity());
		share.setContent(couponDetail.getSellerName(), couponDetail.getContents());

		switch (button.getId()) {
		case R.id.btn_share_facebook:
			share.shareToFacebook(1);
			break;

		case R.id.btn_share_email:
			share.shareByEmail();
			break;

		case R.id.btn_share_sms:
			share.shareBySms();
			break;

		case R.id.btn_share_cancel:
			shareMenu.setVisibility(View.GONE);
			break;
		}
	}

	// Sends the exchange request for this event, or asks the user to log in first.
	final void addToFavorite() {
		if (FlyApp.getInstance().getUserManager().isLoggedIn()) {
			model.useCoupon(this.eventId);
		} else {
			startActivity(new Intent(activity, LoginNewActivity.class));
		}
	}

	/**
	 * Sets the text and the left drawable from favorite: the full icon when true, the empty icon
	 * when false.
	 */
	private void updateFavoriteIcon() {
		if (favorite) {
			this.favoriteText.setText(R.string.icon_addedfav);
			this.favoriteText.setCompoundDrawablesWithIntrinsicBounds(
					this.getResources().getDrawable(
							R.drawable.ic_btn_addfav_full_icon), null, null,
					null);

		} else {
			this.favoriteText.setText(R.string.icon_addfav);
			this.favoriteText.setCompoundDrawablesWithIntrinsicBounds(
					this.getResources().getDrawable(
							R.drawable.ic_btn_addfav_empty_icon), null, null,
					null);
		}
	}

	@Override
	public void showLoadError() {
		// Shows the retry button and hides the content.
		this.refreshButton.setVisibility(View.VISIBLE);
		this.contentLayout.setVisibility(View.INVISIBLE);
	}

	@Override
	public void markUsed() {
		l tracker = FlyApp.getInstance().getTracker();

		// Disables the button the same way onDetailLoaded does for a coupon that is already used.
		this.useButton.setEnabled(false);
		this.useButton.setText(getString(R.string.btn_press_for_used));

		tracker.a(new com.google.android.gms.analytics.g().a("優惠券").b("使用").a());
	}

	@Override
	public void onFavoriteToggled() {
		l tracker = FlyApp.getInstance().getTracker();

		// Flipped before the action string is chosen, so the label matches the new state: false
		// becomes true and the first label is picked.
		this.favorite = !this.favorite;
		String action = this.favorite ? "收藏" : "取消收藏";

		tracker.a(new com.google.android.gms.analytics.g().a("優惠券").b(action).a());
		this.updateFavoriteIcon();
	}

	@Override
	public void onCancelled() {
	}

	@Override
	public void onIdle() {

	}

}
