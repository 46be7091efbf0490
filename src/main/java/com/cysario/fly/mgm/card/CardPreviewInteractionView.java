/*
 * Compound view of three button rows, where each mode setter shows exactly one row: a single OK
 * button for writing a card, accept and reject with a time-limit text, or reply now and reply
 * later. The setters store the mode and its argument so onAttachedToWindow can apply them again.
 * Every button click is forwarded to the Listener, and exceptions are only logged.
 */
package com.cysario.fly.mgm.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.cysario.fly.app.utility.LogUtils;
import com.teldebex.e7plife.R;

public class CardPreviewInteractionView extends LinearLayout {


	private TableRow okRow;
	private TextView okButton;


	private TableRow acceptRow;
	private TextView acceptButton;
	private TextView rejectButton;

	private TableRow replyRow;
	private TextView replyNowButton;
	private TextView replyLaterButton;

	private TextView timeLimitText;
	/**
	 * Last text given to setAcceptMode, reapplied when the view is attached.
	 */
	private String statusText;
	/**
	 * String resource for the OK button, kept for reapplying; it stays 0 until setWriteCardMode
	 * runs.
	 */
	private int writeCardTextRes = 0;

	private Listener listener;

	/**
	 * A value of -1 means no mode has been set, so attaching changes no visibility and the
	 * inflated layout's defaults remain.
	 */
	private int mode = -1;

	private static final int MODE_WRITE_CARD = 0;
	private static final int MODE_ACCEPT = 1;
	private static final int MODE_REPLY_NOW = 2;



	public CardPreviewInteractionView(Context context) {
		this(context, null);
	}

	public CardPreviewInteractionView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CardPreviewInteractionView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews(context);
	}

	private void initViews(Context context) {
		inflate(context, R.layout.mgm_card_preview_intercation_view, this);
		this.okRow = (TableRow) findViewById(R.id.tr_cardpreview_ok);
		this.okButton = (TextView) findViewById(R.id.tv_cardpreview_ok);
		this.acceptRow = (TableRow) findViewById(R.id.tr_cardpreview_accept);
		this.rejectButton = (TextView) findViewById(R.id.tv_cardpreview_reject);
		this.acceptButton = (TextView) findViewById(R.id.tv_cardpreview_accept);
		this.replyRow = (TableRow) findViewById(R.id.tr_cardpreview_reply);
		this.replyLaterButton = (TextView) findViewById(R.id.tv_cardpreview_reply_later);
		this.replyNowButton = (TextView) findViewById(R.id.tv_cardpreview_reply_now);
		this.timeLimitText = (TextView) findViewById(R.id.tv_cardpreview_timelimit);
		// The listener fields are instance initialisers, which run after super() and before
		// initViews in the constructor body, so they are non-null here.
		this.okButton.setOnClickListener(okClickListener);
		this.rejectButton.setOnClickListener(rejectClickListener);
		this.acceptButton.setOnClickListener(acceptClickListener);
		this.replyLaterButton.setOnClickListener(replyLaterClickListener);
		this.replyNowButton.setOnClickListener(replyNowClickListener);
	}



	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		try {
			// Reapplies whichever setter ran last, for example setAcceptMode with its stored text.
			switch (this.mode) {
				case MODE_WRITE_CARD:
					setWriteCardMode(this.writeCardTextRes);
					break;
				case MODE_ACCEPT:
					setAcceptMode(this.statusText);
					break;
				case MODE_REPLY_NOW:
					setReplyMode();
					break;
			}
		} catch (Exception ex) {
			LogUtils.logObject(ex);
		}
	}

	private View.OnClickListener okClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				// With no listener set, the click throws and the exception is only logged.
				listener.onOk();
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}
		}
	};

	private View.OnClickListener acceptClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				listener.onAccept();
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}
		}
	};

	private View.OnClickListener rejectClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				listener.onReject();
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}
		}
	};


	private View.OnClickListener replyNowClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				listener.onReplyNow();
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}
		}
	};

	private View.OnClickListener replyLaterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				listener.onReplyLater();
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}
		}
	};

	public void setAcceptMode(String timeText) {
		try {
			this.mode = MODE_ACCEPT;
			this.statusText = timeText;
			// Accept mode is the only mode that shows the time-limit text.
			this.timeLimitText.setText(timeText);
			this.timeLimitText.setVisibility(VISIBLE);
			this.okRow.setVisibility(GONE);
			this.acceptRow.setVisibility(VISIBLE);
			this.replyRow.setVisibility(GONE);
		} catch (Exception ex) {
			LogUtils.logObject(ex);
		}
	}


	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/**
	 * Reply mode has no argument to store, so only the mode is recorded.
	 */
	public void setReplyMode() {

		try {
			this.mode = MODE_REPLY_NOW;
			this.timeLimitText.setVisibility(GONE);
			this.okRow.setVisibility(GONE);
			this.acceptRow.setVisibility(GONE);
			this.replyRow.setVisibility(VISIBLE);
		} catch (Exception ex) {
			LogUtils.logObject(ex);
		}
	}

	public void setWriteCardMode(int buttonTextRes) {
		try {
			// The mode and the resource are stored before setText, so they are kept even if the
			// resource lookup throws.
			this.mode = MODE_WRITE_CARD;

			this.writeCardTextRes = buttonTextRes;
			this.okButton.setText(buttonTextRes);
			this.timeLimitText.setVisibility(GONE);
			this.okRow.setVisibility(VISIBLE);
			this.acceptRow.setVisibility(GONE);
			this.replyRow.setVisibility(GONE);
		} catch (Exception ex) {
			LogUtils.logObject(ex);
		}
	}


	/**
	 * One callback per button: OK, accept, reject, reply now and reply later.
	 */
	public interface Listener {
		void onOk();
		void onAccept();
		void onReject();
		void onReplyNow();
		void onReplyLater();
	}
}
