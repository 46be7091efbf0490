/*
 * Shows one membership card offer from the host IntimateDetailActivity's intimateDTO and lets the
 * user apply for it, browse the card tiers, open store pages and share the offer.
 * onActivityCreated fills every view once, starts ImageLoadTask downloads for the background and
 * icon, and wires static nested listener classes that each hold the fragment and reach its fields
 * or its activity. Applying runs IntimateApplyTask with this fragment as the
 * IntimateResultListener. Its callbacks stop the activity's refresh spinner and then show a toast,
 * finish the activity, or open IntimateInfoDialog, whose confirm starts IntimateGroupLoader. Card
 * 0 fills the main view, and cards from index 1 on fill the update dialog.
 */
package com.cysario.fly.deal.intimatedetail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import com.cysario.fly.BaseFragment;
import com.cysario.fly.deal.intimatedetail.model.IntimateApplyTask;
import com.cysario.fly.deal.intimatedetail.model.IntimateDetailView;
import com.cysario.fly.deal.intimatedetail.model.IntimateGroupLoader;
import com.cysario.fly.deal.intimatedetail.model.IntimateResultListener;
import com.cysario.fly.deal.intimatedetail.utility.ConfirmListener;
import com.cysario.fly.deal.intimatedetail.utility.IntimateInfoDialog;
import com.cysario.fly.utility.ShareHelper;
import com.cysario.fly.deal.intimatedetail.utility.IntimatePullLayout;
import com.cysario.fly.deal.intimatedetail.utility.PullRefreshListener;
import com.cysario.fly.deal.intimatedetail.utility.IntimateScrollView;
import com.cysario.fly.deal.intimatedetail.utility.RFCardsCardBackgroundView;
import com.cysario.fly.myrfcard.model.CardFormats;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * Implements IntimateDetailView and IntimateResultListener, so the apply task and the group loader
 * report back straight to this fragment. The host must be an IntimateDetailActivity with
 * intimateDTO set before onActivityCreated, because almost every method casts to it.
 */
@SuppressLint("ResourceAsColor")
public class IntimateDetailFragment extends BaseFragment implements IntimateDetailView, IntimateResultListener {

	public static IntimateDetailFragment newInstance() {
		return new IntimateDetailFragment();
	}

	/**
	 * Set in onActivityCreated. Every listener and callback reaches the activity through this
	 * field, so it is null until then.
	 */
	FragmentActivity activity;

	/**
	 * Taken from the system service in onActivityCreated and reused by showUpdateDialog, so the
	 * dialog rows can only be built after that step.
	 */
	private LayoutInflater inflater;
	/**
	 * Kept so that PullLayoutRefreshListener can call refresh on it.
	 */
	IntimatePullLayout pullLayout;
	private Button button;

	/**
	 * Set by GroupLoadConfirmListener, and cancelled and cleared in onDestroyView.
	 */
	IntimateGroupLoader groupLoader;
	/**
	 * Replaced with a new task on each apply click.
	 */
	IntimateApplyTask applyTask;
	/**
	 * Created lazily in onCreateOptionsMenu and dropped in onDestroyView.
	 */
	ShareHelper shareHelper;

	/**
	 * Both dialogs are built once and reused. A dialog is rebuilt only when show throws.
	 */
	private Dialog updateDialog;
	private IntimateInfoDialog infoDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater
				.inflate(R.layout.intimate_fragment, container, false);
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = getActivity();
		// Without this call onCreateOptionsMenu never runs and the share item does not appear.
		setHasOptionsMenu(true);

		setActionBarTitle("會員卡說明");

		// Color.parseColor throws IllegalArgumentException for a string it does not recognise,
		// such as one without a leading "#" in hex form.
		RFCardsCardBackgroundView background = (RFCardsCardBackgroundView) getView()
				.findViewById(R.id.card_background);
		background.setColor(Color.parseColor(((IntimateDetailActivity) activity).intimateDTO
				.getBackgroundColor()));
		// Mode 0 sends the bitmap to the background view and passes no image view.
		loadImage(
				((IntimateDetailActivity) activity).intimateDTO.getBackgroundImagePath(),
				null, background, 0);

