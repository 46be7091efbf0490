/*
 * Shows a greeting card and, when present, its gift as two panels that flip into each other,
 * acting as the view for CardPresenter. Card data, send data and the isFbOrLine flag are stored in
 * the fragment arguments by the factory methods and read back in onActivityCreated to build the
 * presenter. Taps on tabs, buttons and the interaction views go to presenter methods, and the
 * presenter answers through the show and set methods. The views are looked up in onCreateView
 * before the presenter exists. cardColor, set by showCardStyle, is shared by render and
 * showDealInfo to colour whichever tab is not selected.
 */
package com.cysario.fly.mgm.card;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cysario.fly.ModelFactory;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.card.model.CardStyleDTO;
import com.cysario.fly.mgm.model.GiftInfoDTO;
import com.cysario.fly.mgm.model.SendGiftLinkDTO;
import com.cysario.fly.mgm.model.SendGiftPostDTO;
import com.teldebex.e7plife.R;

import java.util.Calendar;

public class CardPreviewFragment extends ProgressFragment implements CardView2 {
	private TextView titleView;
	private TextView closeView;
	private TextView okView;
	private LinearLayout segmentLayout;
	private TextView cardTab;
	private TextView giftTab;
	private RelativeLayout cardInfoLayout;
	private ImageView cardImageView;
	private TextView targetView;
	private TextView contentView;
	private TextView senderView;
	private LinearLayout dealInfoLayout;
	private ImageView dealImageView;
	private TextView dealNameView;
	private TextView dealAmountView;
	private CardPreviewInteractionView cardInteraction;
	private CardPreviewInteractionView giftInteraction;

	/**
	 * Both flip sets are built on first use and then reused for every later flip in that
	 * direction.
	 */
	private AnimatorSet flipToDealSet;
	private AnimatorSet flipToCardSet;
	/**
	 * Runs when the card panel finishes flipping out; showDealInfo sets the final tab states and
	 * hides the card panel.
	 */
	private AnimatorListenerAdapter flipToDealListener = new AnimatorListenerAdapter() {

		@Override
		public void onAnimationEnd(final Animator animation) {
			super.onAnimationEnd(animation);
			try
			{
				showDealInfo();
			} catch (final Exception e) {
				LogUtils.logException(e);
			}
		}
	};

	/**
	 * Runs when the deal panel finishes flipping out; render restores the card-selected state.
	 */
	private AnimatorListenerAdapter flipToCardListener = new AnimatorListenerAdapter() {

		@Override
		public void onAnimationEnd(final Animator animation) {
			super.onAnimationEnd(animation);
			try
			{
				render();
			} catch (final Exception e) {
				LogUtils.logException(e);
			}
		}
	};
	
	/**
	 * Plain preview: no send data is stored, so getSendData returns null, and isFbOrLine is false.
	 */
	public static CardPreviewFragment newInstance(final CardShowDTO data, int theme) {
		final CardPreviewFragment fm = new CardPreviewFragment();
		fm.setPageTheme( theme );
		fm.setCardData(data);
		fm.getArguments().putBoolean("isFbOrLine", false);
		return fm;
	}

