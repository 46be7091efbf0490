/*
 * A selectable delivery-type row that reads its name, icon and arrow setting from XML attributes
 * and inflates its layout into itself. Taps on the check icon and on the content area are reported
 * to a listener together with the view's id. That id is captured in the constructor, so an id
 * assigned later is not what the listener receives. Setters switch the checked look, the new
 * badge, the branch-choice hint, a promo line with its divider, and the chosen branch store's name
 * and address.
 */
package com.cysario.fly.pay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cysario.fly.app.utility.ColorUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.StyleableAttrs;

public class PayDeliveryTypeButton extends LinearLayout {

	/**
	 * Name text colour for the unchecked state; selectedColor is used when checked. Both are set
	 * in init.
	 */
	private int normalColor;
	private int selectedColor;

	/**
	 * Read once in the constructor and sent with every listener callback.
	 */
	private int itemId;
	private String name;
	private int iconRes;
	private boolean showArrow;

	private ImageView checkIcon;
	private RelativeLayout contentGroup;
	private TextView nameView;
	private ImageView arrowView;
	private TextView choiceBranchView;
	private ImageView newIcon;
	private View dividerView;
	private TextView promoView;
	private RelativeLayout branchStoreGroup;
	private TextView storeNameView;
	private TextView storeAddressView;

	private PayDeliveryTypeButton.DeliveryTypeListener listener;

	private LayoutInflater inflater;

	public PayDeliveryTypeButton(Context context) {
		this(context, null);
	}

	public PayDeliveryTypeButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PayDeliveryTypeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Attributes are read by index into the styleable array, and the array is recycled in
		// finally even if a read throws.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.PayDeliveryTypeButtonView, defStyle, 0);

		try {

			// attribute indices: 0 name, 1 show arrow, 2 icon
			itemId = getId();
			name = a.getString(0);
			iconRes = a.getResourceId(2, 0);
			// The arrow shows by default when the attribute is absent.
			showArrow = a.getBoolean(1, true);
		} finally {
			a.recycle();
		}

		init(context);
	}

	private void init(Context context) {

		// The inflater is looked up only when none is held yet.
		if (inflater == null) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		normalColor = ColorUtils.getColor2(context, R.color.gray6d);
		selectedColor = ColorUtils.getColor2(context, R.color.black38);

		View root = inflater.inflate(R.layout.pay_delivery_type_button, this);
		checkIcon = (ImageView) root.findViewById(R.id.ivCheck);
		contentGroup = (RelativeLayout) root.findViewById(R.id.rlContentGroup);
		nameView = (TextView) root.findViewById(R.id.tvName);
		arrowView = (ImageView) root.findViewById(R.id.ivArrow);
		choiceBranchView = (TextView) root.findViewById(R.id.tvChoiceBranchStore);
		newIcon = (ImageView) root.findViewById(R.id.ivNew);
		dividerView = root.findViewById(R.id.divider);
		promoView = (TextView) root.findViewById(R.id.tvPromoDesc);
		branchStoreGroup = (RelativeLayout) root.findViewById(R.id.rlBranchStoreGroup);
		storeNameView = (TextView) root.findViewById(R.id.tvStoreName);
		storeAddressView = (TextView) root.findViewById(R.id.tvStoreAddress);

		checkIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCheckClick(itemId);
				}
			}
		});

		contentGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onContentClick(itemId);
				}
			}
		});

		// The name comes from the XML attribute and may be null when the attribute is absent.
		setName(name);

		// An icon resource of 0 means no icon. Otherwise the drawable is given bounds at its
		// minimum size, because setCompoundDrawables draws it with the bounds it already has.
		if (iconRes != 0) {
			Drawable d = ResourcesCompat.getDrawable(this.getResources(), iconRes, null);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			nameView.setCompoundDrawables(d, null, null, null);
		}

		setArrowVisible(showArrow);
	}

	private void setBranchStoreVisible(boolean visible) {
		if (visible) {
			branchStoreGroup.setVisibility(View.VISIBLE);
		} else {
			branchStoreGroup.setVisibility(View.GONE);
		}
	}

	/**
	 * A hidden arrow becomes INVISIBLE and keeps its space, while the branch block, hint and badge
	 * use GONE.
	 */
	public void setArrowVisible(boolean visible) {
		if (visible) {
			arrowView.setVisibility(View.VISIBLE);
		} else {
			arrowView.setVisibility(View.INVISIBLE);
		}
	}

	public void setChoiceBranchVisible(boolean visible) {
		if (visible) {
			choiceBranchView.setVisibility(View.VISIBLE);
		} else {
			choiceBranchView.setVisibility(View.GONE);
		}
	}

	public void setNewVisible(boolean visible) {
		if (visible) {
			newIcon.setVisibility(View.VISIBLE);
		} else {
			newIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * The activated state drives the check icon's look, and the name colour follows it.
	 */
	public void setCheck(boolean check) {
		checkIcon.setActivated(check);
		nameView.setTextColor(check ? selectedColor : normalColor);
	}

	public void setName(String name) {
		nameView.setText(name);
	}

	public void setOnActionListener(PayDeliveryTypeButton.DeliveryTypeListener listener) {
		this.listener = listener;
	}

	/**
	 * Null or empty text hides both the promo line and its divider; any other text shows both.
	 */
	public void setPromoDescription(String desc) {

		if (FlyTextUtils.isNullOrEmpty(desc)) {
			dividerView.setVisibility(View.GONE);
			promoView.setVisibility(View.GONE);
		} else {
			dividerView.setVisibility(View.VISIBLE);
			promoView.setVisibility(View.VISIBLE);
			promoView.setText(desc);
		}
	}

	public void setStoreBranch(String storeName, String storeAddress) {

		// The branch block is hidden and both texts cleared only when name and address are both
		// null or empty. If either is present, the block shows and the address view gets the
		// address as passed.
		if (FlyTextUtils.isNullOrEmpty(storeName) && FlyTextUtils.isNullOrEmpty(storeAddress)) {
			setBranchStoreVisible(false);
			storeNameView.setText("");
			storeAddress = "";
		} else {
			setBranchStoreVisible(true);
			storeNameView.setText(storeName);
		}

		storeAddressView.setText(storeAddress);
	}

	/**
	 * Both callbacks receive the id captured in the constructor.
	 */
	public interface DeliveryTypeListener {

		void onCheckClick(int id);

		void onContentClick(int id);
	}
}
