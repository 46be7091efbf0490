/*
 * Renders transaction history as a vertical timeline. The date column, node and connecting lines
 * appear according to where each row falls among the date groups, and the action and item texts
 * depend on the transaction type. setItems stores the list and computes boundaryIndex, the index
 * of the last change of day, which bindItem uses to end the connecting line. A single Calendar is
 * reused for date parts on every bind. The date column is fixed at 24% of the screen width,
 * computed once in the constructor.
 */
package com.cysario.fly.membershipcard.deposit;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysario.fly.app.utility.DateUtility;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.membershipcard.detail.model.TransHistoryDTO;
import com.cysario.fly.membershipcard.detail.model.TransitionTypeEnum;
import com.teldebex.e7plife.R;

import java.util.Calendar;
import java.util.List;

public class TransitionHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<TransHistoryDTO> items;
	
	/**
	 * Controls the new label on row 0 only. Every other row hides it.
	 */
	private boolean showFirstLine = false;

	/**
	 * Example: a screen 1080 px wide gives (int)(1080 * 0.24) = 259 px.
	 */
	private int itemWidth = 0;
	/**
	 * Highest index whose day differs from the row before it. It stays 0 when every row shares one
	 * day or the list has at most one row.
	 */
	private int boundaryIndex = 0;
	/**
	 * Reused for every bind to read year, month and day. It holds state only for the duration of
	 * one bindItem call.
	 */
	Calendar cal;

	public TransitionHistoryAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		cal = Calendar.getInstance();
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		itemWidth = (int) (metrics.widthPixels * 0.24f);
	}
	
	/**
	 * items must be non-null here because size() is called on it. getCount and getItem tolerate
	 * null only before the first call.
	 */
	public void setItems(List<TransHistoryDTO> items) {
		this.items = items;
		boundaryIndex = 0;

		// Scans backward and stops at the first change, so it finds the last date change. i > 0
		// keeps index 0 from being compared with a row before it. Example: days A, A, B, B, C stop
		// at i = 4; days A, B, B give 1.
		for (int i = items.size()-1; i > 0; --i) {
			if (! DateUtility.isSameDay(items.get(i).getTransDate(), items.get(i-1).getTransDate())) {
				boundaryIndex = i;
				break;
			}
		}
	}
	
	public void setFirstLineVisible(boolean visible) {
		showFirstLine = visible;
	}
	
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public TransHistoryDTO getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TransitionHolder transitionHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.membershipcard_deposit_history_item_transition_item, parent, false);
			convertView.setTag(transitionHolder = new TransitionHolder(convertView));
		}
		
		transitionHolder = (TransitionHolder) convertView.getTag();
		
		bindItem(position, transitionHolder);

		return convertView;
	}

	private void bindItem(int position, TransitionHolder holder) {
		TransHistoryDTO item = getItem(position);
		
		// A row starts a date group when it is row 0 or its day differs from the previous row's
		// day. Only such rows show the date column and node.
		boolean isFirstItem = (position == 0);
		
		// 是否需要顯示點線與日期點，若該日期第一次出現就需要
		boolean newDateLined = false;
		// Recycled rows may have shown the label, so every branch sets its visibility explicitly.
		if (isFirstItem) {
			if (showFirstLine) {
				holder.newLabel.setVisibility(View.VISIBLE);
			} else {
				holder.newLabel.setVisibility(View.INVISIBLE);
			}
			newDateLined = true;
		} else {
			TransHistoryDTO prevItem = getItem(position-1);
			newDateLined = ! DateUtility.isSameDay(item.getTransDate(), prevItem.getTransDate());
			
			holder.newLabel.setVisibility(View.INVISIBLE);
		}
		
		int dotResId = R.drawable.membershipcard_transition_node_circle_solid;
		
		if (newDateLined) {
			// Calendar.MONTH is zero-based, hence the +1. Example: a date of 5 March yields MONTH
			// 2, so 3 and 5 are passed to mm_slash_dd.
			cal.setTime(DateUtility.parseDateTime(item.getTransDate()));
			holder.monthDayText.setText(holder.monthDayText.getResources().getString(R.string.mm_slash_dd, cal.get(Calendar.MONTH)+1, cal.get(Calendar.DAY_OF_MONTH)));
			holder.yearText.setText(String.valueOf(cal.get(Calendar.YEAR)));
			
			// 日期欄位顯示
			holder.monthDayText.setVisibility(View.VISIBLE);
			holder.yearText.setVisibility(View.VISIBLE);
			
			// 日期點顯示
			holder.node.setVisibility(View.VISIBLE);
			
			// A single transaction draws its node with no line above or below.
			if (getCount() == 1) {
				// 設定線段為隱藏
				holder.lineAbove.setVisibility(View.INVISIBLE);
				holder.lineBelow.setVisibility(View.INVISIBLE);
				holder.node.setImageResource(dotResId);
			} else {
				// Row 0 draws a line below only if a later day exists (boundaryIndex > 0). If
				// every row shares its day, row 0 shows no lines.
				if (position == 0 && position < boundaryIndex) {
					// 第一個項目之下線段定義
					holder.lineAbove.setVisibility(View.INVISIBLE);
					holder.lineBelow.setVisibility(View.VISIBLE);
					holder.node.setImageResource(dotResId);
				} else if (position == 0) {
					// 設定線段為隱藏
					holder.lineAbove.setVisibility(View.INVISIBLE);
					holder.lineBelow.setVisibility(View.INVISIBLE);
					holder.node.setImageResource(dotResId);
				} else {
					// Date-group rows after row 0 use the colored node. Rows before boundaryIndex
					// get lines on both sides, and the row at boundaryIndex keeps only the line
					// above, so the timeline closes at the last date node.
					dotResId = R.drawable.membershipcard_transition_node_circle_color;
					if (position < boundaryIndex) {
						holder.lineAbove.setVisibility(View.VISIBLE);
						holder.lineBelow.setVisibility(View.VISIBLE);
						holder.node.setImageResource(dotResId);
					} else if (position == boundaryIndex) {
						holder.lineAbove.setVisibility(View.VISIBLE);
						holder.lineBelow.setVisibility(View.INVISIBLE);
						holder.node.setImageResource(dotResId);
					} else {
						// 設定線段為隱藏
						holder.lineAbove.setVisibility(View.INVISIBLE);
						holder.lineBelow.setVisibility(View.INVISIBLE);
					}
				}
			}			 
		} else {
			// 設定文字項目為消失
			holder.monthDayText.setVisibility(View.GONE);
			holder.yearText.setVisibility(View.GONE);
			// 設定點為消失
			holder.node.setVisibility(View.GONE);
			// Rows that continue the same day hide the date and node with GONE and draw both
			// lines, so the line passes through them. The check below may still hide those lines.
			holder.lineAbove.setVisibility(View.VISIBLE);
			holder.lineBelow.setVisibility(View.VISIBLE);
		}
		
		{
			// 固定日期欄寬度
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.timeContainer.getLayoutParams();
			// params is null when the view has no layout params yet, so new ones are created with
			// itemWidth. Otherwise only the width is overwritten. The cast requires the column's
			// parent to be a LinearLayout.
			if (params == null) {
				params = new LinearLayout.LayoutParams(itemWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				params.width = itemWidth;
			}
			holder.timeContainer.setLayoutParams(params);
		}
		
		// 如果已經到達同日期的結尾，就不顯示横線段
		if (position > boundaryIndex) {
			holder.lineAbove.setVisibility(View.INVISIBLE);
			holder.lineBelow.setVisibility(View.INVISIBLE);
		}
		
		TransitionTypeEnum transferType = TransitionTypeEnum.getEnumByValue(item.getType());
		switch (transferType) {
		case Purchase:
			holder.actionText.setText(R.string.buy);
			holder.actionText.setVisibility(View.VISIBLE);
			
			// Purchase and exchange show the absolute amount, so the action text alone tells the
			// direction.
			holder.itemText.setText(holder.itemText.getResources().getString(R.string.item_number, item.getTransItem(), Math.abs(item.getTransAmount())));
			break;
		case Exchange:
			holder.actionText.setText(R.string.exchange);
			holder.actionText.setVisibility(View.VISIBLE);
			
			holder.itemText.setText(holder.itemText.getResources().getString(R.string.item_number, item.getTransItem(), Math.abs(item.getTransAmount())));
			break;
		case Edit:
			holder.actionText.setText(R.string.fix);
			
			// For edits the sign picks the format string. Example: -3 selects item_number_minus
			// and shows 3; +2 selects item_number_plus and shows 2.
			int amtResId = (item.getTransAmount() < 0) ? 
					R.string.item_number_minus : R.string.item_number_plus;
			holder.itemText.setText(holder.itemText.getResources().getString(amtResId, item.getTransItem(), Math.abs(item.getTransAmount())));
			
			holder.actionText.setVisibility(View.VISIBLE);
			break;
		default:
			// 沒有對應定義
			holder.actionText.setText(holder.actionText.getResources().getString(R.string.undefined_int, item.getType()));
			holder.actionText.setVisibility(View.VISIBLE);
			holder.itemText.setText(item.getTransItem());
		}

		// Logs only once the row has been laid out. A freshly inflated view reports height 0.
		if (holder.itemText.getHeight() > 0) {
			LogUtils.logDebug("position=[%d] holder.tvItem height=[%d]", position, holder.itemText.getHeight());
		}
	}

	/**
	 * Caches the row's child views once per inflated view.
	 */
	protected class TransitionHolder {
		private LinearLayout timeContainer;
		private TextView yearText;
		private TextView monthDayText;
		private ImageView lineAbove;
		private ImageView lineBelow;
		private ImageView node;
		private TextView newLabel;
		private TextView actionText;
		private TextView itemText;

		public TransitionHolder(View view) {
			timeContainer = (LinearLayout) view.findViewById(R.id.ll_membershipcard_deposit_history_transition_time);
			yearText = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_transition_yyyy_value);
			monthDayText = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_transition_mmdd_value);
			lineAbove = (ImageView) view.findViewById(R.id.iv_membershipcard_deposit_history_transition_line_above);
			lineBelow = (ImageView) view.findViewById(R.id.iv_membershipcard_deposit_history_transition_line_below);
			node = (ImageView) view.findViewById(R.id.iv_membershipcard_deposit_history_transition_node);
			newLabel = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_transition_new);
			actionText = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_transition_action);
			itemText = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_transition_item);
		}
	}
}