	/**
	 * Also stores the post data and isFbOrLine in the arguments. onActivityCreated passes both to the
	 * presenter.
	 */
	public static CardPreviewFragment newSendInstance( final SendGiftPostDTO postData, final CardShowDTO data,
			final boolean isFbOrLine, int theme) {
		final CardPreviewFragment fm = new CardPreviewFragment();
		fm.setPageTheme( theme );
		fm.setCardData(data);
		fm.setSendData(postData);
		fm.getArguments().putBoolean("isFbOrLine", isFbOrLine);
		return fm;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// The themed inflater applies the page theme set by the factory methods to the inflated
		// layout.
		final View rootView = createThemedInflater( getActivity(), getPageTheme() ).inflate( R.layout.mgm_card_preview_fragment, container, false );
		setRootView( rootView );
		try
		{
			// Every lookup shares one try, so an exception partway leaves the later fields null;
			// methods that use them then fail inside their own catch blocks.
			getActionBarCompat().hide();

			titleView = (TextView) rootView.findViewById(R.id.tv_cardpreview_title);
			closeView = (TextView) rootView.findViewById(R.id.tv_cardpreview_close);
			okView = (TextView) rootView.findViewById(R.id.tv_cardpreview_ok);
			// Hidden until showSendButton or showGiftSendButton gives it a label and a click
			// listener.
			okView.setVisibility(View.GONE);

			segmentLayout = (LinearLayout) rootView.findViewById(R.id.ll_cardpreview_segment);
			cardTab = (TextView) rootView.findViewById(R.id.tv_cardpreview_card);
			giftTab = (TextView) rootView.findViewById(R.id.tv_cardpreview_gift);

			cardInfoLayout = (RelativeLayout) rootView.findViewById(R.id.ll_cardpreview_cardinfo);
			cardImageView = (ImageView) rootView.findViewById(R.id.iv_cardpreview_cardimage);
			targetView = (TextView) rootView.findViewById(R.id.tv_cardpreview_target);
			contentView = (TextView) rootView.findViewById(R.id.tv_cardpreview_content);
			senderView = (TextView) rootView.findViewById(R.id.tv_cardpreview_sender);

			dealInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_cardpreview_dealinfo);
			dealImageView = (ImageView) rootView.findViewById(R.id.iv_cardpreview_dealimage);
			dealNameView = (TextView) rootView.findViewById(R.id.tv_cardpreview_dealname);
			dealAmountView = (TextView) rootView.findViewById(R.id.tv_cardpreview_dealamount);

			cardInteraction = (CardPreviewInteractionView) rootView.findViewById(R.id.cpiv_cardpreview_card);
			giftInteraction = (CardPreviewInteractionView) rootView.findViewById(R.id.cpiv_cardpreview_gift);

			// Keep the card image at a 320:164 aspect ratio of the screen width
			final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cardImageView.getLayoutParams();
			final int screenWidth = getResources().getDisplayMetrics().widthPixels;
			// Float division keeps precision before truncation: a 1080 px wide screen gives 1080 /
			// 320 * 164 = 553.5, stored as 553.
			lp.height = (int) (screenWidth / 320f * 164f);
			cardImageView.setLayoutParams(lp);

			closeView.setOnClickListener(closeClickListener);
			cardTab.setOnClickListener(cardTabListener);
			giftTab.setOnClickListener(giftTabListener);

			// One listener serves both panels, so card and gift controls trigger the same
			// presenter actions.
			cardInteraction.setListener(interactionListener);
			giftInteraction.setListener(interactionListener);
		} catch (final Exception e) {
			LogUtils.logException(e);
		}

