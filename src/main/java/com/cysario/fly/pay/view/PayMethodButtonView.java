/*
 * A selectable payment-method row that reads its name, description, icon and arrow setting from
 * XML attributes and inflates its layout into itself. Taps on the check icon or the content area
 * report the constructor-time id to a listener. A status area shows an arrow, a loading bar or a
 * reload icon, but only when the arrow is enabled. Setters switch the checked colours, the divider
 * and the description.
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
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.cysario.fly.app.utility.ColorUtils;
import com.teldebex.e7plife.R;
import com.teldebex.e7plife.StyleableAttrs;

public class PayMethodButtonView extends LinearLayout {

	private int normalColor;
	private int selectedColor;

	/**
	 * View id captured once here; an id set after construction is not what the callbacks report.
	 */
	private int itemId;
	private String name;
	private String description;
	private int iconRes;
	private boolean showArrow;

	private ImageView checkIcon;
	private LinearLayout contentGroup;
	private ImageView arrowView;
	private TextView nameView;
	private TextView descriptionView;
	private View dividerView;

	private ImageView reloadIcon;
	private ProgressBar progressBar;

	private PayMethodButtonView.PayMethodListener listener;

	private LayoutInflater inflater;

	public PayMethodButtonView(Context context) {
		this(context, null);
	}

	public PayMethodButtonView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PayMethodButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The array is recycled in finally even if a read throws.
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.PayMethodButtonView, defStyle, 0);

		try {

			// attribute indices: 0 description, 1 name, 2 show arrow, 3 icon
			itemId = getId();
			this.name = a.getString(1);
			this.description = a.getString(0);
			this.iconRes = a.getResourceId(3, 0);
			// The arrow is on by default when the attribute is absent.
			this.showArrow = a.getBoolean(2, true);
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

		View root = inflater.inflate(R.layout.pay_method_button, this);
		contentGroup = (LinearLayout) root.findViewById(R.id.ll_content_group);
		nameView = (TextView) root.findViewById(R.id.tv_name);
		descriptionView = (TextView) root.findViewById(R.id.tv_description);
		checkIcon = (ImageView) root.findViewById(R.id.iv_check);
		dividerView = root.findViewById(R.id.divider_pay_methods);
		arrowView = (ImageView) root.findViewById(R.id.iv_arrow);
		reloadIcon = (ImageView) root.findViewById(R.id.iv_reload);
		progressBar = (ProgressBar) root.findViewById(R.id.pb_loading);

		checkIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onCheckClick(itemId);
				}
			}
		});

		contentGroup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Like the check icon, this click is ignored until setOnActionListener
				// has been called.
				if (listener != null) {
					listener.onContentClick(itemId);
				}
			}
		});

		nameView.setText(name);
		descriptionView.setText(description);

		// An icon replaces the name: the text is cleared and the drawable, bounded at its minimum
		// size, is drawn in its place.
		if (this.iconRes != 0) {
			Drawable d = ResourcesCompat.getDrawable(this.getResources(), this.iconRes, null);
			d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
			nameView.setText("");
			nameView.setCompoundDrawables(d, null, null, null);
		}

		arrowView.setVisibility(showArrow ? View.VISIBLE : View.INVISIBLE);
	}

	public void setDividerVisible(boolean visible) {
		// A hidden divider becomes INVISIBLE, so it keeps its space.
		dividerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	public void setCheck(boolean check) {

		// The activated state drives the check icon's look, and both texts switch colour with it.
		checkIcon.setActivated(check);

		if (check) {
			nameView.setTextColor(selectedColor);
			descriptionView.setTextColor(selectedColor);
		} else {
			nameView.setTextColor(normalColor);
			descriptionView.setTextColor(normalColor);
		}
	}

	public void setDescription(String description) {

		// Null or empty text hides the view without clearing it, so the earlier text stays set
		// while hidden.
		if (description == null || description.equals("")) {
			descriptionView.setVisibility(View.GONE);
		} else {
			descriptionView.setVisibility(View.VISIBLE);
			descriptionView.setText(description);
		}
	}

	public void setName(String name) {
		nameView.setText(name);
	}

	public void setOnActionListener(PayMethodListener l) {
		this.listener = l;
	}

	// status: 1 shows the arrow, 2 the loading bar, 3 the reload icon
	public void setStatusMode(int status) {

		// With the arrow disabled the status is ignored and the arrow, reload icon and bar all
		// hide. Otherwise 1, 2 or 3 shows exactly one of them and any other value hides all three.
		// For example, status 2 hides the arrow and reload icon, then shows the bar.
		if (!showArrow) {
			arrowView.setVisibility(View.INVISIBLE);
			reloadIcon.setVisibility(View.INVISIBLE);
		} else {

			if (status == 1) {
				arrowView.setVisibility(View.VISIBLE);
			} else {
				arrowView.setVisibility(View.INVISIBLE);
			}

			if (status == 3) {
				reloadIcon.setVisibility(View.VISIBLE);
			} else {
				reloadIcon.setVisibility(View.INVISIBLE);
			}

			if (status == 2) {
				progressBar.setVisibility(View.VISIBLE);
				// Returning here skips the final hide; every other path reaches it.
				return;
			}
		}

		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Both callbacks receive the id captured in the constructor.
	 */
	public interface PayMethodListener {

		void onCheckClick(int id);

		void onContentClick(int id);

	}

}