		ImageView cardImg = (ImageView) getView().findViewById(R.id.card_img);
		// Mode 1 sends the bitmap to the icon image view instead.
		loadImage(((IntimateDetailActivity) activity).intimateDTO.getIconImagePath(),
				cardImg, null, 1);

		((TextView) getView().findViewById(R.id.card_name))
				.setText(((IntimateDetailActivity) activity).intimateDTO.getSellerName());
		TextView numTextView = ((TextView) getView().findViewById(R.id.card_store));
		// A count of 3 shows "3" followed by the store suffix. A count of 0 or 1 leaves the text
		// empty.
		if (((IntimateDetailActivity) activity).intimateDTO.getSelectedStoreCount() > 1)
			numTextView.setText(String.valueOf(((IntimateDetailActivity) activity).intimateDTO
					.getSelectedStoreCount()) + "間分店");
		else
			numTextView.setText("");
		// A payment percent of exactly 1.0 hides the whole discount row. Any other value is shown
		// through CardFormats.formatDiscount with a suffix.
		if (((IntimateDetailActivity) activity).intimateDTO.getCards()[0]
				.getPaymentPercent() != 1.0)
			((TextView) getView().findViewById(R.id.percent))
					.setText(CardFormats.formatDiscount(((IntimateDetailActivity) activity).intimateDTO
							.getCards()[0].getPaymentPercent()) + "折");
		else
			((LinearLayout) getView().findViewById(R.id.percent_layout))
					.setVisibility(View.GONE);

		// length() is called directly here, so getOtherPremiums must not return null. An empty
		// string hides the row.
		if (((IntimateDetailActivity) activity).intimateDTO.getCards()[0]
				.getOtherPremiums().length() != 0)
			((TextView) getView().findViewById(R.id.premiums))
					.setText(((IntimateDetailActivity) activity).intimateDTO.getCards()[0]
							.getOtherPremiums());
		else
			((LinearLayout) getView().findViewById(R.id.premiums_layout))
					.setVisibility(View.GONE);
		// formatDate without time keeps only the first eight characters as yyyy/MM/dd. A shorter
		// string throws StringIndexOutOfBoundsException.
		if (((IntimateDetailActivity) activity).intimateDTO.getCards()[0].getCloseTime()
				.length() != 0)
			((TextView) getView().findViewById(R.id.openTime))
					.setText(formatDate(
							((IntimateDetailActivity) activity).intimateDTO.getCards()[0]
									.getCloseTime(), false));
		else
			((LinearLayout) getView().findViewById(R.id.openTime_layout))
					.setVisibility(View.GONE);

		((TextView) getView().findViewById(R.id.level))
				.setText(getLevelName(((IntimateDetailActivity) activity).intimateDTO
						.getCards()[0].getLevel()));
		((TextView) getView().findViewById(R.id.last_time))
				.setText(formatDate(
						((IntimateDetailActivity) activity).intimateDTO.getLastModifyTime(),
						false));
		// Apply is offered only while getIsApply is false. Otherwise the button is disabled and
		// given the disabled background.
		button = (Button) getView().findViewById(R.id.button);
		if (!((IntimateDetailActivity) activity).intimateDTO.getIsApply())
			button.setOnClickListener(new ApplyClickListener(this));
		else {
			button.setEnabled(false);
			button.setBackgroundResource(R.drawable.btn_primary_disable);
		}
		// The update row appears only when there is more than one card, because the dialog lists
		// cards from index 1.
		LinearLayout update = (LinearLayout) getView().findViewById(R.id.update_layout);
		if (((IntimateDetailActivity) activity).intimateDTO.getCards().length > 1)
			update.setOnClickListener(new UpdateClickListener(this));
		else
			update.setVisibility(View.GONE);

		// The store summary always reads getDetails()[0], so at least one detail entry is
		// required.
		LinearLayout shops = (LinearLayout) getView().findViewById(R.id.shops_info);
		((TextView) getView().findViewById(R.id.shop_name))
				.setText(((IntimateDetailActivity) activity).intimateDTO.getDetails()[0]
						.getName());
		((TextView) getView().findViewById(R.id.shop_address))
				.setText(((IntimateDetailActivity) activity).intimateDTO.getDetails()[0]
						.getAddress());
		((TextView) getView().findViewById(R.id.shop_phone))
				.setText(((IntimateDetailActivity) activity).intimateDTO.getDetails()[0]
						.getPhone());
		((TextView) getView().findViewById(R.id.shop_distance))
				.setText("約"
						+ ((IntimateDetailActivity) activity).intimateDTO.getDetails()[0]
								.getDistance());
		// Tapping the summary asks the activity to show the "Fragment_Detail" page.
		shops.setOnClickListener(new StoreDetailClickListener(this));