		return rootView;
	}

	@Override
	public void replyToCard(final String newGiftNo, final String newEventNo) {
		try
		{
			// Returns the activity's own launching intent as the result, then backs out of the
			// screen.
			getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
			getActivity().onBackPressed();
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void showDeclined() {
		try
		{
			// reply_type 1 marks a decline and 0 an acceptance (see showAccepted); unlike
			// showSuccess, the screen stays open.
			getActivity().getIntent().putExtra("reply_type", 1);
			getActivity().setResult(Activity.RESULT_OK);
			Toast.makeText(getActivity(), R.string.mgm_reject_newgift_success, Toast.LENGTH_SHORT).show();
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void showGiftDetail() {
		try
		{
			// Disabled at once so a second tap can't restart the flip; showDealInfo re-enables the
			// card tab when the flip ends.
			giftTab.setEnabled(false);
			// Made visible before the flip so it can animate in; the card panel is hidden only
			// when the flip ends.
			dealInfoLayout.setVisibility(View.VISIBLE);
	
			if (flipToDealSet == null) {
				AnimatorSet.Builder builder;
				final Animator flipOutAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip_right_out);
				flipOutAnimator.setTarget(cardInfoLayout);
				// Clears any listeners before adding the end hook, so exactly one end callback is
				// attached to this animator.
				flipOutAnimator.removeAllListeners();
				flipOutAnimator.addListener(flipToDealListener);
	
				final Animator flipInAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip_right_in);
				flipInAnimator.setTarget(dealInfoLayout);
	
				flipToDealSet = new AnimatorSet();
				// play().with() runs the flip-out and flip-in animators together.
				builder = flipToDealSet.play(flipOutAnimator);
				builder.with(flipInAnimator);
			}
	
			flipToDealSet.start();
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void setPageTitle(final String text) {
		try
		{
			titleView.setText(text);
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void onGiftSent(final SendGiftLinkDTO postbackData) {
		try
		{
			final Intent intent = new Intent();
			// The caller reads the sent-gift link data from the result under "gift_result_data".
			intent.putExtra("gift_result_data", postbackData);
			getActivity().setResult(Activity.RESULT_OK, intent);
			getActivity().onBackPressed();
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void showSuccess() {
		try
		{
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().onBackPressed();
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void showCardDetail() {
		try
		{
			// Mirror of showGiftDetail: the card tab is disabled during the flip, and render sets
			// the final state.
			cardTab.setEnabled(false);
			cardInfoLayout.setVisibility(View.VISIBLE);
	
			if (flipToCardSet == null) {
				AnimatorSet.Builder builder;
				final Animator flipOutAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip_right_out);
				flipOutAnimator.setTarget(dealInfoLayout);
				flipOutAnimator.removeAllListeners();
				flipOutAnimator.addListener(flipToCardListener);
	
				final Animator flipInAnimator = AnimatorInflater.loadAnimator(getActivity(), R.animator.card_flip_right_in);
				flipInAnimator.setTarget(cardInfoLayout);
	
				flipToCardSet = new AnimatorSet();
				builder = flipToCardSet.play(flipOutAnimator);
				builder.with(flipInAnimator);
			}
	
			flipToCardSet.start();
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void showReplyButton() {
		try
		{
			// Both panels switch mode so the same controls show whichever side is visible.
			cardInteraction.setReplyMode();
			giftInteraction.setReplyMode();
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void showSendButton() {
		try
		{
			// Send leads to presenter.onSend, the same action as the interaction views' onOk.
			okView.setText(R.string.mgm_card_preview_send);
			okView.setOnClickListener(sendClickListener);
			okView.setVisibility(View.VISIBLE);
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void setReceiver(final String name, final boolean isMale) {
		try
		{
			// The name is formatted into the mgm_hi_target string; the view is hidden until a
			// receiver is set.
			targetView.setText(getString(R.string.mgm_hi_target, name));
			targetView.setVisibility(View.VISIBLE);
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void setContent(final String title, final String message) {
		try
		{
			// The title goes into the content view and the message into the sender view.
			contentView.setText(title);
			senderView.setText(message);
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}
	
	@Override
	public void showGift(final GiftInfoDTO gift, final int available) {
		try
		{
			final ImageLoader loader = new ImageLoader();
			loader.loadUrlSimple(getActivity(), gift.getAppPicUrl(), dealImageView, R.drawable.full_img_loading, false);
			dealNameView.setText(gift.getItemName());
			// Quantity is shown only when positive: 3 gives the formatted quantity string, while 0
			// or a negative value leaves the text empty.
			if (available > 0)
				dealAmountView.setText(getString(R.string.mgm_gift_quantity, available));
			else
				dealAmountView.setText("");
			// A gift makes the tab segment visible; hideGift hides it again.
			cardTab.setVisibility(View.VISIBLE);
			giftTab.setVisibility(View.VISIBLE);
			segmentLayout.setVisibility(View.VISIBLE);
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void close() {
		getActivity().onBackPressed();
	}

	@Override
	public void hideGift() {
		try
		{
			cardTab.setVisibility(View.GONE);
			giftTab.setVisibility(View.GONE);
			segmentLayout.setVisibility(View.GONE);
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try
		{
			// Created once onCreateView has inflated the views that bind fills.
			presenter = new CardPresenter(this, ModelFactory.createMgmReceiveQueryModel(), ModelFactory.createMgmCardModel(),
					ModelFactory.createMgmRecordModel(), getCardData(),
					getSendData(), getArguments().getBoolean("isFbOrLine", false));
			// Runs on each activity creation, so a recreated fragment builds a fresh presenter
			// from the same arguments.
			presenter.bind();
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void showExpiry(final Calendar expiry) {
		try
		{
			// Calendar.MONTH is zero-based, so January (0) is shown as 1.
			final String expiryStr = getString(R.string.mgm_gift_endtime, expiry.get(Calendar.YEAR), (expiry.get(Calendar.MONTH) + 1),
					expiry.get(Calendar.DAY_OF_MONTH));
			cardInteraction.setAcceptMode(expiryStr);
			giftInteraction.setAcceptMode(expiryStr);
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void showError(final String message) {
		try
		{
			// A null or empty message falls back to the generic connection-failure text.
			final Toast toast = FlyTextUtils.isNullOrEmpty(message) ? Toast.makeText(getActivity(), R.string.fail_internet_try_later, Toast.LENGTH_SHORT) : Toast
					.makeText(getActivity(), message, Toast.LENGTH_SHORT);
			toast.show();
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void render() {
		try
		{
			// The selected tab is the disabled one with white text; the other stays tappable in
			// cardColor.
			cardTab.setEnabled(false);
			cardTab.setTextColor(Color.WHITE);
			giftTab.setEnabled(true);
			giftTab.setTextColor(cardColor);
			dealInfoLayout.setVisibility(View.GONE);
			cardInfoLayout.setVisibility(View.VISIBLE);
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	public CardShowDTO getCardData() {
		// Returns null if setCardData was never called.
		return (CardShowDTO) getArguments().getSerializable("data");
	}

	@Override
	public void showAccepted() {
		try
		{
			getActivity().getIntent().putExtra("reply_type", 0);
			getActivity().setResult(Activity.RESULT_OK);
			Toast.makeText(getActivity(), R.string.mgm_receive_newgift_success, Toast.LENGTH_SHORT).show();
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	public SendGiftPostDTO getSendData() {
		return (SendGiftPostDTO) getArguments().getSerializable("sendData");
	}

	@Override
	public void showGiftSendButton() {
		// Confirm leads to presenter.onConfirm instead of onSend.
		okView.setText(R.string.mgm_card_preview_confirm);
		okView.setOnClickListener(confirmClickListener);
		okView.setVisibility(View.VISIBLE);
	}

	public void setCardData(final CardShowDTO cardData) {
		// Kept in the arguments bundle so the card data survives fragment recreation; it must be
		// Serializable.
		getArguments().putSerializable("data", cardData);
	}

	public void setSendData(final SendGiftPostDTO sendData) {
		getArguments().putSerializable("sendData", sendData);
	}

	/**
	 * Gift-selected counterpart of render, called when the flip to the deal panel ends.
	 */
	public void showDealInfo() {
		try
		{
			cardTab.setEnabled(true);
			cardTab.setTextColor(cardColor);
			giftTab.setEnabled(false);
			giftTab.setTextColor(Color.WHITE);
			dealInfoLayout.setVisibility(View.VISIBLE);
			cardInfoLayout.setVisibility(View.GONE);
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	@Override
	public void showCardStyle(final CardStyleDTO data) {
		try
		{
			// Accepts only #RRGGBB or #AARRGGBB. Anything else, such as "#FFF" or "red", keeps the
			// previous cardColor (red by default) and leaves the backgrounds unchanged. A null
			// colour throws into the catch before the image loads.
			if (data.getBackgroundColor().matches("#[A-Fa-f0-9]{6}") || data.getBackgroundColor().matches("#[A-Fa-f0-9]{8}")) {
				cardColor = Color.parseColor(data.getBackgroundColor());
	
				final GradientDrawable drawable = new GradientDrawable();
				drawable.setCornerRadius(getResources().getDimension(R.dimen.card_radius));
				drawable.setColor(cardColor);
	
				// Both panels get the same colour and corner radius so the flip looks seamless.
				cardInfoLayout.setBackground(drawable);
				dealInfoLayout.setBackground(drawable);
	
				// The segment is coloured only if it is already visible, so showGift must run
				// before this to tint the tabs.
				if (segmentLayout.getVisibility() == View.VISIBLE) {
					final GradientDrawable drawable2 = new GradientDrawable();
					drawable2.setCornerRadius(getResources().getDimension(R.dimen.radius_segment_outline));
					drawable2.setColor(cardColor);
					segmentLayout.setBackground(drawable2);
				}
			}
	
			// The image loads whether or not the colour was valid.
			final ImageLoader loader = new ImageLoader();
			loader.loadUrlSimple(getActivity(), data.getImagePic(), cardImageView, R.drawable.full_img_loading, false);
		} catch (final Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Maps each interaction-view action to a presenter call; onOk sends, like the send button.
	 */
	CardPreviewInteractionView.Listener interactionListener = new CardPreviewInteractionView.Listener() {

		@Override
		public void onReject() {
			try
			{
				presenter.onDecline();
			} catch (final Exception e) {
				LogUtils.logException(e);
			}
		}

		@Override
		public void onReplyLater() {
			try
			{
				presenter.onLaterReply();
			} catch (final Exception e) {
				LogUtils.logException(e);
			}
		}

		@Override
		public void onReplyNow() {
			try
			{
				presenter.onReplyCard();
			} catch (final Exception e) {
				LogUtils.logException(e);
			}
		}

		@Override
		public void onOk() {
			try
			{
				presenter.onSend();
			} catch (final Exception e) {
				LogUtils.logException(e);
			}
		}

		@Override
		public void onAccept() {
			try
			{
				presenter.onAccept();
			} catch (final Exception e) {
				LogUtils.logException(e);
			}
		}
	};

	/**
	 * Null until onActivityCreated, so a tap before then throws inside a listener's try and is
	 * only logged.
	 */
	CardPresenter presenter;

	/**
	 * A tab tap only notifies the presenter; the flip itself starts when the presenter calls
	 * showCardDetail or showGiftDetail.
	 */
	OnClickListener cardTabListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			try
			{
				presenter.onViewCard();
			} catch (final Exception e) {
				LogUtils.logException(e);
			}
		}
	};

	OnClickListener giftTabListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			try
			{
				presenter.onViewGift();
			} catch (final Exception e) {
				LogUtils.logException(e);
			}
		}
	};

	OnClickListener sendClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			try
			{
				presenter.onSend();
			} catch (final Exception e) {
				LogUtils.logException(e);
			}
		}
	};

	/**
	 * Attached only by showGiftSendButton; sendClickListener is the other handler the OK button
	 * can carry.
	 */
	OnClickListener confirmClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			try
			{
				presenter.onConfirm();
			} catch (final Exception e) {
				LogUtils.logException(e);
			}
		}
	};

	/**
	 * The close button leaves the decision to the presenter, which may call close or set a result
	 * first.
	 */
	OnClickListener closeClickListener = new OnClickListener() {

		@Override
		public void onClick(final View v) {
			try
			{
				presenter.onClose();
			} catch (final Exception e) {
				LogUtils.logException(e);
			}
		}
	};

	/**
	 * Text colour of the unselected tab; it stays red until showCardStyle parses a valid colour.
	 */
	private int cardColor = Color.RED;
}
