/*
 * Draws one cup cell for each slot up to the total set by setCounts. Cells below the filled count
 * show the cup, its 1-based number and its label row, and those below the available count also
 * show the exchange image. setCounts must run before the adapter is attached, or getCount reports
 * no cells. getView asks getItem whether a position is still available and passes that answer to
 * bindItem.
 */
package com.cysario.fly.membershipcard.deposit;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

public class CupHistoryAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * All three counts stay at zero until setCounts runs. filledCount is the deposit count,
	 * availableCount is deposits minus exchanges, and totalCount is the number of cells.
	 */
	private int filledCount = 0;
	private int availableCount = 0;
	private int totalCount = 0;
	
	public CupHistoryAdapter(LayoutInflater inf) {
		inflater = inf;
	}
	
	/**
	 * Positions at or past totalCount are left untouched, and getCount never lets the list ask for
	 * them. A filled slot sets every view back to VISIBLE because a recycled cell may have been
	 * hidden before. An empty slot uses INVISIBLE rather than GONE, so the cell keeps its size in
	 * the layout.
	 */
	private void bindItem(boolean available, int position, CupHolder cupHolder) {
		if (position < totalCount) {
			if (position < filledCount) {
				cupHolder.amountValue.setText(String.valueOf(position + 1));
				// The exchange image is shown only while position < availableCount. Otherwise it
				// is GONE, so it takes no space even though the cup is drawn.
				cupHolder.exchangeImage.setVisibility(available ? View.VISIBLE : View.GONE);
				cupHolder.cupImage.setVisibility(View.VISIBLE);
				cupHolder.amountValue.setVisibility(View.VISIBLE);
				cupHolder.labelRow.setVisibility(View.VISIBLE);
			} else {
				cupHolder.cupImage.setVisibility(View.INVISIBLE);
				cupHolder.exchangeImage.setVisibility(View.INVISIBLE);
				cupHolder.amountValue.setVisibility(View.INVISIBLE);
				cupHolder.labelRow.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	@Override
	public Boolean getItem(int position) {
		// Example: 5 deposits and 2 exchanges give availableCount 3, so positions 0 to 2 return
		// true and positions 3 and 4 return false: they are filled but no longer available.
		return position < availableCount;
	}
	
	public void setCounts(int totalCount, int depositCount, int exchangeCount) {
		// If exchanges exceed deposits, the mismatch is logged and depositCount is raised to
		// exchangeCount, so availableCount becomes 0 instead of negative. Example: deposit 2,
		// exchange 3 gives filled 3 and available 0.
		if (depositCount < exchangeCount) {
			LogUtils.logException(new IllegalArgumentException("totalCount[" + depositCount + "] < remainCount[" + exchangeCount + "]"));
			depositCount = exchangeCount;
		}

		this.filledCount = depositCount;
		// totalCount is not checked against depositCount. Filled positions at or past totalCount
		// are simply never drawn.
		this.totalCount = totalCount;
		this.availableCount = depositCount - exchangeCount;
	}

	@Override
	public int getCount() {
		return totalCount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CupHolder cupHolder;
		// The cell layout is inflated and its holder stored in the tag only once. Recycled views
		// skip both steps and reuse the cached holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.membershipcard_deposit_history_item_cup_item, parent, false);
			convertView.setTag(cupHolder = new CupHolder(convertView));
		}
		cupHolder = (CupHolder) convertView.getTag();
		bindItem(getItem(position), position, cupHolder);
	
		return convertView;
	}

	/**
	 * Looks up a cell's child views once, so binding avoids repeated findViewById calls.
	 */
	protected class CupHolder {
		private ImageView cupImage;
		private ImageView exchangeImage;
		private TextView amountValue;
		private TableRow labelRow;
		
		public CupHolder(View view) {
			cupImage = (ImageView) view.findViewById(R.id.iv_membershipcard_deposit_history_item_cup);
			labelRow = (TableRow) view.findViewById(R.id.tv_membershipcard_deposit_history_item_label_row);
			TextView amountLabelLeft = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_item_amount_label_left);
			amountValue = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_item_amount_value);
			TextView amountLabelRight = (TextView) view.findViewById(R.id.tv_membershipcard_deposit_history_item_amount_label_right);
			exchangeImage = (ImageView) view.findViewById(R.id.iv_membershipcard_deposit_history_item_cup_exchange);
		}
	}
}