		LinearLayout shopsMore = (LinearLayout) getView().findViewById(
				R.id.shops_more_layout);
		// The link to more stores uses the same count test as the branch label above.
		if (((IntimateDetailActivity) activity).intimateDTO.getSelectedStoreCount() > 1) {
			((TextView) getView().findViewById(R.id.shops_more)).setText("查看更多店家");
			shopsMore.setOnClickListener(new MoreStoresClickListener(this));
		} else
			shopsMore.setVisibility(View.GONE);
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// add_row receives up to four optional rows in this fixed order: notes, usage limit,
		// combined offers and card expiry.
		LinearLayout more = (LinearLayout) getView().findViewById(R.id.add_row);
		String remark;
		// The notes row is added whenever the instruction is non-null. An empty instruction still
		// adds the row, holding only the two fixed bullet lines.
		if (((IntimateDetailActivity) activity).intimateDTO.getCards()[0]
				.getInstruction() != null) {
			if (((IntimateDetailActivity) activity).intimateDTO.getCards()[0]
					.getInstruction().length() != 0)
				remark = "•"
						+ ((IntimateDetailActivity) activity).intimateDTO.getCards()[0]
								.getInstruction()
						+ "\n•結帳時請主動出示，恕無法折換現金\n•本公司保留修改或取消活動之權益";
			else
				remark = "•結帳時請主動出示，恕無法折換現金\n•本公司保留修改或取消活動之權益";
			// Inflated with a null root, so the row's own layout params are dropped when it is
			// added to the container.
			View addView = inflater.inflate(R.layout.intimate_info_detail_row, null);
			((TextView) addView.findViewById(R.id.row_title)).setText("注意事項");
			((TextView) addView.findViewById(R.id.row_info)).setText(remark);
			more.addView(addView);
		}

		// The usage-limit row needs a description that is both non-null and non-empty.
		if (((IntimateDetailActivity) activity).intimateDTO.getCards()[0]
				.getAvailableDateDesc() != null
				&& ((IntimateDetailActivity) activity).intimateDTO.getCards()[0]
						.getAvailableDateDesc().length() != 0) {
			View addView = inflater.inflate(R.layout.intimate_info_detail_row, null);
			((TextView) addView.findViewById(R.id.row_title)).setText("使用限制");
			((TextView) addView.findViewById(R.id.row_info)).setText(((IntimateDetailActivity) activity).intimateDTO
					.getCards()[0].getAvailableDateDesc());
			more.addView(addView);
		}

		// Any non-null flag adds the row, whether true or false, with its text chosen by
		// getCombineUseText.
		if (((IntimateDetailActivity) activity).intimateDTO.getCards()[0]
				.getCombineUse() != null) {
			View addView = inflater.inflate(R.layout.intimate_info_detail_row, null);
			((TextView) addView.findViewById(R.id.row_title)).setText("合併優惠");
			((TextView) addView.findViewById(R.id.row_info)).setText(getCombineUseText(((IntimateDetailActivity) activity).intimateDTO
					.getCards()[0].getCombineUse()));
			more.addView(addView);
		}

