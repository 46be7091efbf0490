/*
 * Drives a RecyclerView list of gift recipients where each row shows a name, a value and a count
 * changed by plus and minus buttons. The adapter keeps totalCount as a running sum of all row
 * counts and caps increases with maxTotal after adding extraCount. A parallel list, items3, holds
 * one ItemState per row for the selection flag and a cached letter-tile icon, and it must stay
 * index-aligned with the base adapter's items through setItems and removeItem. Selection mode
 * shows check icons, disables the buttons and tracks selectedTotal. setListener must be called
 * before any click, because every click handler calls the listener directly.
 */
package com.cysario.fly.mgm.send.picker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.BitmapTransformation;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.image.LetterTileDrawable;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BitmapUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.ViewUtils;
import com.cysario.fly.home.widget.BaseListAdapter;
import com.cysario.fly.mgm.model.SendGiftFriendDTO;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class SendGiftFriendAdapter extends BaseListAdapter<SendGiftFriendDTO, SendGiftFriendAdapter.ItemViewHolder,
				SendGiftFriendAdapter.EmptyViewHolder, SendGiftFriendAdapter.LoadingViewHolder> {

	/**
	 * onTotalChanged receives totalCount after a plus or minus click; onCountChanged receives
	 * selectedTotal after a check icon is toggled.
	 */
	public static interface SelectionListener {
		public void onTotalChanged(int total);

		public void onCountChanged(int total);
	}

	/**
	 * One instance per row in items3, at the same index as its SendGiftFriendDTO; icon is built on
	 * first bind and reused afterwards.
	 */
	class ItemState {
		public boolean selected = false;
		public Drawable icon;
	}

	public static class ItemViewHolder extends RecyclerView.ViewHolder {
		public ImageView checkIcon;
		public ImageView icon;
		public TextView nameText;
		public TextView valueText;
		public ImageView minusButton;
		public TextView countText;
		public ImageView plusButton;
		public int position;

		public ItemViewHolder(View itemView) {
			super(itemView);
			this.checkIcon = ViewUtils.findViewCached(itemView, R.id.iv_check);
			this.icon = ViewUtils.findViewCached(itemView, R.id.iv_icon);
			this.nameText = ViewUtils.findViewCached(itemView, R.id.tv_name);
			this.valueText = ViewUtils.findViewCached(itemView, R.id.tv_value);
			this.minusButton = ViewUtils.findViewCached(itemView, R.id.iv_minus);
			this.countText = ViewUtils.findViewCached(itemView, R.id.tv_count);
			this.plusButton = ViewUtils.findViewCached(itemView, R.id.iv_plus);
		}
	}

	public static class LoadingViewHolder extends RecyclerView.ViewHolder {
		protected LoadingViewHolder() {
			super(null);
		}

	}

	public static class EmptyViewHolder extends RecyclerView.ViewHolder {
		protected EmptyViewHolder() {
			super(null);
		}

	}

	private boolean selectionMode = false;
	private SelectionListener listener;
	private int iconSize = 0;
	private LetterTileDrawable.Builder imageBuilder;
	private int totalCount = 0;
	/**
	 * Upper bound checked against totalCount plus extraCount plus step before any increase.
	 */
	private int maxTotal;
	private int minCount = 0;
	private int step = 1;
	/**
	 * Seeded from totalCount by setSelectionMode, then moved by each check toggle.
	 */
	private int selectedTotal = 0;
	private int extraCount = 0;

	private List<ItemState> items3;

	/**
	 * Callback which will be called when the minus button has been clicked.
	 */
	private View.OnClickListener minusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			try {
				// The tag is the adapter position written by onBindItem; a missing tag makes the
				// unboxing throw, which the catch logs.
				int pos = (Integer) v.getTag();

				SendGiftFriendDTO item = getItem(pos);
				int count = item.getCount();
				// With minCount 0 and step 1, a count of 1 drops to 0 and a count of 0 is left
				// unchanged.
				if (count > minCount) {
					item.setCount(count - step);
					totalCount -= step;
					listener.onTotalChanged(totalCount);
					// Rebinding every row refreshes the minus visibility and the activated styling
					// that depend on the new count.
					notifyDataSetChanged();
				}
				// The event fires even when the count did not change, and it reports the current
				// count.
				AnalyticsTracker.sendEventWithParam("\u8f38\u5165\u624b\u6a5f\u865f\u78bc\u6216Email", "\u6e1b", "label", String.valueOf(item.getCount()));
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}
		}
	};

	/**
	 * Callback which will be called when the plus button has been clicked.
	 */
	private View.OnClickListener plusClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// Example: maxTotal 10, extraCount 2, totalCount 7: 7+2+1=10 passes and totalCount
				// becomes 8; the next click gives 8+2+1=11 and is ignored, with no analytics
				// event.
				if (totalCount + extraCount + step <= maxTotal) {
					int pos = (Integer) v.getTag();

					SendGiftFriendDTO item = getItem(pos);
					int count = item.getCount();
					item.setCount(count + step);
					totalCount += step;
					listener.onTotalChanged(totalCount);
					notifyDataSetChanged();
					AnalyticsTracker.sendEventWithParam("\u8f38\u5165\u624b\u6a5f\u865f\u78bc\u6216Email", "\u52a0", "label", String.valueOf(item.getCount()));
				}
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}
		}
	};

	/**
	 * Callback which will be called when the check icon has been clicked.
	 */
	private View.OnClickListener checkClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				int pos = (Integer) v.getTag();
				// The check view toggles its own activated state without a rebind; ItemState keeps
				// the flag so a later bind restores it.
				boolean selected = !v.isActivated();
				v.setActivated(selected);
				ItemState state = getItem2(pos);
				state.selected = selected;
				SendGiftFriendDTO item = getItem(pos);
				// selectedTotal moves by the row's whole count; the direction follows the new
				// selected value.
				if (selected) {
					selectedTotal -= item.getCount();
				} else {
					selectedTotal += item.getCount();
				}
				listener.onCountChanged(selectedTotal);
				AnalyticsTracker.sendEventWithParam("\u8f38\u5165\u624b\u6a5f\u865f\u78bc\u6216Email", "\u52fe\u9078\u9805\u76ee", "label", String.valueOf(selected));
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}
		}
	};

	public SendGiftFriendAdapter(int maxTotal, int extraCount) {
		super();
		try {
			this.extraCount = extraCount;
			// A failure here is only logged, so construction always completes.
			setMaxTotal(maxTotal);
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

	public void setMaxTotal(int maxTotal) {
		this.maxTotal = maxTotal;
	}

	@Override
	public void setItems(List<SendGiftFriendDTO> items) {
		try {
			// totalCount is recomputed from the incoming counts, and fresh ItemStates drop any
			// cached icons and selection flags. A null list throws in the loop, which is logged.
			this.totalCount = 0;
			if (items3 == null) {
				items3 = new ArrayList<>();
			} else {
				items3.clear();
			}
			for (SendGiftFriendDTO giftFriendDTO : items) {
				ItemState state = new ItemState();
				items3.add(state);
				totalCount += giftFriendDTO.getCount();
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
		// Called outside the try, so the base list is replaced even when building the states
		// failed.
		super.setItems(items);
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	public boolean isSelectionMode() {
		return selectionMode;
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		// Every call, including one that leaves selection mode, resets selectedTotal to the
		// current totalCount.
		this.selectedTotal = this.totalCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	/**
	 * Recomputes the sum from the items on each call, while totalCount is updated incrementally by
	 * clicks and removals.
	 */
	public int getCountSum() {
		int sum = 0;
		try {
			for (int i = 0; i < getItemCount(); i++) {
				sum += getItem(i).getCount();
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
		return sum;
	}

	public ItemState getItem2(int pos) {
		// An index past the end returns null; callers in binding and removeUnselected dereference
		// the result directly.
		if (items3 != null && items3.size() > pos) {
			return items3.get(pos);
		}
		return null;
	}

	/** {@inheritDoc} */
	@Override
	protected void onBindHeader(EmptyViewHolder holder, int pos) {
	}

	/** {@inheritDoc} */
	@Override
	protected void onBindFooter(LoadingViewHolder holder, int pos) {
	}

	@Override
	protected void onBindItem(ItemViewHolder holder, int position) {
		try {
			SendGiftFriendDTO giftFriendDTO = getItem(position);

			if (selectionMode) {
				holder.checkIcon.setVisibility(View.VISIBLE);
				ItemState state = getItem2(position);
				holder.checkIcon.setActivated(state.selected);
				holder.minusButton.setEnabled(false);
				holder.plusButton.setEnabled(false);
			} else {
				holder.checkIcon.setVisibility(View.GONE);
				holder.minusButton.setEnabled(true);
				holder.plusButton.setEnabled(true);
			}
			// Tags are refreshed on every bind because recycled views move between positions.
			holder.checkIcon.setTag(position);
			holder.minusButton.setTag(position);
			holder.plusButton.setTag(position);
			holder.nameText.setText(giftFriendDTO.getName());
			holder.valueText.setText(giftFriendDTO.getValue());
			holder.position = position;
			holder.countText.setText(String.valueOf(giftFriendDTO.getCount()));
			// A positive count highlights the texts and the plus button and shows the minus
			// button; a zero count hides minus.
			final boolean activated = giftFriendDTO.getCount() > 0;
			holder.nameText.setActivated(activated);
			holder.valueText.setActivated(activated);
			holder.countText.setActivated(activated);
			holder.minusButton.setVisibility(activated ? View.VISIBLE : View.GONE);
			holder.plusButton.setActivated(activated);

			try {
				final Context context = FlyApp.getInstance();
				// Built once and shared; it uses the iconSize that onCreateItem computes before
				// the first bind.
				if (imageBuilder == null) {
					LetterTileDrawable.Builder builder = new LetterTileDrawable.Builder();
					builder.setWidth(iconSize);
					builder.setHeight(iconSize);
					builder.setTextColor(Color.WHITE);
					int[] colors = context.getResources().getIntArray(R.array.rfcards_background_color_array);
					builder.setColors(colors);

					imageBuilder = builder;
				}

				ItemState state = items3.get(position);
				if (state.icon == null) {
					// The shared builder is renamed before each build, so each tile reflects that
					// row's name.
					LetterTileDrawable.Builder builder = imageBuilder;
					builder.setName(giftFriendDTO.getName());
					state.icon = builder.build();
				}

				// Without a URL the tile is shown; otherwise the tile is passed to the loader with
				// a transform that crops the image to a circle of iconSize.
				if (giftFriendDTO.getIconUrl() == null) {
					holder.icon.setImageDrawable(state.icon);
				} else {
					ImageLoader imageLoader = new ImageLoader();
					imageLoader.loadUrlDrawableTransformed(context, giftFriendDTO.getIconUrl(), holder.icon, state.icon
							, new BitmapTransformation() {
						@Override
						public Bitmap transform(Bitmap src, int width, int height) {
							return BitmapUtils.createCircleBitmap(src, iconSize, 0);
						}
					}, false, false);
				}
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}

		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

	@Override
	protected ItemViewHolder onCreateItem(ViewGroup parent, int viewType) {
		View itemView = View.inflate(parent.getContext(), R.layout.mgm_friendlist_item_1, null);
		ItemViewHolder holder = new ItemViewHolder(itemView);

		ImageView imageView = holder.icon;
		// Example: a screen 1080 pixels wide gives icons of 216 by 216 pixels.
		if (iconSize == 0) {
			iconSize = parent.getResources().getDisplayMetrics().widthPixels / 5;
		}
		// The cast requires the icon's parent in this layout to be a RelativeLayout.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		params.width = iconSize;
		params.height = iconSize;
		imageView.setLayoutParams(params);

		holder.minusButton.setVisibility(View.VISIBLE);
		holder.countText.setVisibility(View.VISIBLE);
		holder.plusButton.setVisibility(View.VISIBLE);

		holder.minusButton.setOnClickListener(minusClickListener);
		holder.plusButton.setOnClickListener(plusClickListener);
		holder.checkIcon.setOnClickListener(checkClickListener);

		return holder;
	}

	/**
	 * Removes every item whose check icon has been activated in selection mode.
	 */
	public void removeUnselected() {
		try {
			int i = 0;
			while(i < getItemCount()) {
				ItemState state = getItem2(i);
				if (state.selected) {
					removeItem(i);
				} else {
					i++;
				}
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

	@Override
	public void removeItem(int pos) {
		try {
			// getItem still returns the row being removed, because the base list changes only in
			// the super call, so its count is subtracted from totalCount. An out-of-range position
			// skips this bookkeeping, but the super call still runs.
			if (pos > -1 && pos < items3.size()) {
				items3.remove(pos);
				SendGiftFriendDTO item = getItem(pos);
				totalCount -= item.getCount();
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}

		super.removeItem(pos);
	}
}