		// The expiry row follows the same non-null, non-empty rule and uses the same date format
		// as the other dates.
		if (((IntimateDetailActivity) activity).intimateDTO.getCardValidDate() != null
				&& ((IntimateDetailActivity) activity).intimateDTO.getCardValidDate().length() != 0) {
			View addView = inflater.inflate(R.layout.intimate_info_detail_row, null);
			((TextView) addView.findViewById(R.id.row_title)).setText("卡片使用到期日");
			((TextView) addView.findViewById(R.id.row_info))
					.setText(formatDate(((IntimateDetailActivity) activity).intimateDTO
							.getCardValidDate(), false));
			more.addView(addView);
		}
		pullLayout = (IntimatePullLayout) getView().findViewById(R.id.pullLayout);
		// onRefresh simply calls back into pullLayout.refresh.
		pullLayout.setOnRefreshListener(new PullLayoutRefreshListener(this), 0);
		DisplayMetrics metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		IntimateScrollView sc = (IntimateScrollView) getView().findViewById(
				R.id.scroll_layout);
		// The scroll view gets the pull layout together with the full screen height in pixels.
		sc.setPullLayout(pullLayout, metrics.heightPixels);
	}

	private void loadImage(String url, ImageView img, RFCardsCardBackgroundView back,
			int mode) {
		// Each call starts a new AsyncTask with a single URL.
		new ImageLoadTask(this, mode, back, img).execute(url);
	}

	/**
	 * Runs on the task's background thread. It returns null when an IOException occurs or when
	 * BitmapFactory cannot decode the stream.
	 */
	static Bitmap downloadBitmap(String url) {
		Bitmap bm = null;
		HttpURLConnection conn = null;
		try {
			URL aURL = new URL(url);
			conn = (HttpURLConnection) aURL.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();

			bm = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Disconnecting in finally releases the connection on both success and failure.
			if (conn != null)
				conn.disconnect();
		}
		return bm;
	}

	/**
	 * Level 3 maps to ic_level_2 and level 4 to ic_level_3. Every other level, including 1 and 2,
	 * keeps ic_level_1.
	 */
	private int getLevelIcon(int level) {
		int img = R.drawable.ic_level_1;
		switch (level) {
		case 3:
			img = R.drawable.ic_level_2;
			break;
		case 4:
			img = R.drawable.ic_level_3;
			break;
		}
		return img;
	}

	/**
	 * Level 2 and every unmatched level return the same default name.
	 */
	private String getCardTypeName(int level) {
		String cardLevel = "金卡";
		switch (level) {
		case 2:
			cardLevel = "金卡";
			break;
		case 3:
			cardLevel = "白金卡";
			break;
		case 4:
			cardLevel = "鈦金卡";
			break;
		}
		return cardLevel;
	}

	/**
	 * The first call builds one row for each card from index 1 and shows the dialog. Later calls
	 * show the same dialog again.
	 */
	final void showUpdateDialog() {
		if (updateDialog == null) {
			updateDialog = new Dialog(activity, R.style.dialog_theme);
			updateDialog.setContentView(R.layout.intimate_dialog_update);
			LinearLayout update = (LinearLayout) updateDialog
					.findViewById(R.id.update_layout);
			for (int i = 1; i < ((IntimateDetailActivity) activity).intimateDTO.getCards().length; i++) {
				View addView = inflater.inflate(R.layout.intimate_dialog_update_row,
						null);
				ImageView img = ((ImageView) addView.findViewById(R.id.img));
				TextView cardText = (TextView) addView.findViewById(R.id.card_text);
				TextView order = (TextView) addView.findViewById(R.id.order);
				TextView amount = (TextView) addView.findViewById(R.id.amount);
				TextView pay = (TextView) addView.findViewById(R.id.payment);
				TextView other = (TextView) addView.findViewById(R.id.other);
				img.setImageResource(getLevelIcon(((IntimateDetailActivity) activity).intimateDTO
						.getCards()[i].getLevel()));
				cardText.setText(getCardTypeName(((IntimateDetailActivity) activity).intimateDTO
						.getCards()[i].getLevel()));
				order.setText(String.valueOf(((IntimateDetailActivity) activity).intimateDTO
						.getCards()[i].getOrderNeeded()));
				// "#,###" groups thousands, so 12500 is shown as "12,500".
				amount.setText(new DecimalFormat("#,###")
						.format(((IntimateDetailActivity) activity).intimateDTO
								.getCards()[i].getAmountNeeded()));
				// A percent of 0 leaves the payment text as the row layout defines it.
				if (((IntimateDetailActivity) activity).intimateDTO.getCards()[i]
						.getPaymentPercent() != 0)
					pay.setText(CardFormats
							.formatDiscount(((IntimateDetailActivity) activity).intimateDTO
									.getCards()[i].getPaymentPercent()) + "折");
				if (((IntimateDetailActivity) activity).intimateDTO.getCards()[i]
						.getOtherPremiums().length() != 0)
					other.setText(((IntimateDetailActivity) activity).intimateDTO
							.getCards()[i].getOtherPremiums());
				update.addView(addView);
			}
			updateDialog.show();
		} else {
			try {
				// If show throws, the dialog is discarded and rebuilt. The nested call then takes
				// the build branch, so the recursion goes at most one level deep.
				updateDialog.show();
			} catch (Exception e) {
				updateDialog = null;
				showUpdateDialog();
			}

		}
	}

	/**
	 * The info text and the seller contact details are set only when the dialog is built. An
	 * existing dialog is shown again with the text it was built with.
	 */
	private void showInfoDialog(String info) {
		if (infoDialog == null) {
			infoDialog = new IntimateInfoDialog(activity, R.style.dialog_theme);
			infoDialog.setInfo(getActivity(), info,
					((IntimateDetailActivity) activity).intimateDTO.getCompanyName(),
					((IntimateDetailActivity) activity).intimateDTO.getSellerName(),
					((IntimateDetailActivity) activity).intimateDTO.getPhone(),
					((IntimateDetailActivity) activity).intimateDTO.getEmail());
			infoDialog.setConfirmListener(new GroupLoadConfirmListener(this));
			infoDialog.show();
		} else {
			try {
				// Uses the same recovery as showUpdateDialog: if show throws, the dialog is
				// cleared and built once more with the current info.
				infoDialog.show();
			} catch (Exception e) {
				infoDialog = null;
				showInfoDialog(info);
			}

		}
	}

	/**
	 * The result is read from card 0's combine flag.
	 */
	private String getCombineUseText(Boolean combine) {
		String text = "";
		if (((IntimateDetailActivity) activity).intimateDTO.getCards()[0].getCombineUse())
			text = "可與店內優惠合併使用";
		else
			text = "不可與店內優惠合併使用";
		return text;
	}

	/**
	 * Turns a yyyyMMdd date into yyyy/MM/dd, adding HH:mm from position 9 on
	 * when showTime is set.
	 */
	private String formatDate(String date, Boolean showTime) {

		// Every call in this class passes false, so only eight characters are needed. With
		// showTime set, the input needs at least 13 characters.
		String dateString = "";
		if (showTime)
			dateString = date.substring(0, 4) + "/" + date.substring(4, 6) + "/"
					+ date.substring(6, 8) + " " + date.substring(9, 11) + ":"
					+ date.substring(11, 13);
		else
			dateString = date.substring(0, 4) + "/" + date.substring(4, 6) + "/"
					+ date.substring(6, 8);
		return dateString;
	}

	/**
	 * Levels 1 to 4 each have a name. Any other level returns an empty string.
	 */
	private String getLevelName(int cardLevel) {
		String level = "";
		switch (cardLevel) {
		case 1:
			level = "普卡";
			break;
		case 2:
			level = "金卡";
			break;
		case 3:
			level = "白金卡";
			break;
		case 4:
			level = "鈦金卡";
			break;
		}
		return level;

	}

	private void setActionBarTitle(String title) {
		((IntimateDetailActivity) activity).showTitle(title);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		// The share item comes from product_content_action. The helper is created only once for
		// each view lifetime.
		inflater.inflate(R.menu.product_content_action, menu);

		if (shareHelper == null)
			shareHelper = new ShareHelper(activity);
		if (menu != null) {
			menu.findItem(R.id.action_share).setOnMenuItemClickListener(
					new ShareMenuItemClickListener(this));
		}

	}

	/**
	 * Hands the id of the clicked share option on to onShareAction.
	 */
	View.OnClickListener shareClickListener = new ShareOptionClickListener(this);

	/**
	 * The id comes from the share option view that was clicked, through ShareOptionClickListener.
	 */
	public void onShareAction(int id) {
		shareHelper.onShareClicked(id);
	}

	public void handleShareResult(int result, int id, int code, Intent data) {
		shareHelper.onShareClicked(result);
	}

	@Override
	public void onDestroyView() {
		// Cancels a group load that is still running. shareHelper is recreated by the next
		// onCreateOptionsMenu.
		super.onDestroyView();
		if (shareHelper != null) {
			shareHelper = null;
		}
		if (groupLoader != null) {
			groupLoader.cancel();
			groupLoader = null;
		}
	}

	/**
	 * Stops the spinner and shows the server text. The host activity is then finished 500 ms later
	 * by FinishActivityRunnable.
	 */
	@Override
	public void onApplySuccess(String info) {

		((IntimateDetailActivity) activity).refreshLayout.setRefreshing(false);
		Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
		// new Handler() binds to the calling thread's Looper, so this callback must arrive on a
		// thread that has one.
		Handler handler = new Handler();
		handler.postDelayed(new FinishActivityRunnable(this), 500);
	}

	@Override
	public void onShowMessage(String info) {
		((IntimateDetailActivity) activity).refreshLayout.setRefreshing(false);
		// Each result callback turns off the refresh spinner that the click listener turned on.
		Toast.makeText(activity, info, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Confirming this dialog starts the group load in GroupLoadConfirmListener.
	 */
	@Override
	public void onApplyNeedInfo(String info) {
		((IntimateDetailActivity) activity).refreshLayout.setRefreshing(false);
		showInfoDialog(info);
	}

	@Override
	public void onClaimFailed(String info) {
		((IntimateDetailActivity) activity).refreshLayout.setRefreshing(false);
		// Shows a fixed failure message and does not display the info passed in.
		Toast.makeText(activity, "領取失敗", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Starts the apply task only when MemberManager holds a member ticket. Otherwise it opens
	 * LoginActivity and starts no task.
	 */
	static class ApplyClickListener implements View.OnClickListener {
		final IntimateDetailFragment fragment;

		ApplyClickListener(IntimateDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		@SuppressLint({"NewApi"})
		public void onClick(View view) {
			if (MemberManager.getInstance().hasMemberTicket()) {
				// The task is built from the offer's group id, and this fragment receives its
				// result.
				this.fragment.applyTask = new IntimateApplyTask(((IntimateDetailActivity)this.fragment.activity).intimateDTO.getGroupId());
				this.fragment.applyTask.setListener(this.fragment);
				((IntimateDetailActivity)this.fragment.activity).refreshLayout.setRefreshing(true);
				this.fragment.applyTask.start();
			} else {
				Intent intent = new Intent(this.fragment.activity, LoginActivity.class);
				this.fragment.startActivity(intent);
			} 
		}
	}

	/**
	 * Posted by onApplySuccess, so the activity closes after the success toast has been shown for
	 * 500 ms.
	 */
	static class FinishActivityRunnable implements Runnable {
		final IntimateDetailFragment fragment;

		FinishActivityRunnable(IntimateDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			((IntimateDetailActivity)this.fragment.activity).finish();
		}
	}

	/**
	 * Opens the update dialog, which is only reachable when more than one card exists.
	 */
	static class UpdateClickListener implements View.OnClickListener {
		final IntimateDetailFragment fragment;

		UpdateClickListener(IntimateDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View view) {
			this.fragment.showUpdateDialog();
		}
	}

	/**
	 * Both store listeners pass 0 as the second argument to showFragment.
	 */
	static class StoreDetailClickListener implements View.OnClickListener {
		final IntimateDetailFragment fragment;

		StoreDetailClickListener(IntimateDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View view) {
			((IntimateDetailActivity)this.fragment.activity).showFragment("Fragment_Detail", 0);
		}
	}

	static class MoreStoresClickListener implements View.OnClickListener {
		final IntimateDetailFragment fragment;

		MoreStoresClickListener(IntimateDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View view) {
			((IntimateDetailActivity)this.fragment.activity).showFragment("Fragment_More", 0);
		}
	}

	/**
	 * Pull progress is ignored. Only a completed pull triggers a refresh.
	 */
	static class PullLayoutRefreshListener implements PullRefreshListener {
		final IntimateDetailFragment fragment;

		PullLayoutRefreshListener(IntimateDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPull(int step, int pos) {}

		@Override
		public void onRefresh() {
			this.fragment.pullLayout.refresh();
		}
	}

	/**
	 * mode selects the target: 0 for backgroundView, any other value for img. Only the chosen
	 * target needs to be non-null.
	 */
	static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
		final IntimateDetailFragment fragment;

		final RFCardsCardBackgroundView backgroundView;

		final ImageView img;

		final int mode;

		ImageLoadTask(IntimateDetailFragment fragment, int mode, RFCardsCardBackgroundView backgroundView, ImageView img) {
			this.fragment = fragment;
			this.mode = mode;
			this.backgroundView = backgroundView;
			this.img = img;
		}

		@Override
		protected Bitmap doInBackground(String... urls) {
			return decodeInBackground(urls);
		}

		/**
		 * Only the first URL is downloaded. Any further arguments are ignored.
		 */
		protected Bitmap decodeInBackground(String... urls) {
			return IntimateDetailFragment.downloadBitmap(urls[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			showBitmap(bitmap);
		}

		/**
		 * Mode 0 paints the card background once its size is known; any other mode
		 * puts the bitmap into the image view.
		 */
		protected void showBitmap(Bitmap bitmap) {
			if (this.mode == 0) {
				// The background needs its measured size, so painting waits for a global layout
				// pass instead of drawing right away.
				ViewTreeObserver viewTreeObserver = this.backgroundView.getViewTreeObserver();
				BackgroundLayoutListener listener = new BackgroundLayoutListener(this, bitmap);
				viewTreeObserver.addOnGlobalLayoutListener(listener);
			} else {
				// The bitmap is null after a failed download, and setImageBitmap(null) leaves the
				// view with no image.
				this.img.setImageBitmap(bitmap);
			} 
			super.onPostExecute(bitmap);
		}

		/**
		 * The listener is never removed, so every later layout pass applies the size and pattern
		 * again.
		 */
		static class BackgroundLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
			final ImageLoadTask task;

			final Bitmap bitmap;

			BackgroundLayoutListener(ImageLoadTask task, Bitmap bitmap) {
				this.task = task;
				this.bitmap = bitmap;
			}

			@Override
			public void onGlobalLayout() {
				// Before measurement both getWidth and getHeight return 0.
				this.task.backgroundView.setW(this.task.backgroundView.getWidth());
				this.task.backgroundView.setH(this.task.backgroundView.getHeight());
				this.task.backgroundView.setPattern(this.bitmap);
			}
		}
	}

	/**
	 * Runs when the info dialog is confirmed. It loads the group with the referee id held by the
	 * activity.
	 */
	static class GroupLoadConfirmListener implements ConfirmListener {
		final IntimateDetailFragment fragment;

		GroupLoadConfirmListener(IntimateDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onConfirm() {
			// Each confirm replaces any earlier loader with a new one.
			this.fragment.groupLoader = new IntimateGroupLoader();
			this.fragment.groupLoader.setListener(this.fragment);
			((IntimateDetailActivity)this.fragment.activity).refreshLayout.setRefreshing(true);
			this.fragment.groupLoader.load(Integer.valueOf(((IntimateDetailActivity)this.fragment.activity).intimateDTO.getGroupId()), ((IntimateDetailActivity)this.fragment.activity).getRefereeId());
		}
	}

	/**
	 * The share sheet opens only when intimateDTO is present. It uses the group id, the seller
	 * name and the offer description as the shared content.
	 */
	static class ShareMenuItemClickListener implements MenuItem.OnMenuItemClickListener {
		final IntimateDetailFragment fragment;

		ShareMenuItemClickListener(IntimateDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
				case R.id.action_share:
					if (((IntimateDetailActivity)this.fragment.activity).intimateDTO != null)
						this.fragment.shareHelper.setShareInfo(String.valueOf(((IntimateDetailActivity)this.fragment.activity).intimateDTO.getGroupId()),
								((IntimateDetailActivity)this.fragment.activity).intimateDTO.getSellerName(),
								((IntimateDetailActivity)this.fragment.activity).intimateDTO.getOfferDescription())
								.setAnchorView(this.fragment.getView()).setClickListener(this.fragment.shareClickListener).show4();
					break;
				default:
					break;
			} 
			// Returning true consumes the click for every item, including ids that match no case.
			return true;
		}
	}

	static class ShareOptionClickListener implements View.OnClickListener {
		final IntimateDetailFragment fragment;

		ShareOptionClickListener(IntimateDetailFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onClick(View view) {
			// The clicked view's id is what ShareHelper.onShareClicked receives.
			this.fragment.onShareAction(view.getId());
		}
	}
}
