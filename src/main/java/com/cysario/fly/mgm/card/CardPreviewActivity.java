/*
 * Shows a single card in a fragment and picks its source in initContent. A send payload in the
 * intent opens the send variant, and card data in the intent is shown directly. Otherwise a
 * logged-in member fetches the card by message id, and anyone else goes through LoginActivity
 * first, with the fetch retried on return. The fetch runs as an RxJava Single on the io scheduler
 * and delivers results on the main thread; its Disposable is released in onDestroy. Back
 * navigation can start a named activity after the default back handling, and screen views and back
 * presses are sent to AnalyticsTracker.
 */
package com.cysario.fly.mgm.card;

import android.content.Intent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.cysario.fly.FlyBaseNavigationActivity;
import com.cysario.fly.ProgressFragment;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebApiCmdResponse;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.mgm.card.model.CardDetailDTO;
import com.cysario.fly.mgm.card.model.CardShowDTO;
import com.cysario.fly.mgm.model.SendGiftPostDTO;
import com.cysario.fly.session.MemberManager;
import com.cysario.fly.ModelFactory;
import com.teldebex.e7plife.R;

import retrofit2.Response;

public class CardPreviewActivity extends FlyBaseNavigationActivity {

	/**
	 * Set by loadCard and disposed in onDestroy, so a late response does not reach a destroyed
	 * activity.
	 */
	private io.reactivex.disposables.Disposable cardDisposable;

	private void loadCard(String messageId, int cardType) {
		cardDisposable = ServiceRegistry.getInstance().mgmService.getCardMessage(messageId, Integer.toString(cardType)).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new io.reactivex.observers.DisposableSingleObserver<Response<WebApiCmdResponse<CardDetailDTO>>>() {
			@Override
			public void onError(Throwable t) {
				try {
					CardPreviewActivity.this.dismissProgressDialog();
					CardPreviewActivity.this.showNetworkErrorAndExit();
					LogUtils.logException(t);
				} catch (Exception ex) {
					LogUtils.logException(ex);
				}
			}


			@Override
			public void onSuccess(Response<WebApiCmdResponse<CardDetailDTO>> response) {
				try {
					CardPreviewActivity.this.dismissProgressDialog();
					// Two checks apply: an HTTP failure or empty body shows the HTTP status
					// message, and an API-level failure or invalid data shows the message from the
					// body.
					if (response.isSuccessful() && response.body() != null) {
						if (response.body().isResponseOK() && response.body().isDataValid()) {
							// Builds a read-only card for display: no send or reply button, no
							// gift, not receivable, and the sender's name as the page title.
							CardShowDTO data = new CardShowDTO();
							data.setId(response.body().getData().getCardDataDTO().getId());
							data.setCardStyleDTO(response.body().getData().getCardDataDTO().getTemplate());
							data.setContent(response.body().getData().getCardDataDTO().getMessage());
							data.setSenderName(response.body().getData().getCardDataDTO().getSenderName());
							data.setReceiverName(response.body().getData().getReceiveName());
							data.setShowSendBtn(false); //不顯示傳送按鈕
							data.setGiftInfoDTO(null, 0);
							data.setShowBottomDescTitle(false);
							data.setBottomDescString(null);
							data.setAccessCode(null);
							data.setReceiveable(false);
							data.setShowReplyBtn(false);
							data.setPageTitle(data.getSenderName());
							showCardFragment(data);
						} else {
							showErrorAndExit(response.body().getMessage());
						}
					} else {
						showErrorAndExit(response.message());
					}
				} catch (Exception ex) {
					LogUtils.logException(ex);
				}
			}

		});
	}

	private void loadCardFromIntent() {
		try {
			String messageId = getIntent().getStringExtra("msgid");
			// The card type defaults to 1 and is sent to the service as a string.
			final int cardType = getIntent().getIntExtra("cardtype", 1);
			// A null or empty message id loads nothing and shows no dialog.
			if (!FlyTextUtils.isNullOrEmpty(messageId)) {
				showProgressDialog("", false);
				ModelFactory.createMgmCardQueryModel();
				loadCard(messageId, cardType);
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}

	}

	@Override
	public String getScreenName() {
		return null;
	}


	@Override
	public void initContent(ViewGroup savedInstanceState) {

		try {
			hideLoading();
			CardShowDTO data = null;
			SendGiftPostDTO sendData = null;
			boolean isFromBurline = false;
			// The result is cancelled unless something else changes it, and nothing in this class
			// does.
			setResult(RESULT_CANCELED);

			data = (CardShowDTO) getIntent().getSerializableExtra("data");
			sendData = (SendGiftPostDTO) getIntent().getSerializableExtra("send_data");
			isFromBurline = getIntent().getBooleanExtra("is_fborline", false);
			// Null data is tracked as the notification variant of the card page.
			trackCardPage(data);

			// The send branch also reads the title from data, so send_data is expected to arrive
			// together with data. Otherwise the exception is logged and no fragment is added.
			if (sendData != null) {
				setActionBarTitle(data.getPageTitle());
				ProgressFragment fragment = CardPreviewFragment.newSendInstance(sendData, data, isFromBurline, getThemeResId());
				fragment.setPendingCount(getContainerId());
				FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
				tran.replace(getContainerId(), fragment);
				tran.commit();
			} else if (data != null) {
				showCardFragment(data);
			} else if (MemberManager.getInstance().hasMemberTicket()) {
				loadCardFromIntent();
			} else {
				// Request code 123 is matched in onActivityResult, which retries the fetch after
				// login.
				startActivityForResult(new Intent(this, LoginActivity.class), 123);
			}

		} catch (Exception ex) {
			LogUtils.logException(ex);
		}

	}

	/**
	 * Only turns off the action bar's up arrow; if there is no action bar, the exception is caught
	 * and logged.
	 */
	public void hideLoading() {
		try {
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}

	}

	public void showNetworkErrorAndExit() {
		try {
			Toast.makeText(this, R.string.fail_internet_try_later, Toast.LENGTH_SHORT).show();
			onBackPressed();
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}


	public void showErrorAndExit(String message) {
		try {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			onBackPressed();
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// If login did not produce a member ticket, the screen is left instead.
		if (requestCode == 123) {
			try {
				if (MemberManager.getInstance().hasMemberTicket()) {
					loadCardFromIntent();
				} else {
					onBackPressed();
				}
			} catch (Exception ex) {
				LogUtils.logException(ex);
			}
		}
	}


	@Override
	public void onBackPressed() {

		try {
			// backPage is a class name in this app's package. The default back handling runs
			// first, and then that activity is started.
			String backPage = getIntent().getStringExtra("CardPreviewActivity.backPage");
			if (FlyTextUtils.isNullOrEmpty(backPage)) {
				super.onBackPressed();
			} else {
				final Intent intent = new Intent();
				intent.setClassName(getPackageName(), backPage);
				super.onBackPressed();
				startActivity(intent);
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}

		try {
			// The back event is tracked even when the navigation above threw.
			trackPageView("點擊Back");
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}


	private void trackPageView(String ev) {
		try {
			// Cards opened by message id have no data extra, so a NullPointerException is logged
			// and no event is sent.
			CardShowDTO data = (CardShowDTO) getIntent().getSerializableExtra("data");
			if (data == null) {
				LogUtils.logException(new NullPointerException("no card data"));
				return;
			}
			String title = null;
			String prefix = null;
			// Cards without gift info are tracked as cards under their template title, and others
			// as gifts under the item name. Each goes under a preview or a normal category.
			if (data.getGiftInfoDTO() == null) {
				prefix = "卡片";
				title = data.getCardStyleDTO().getTitle();
			} else {
				prefix = "禮物";
				title = data.getGiftInfoDTO().getItemName();
			}
			AnalyticsTracker.sendEventWithParam(data.isPreview() ? String.format("卡片預覽頁(%s)", prefix) : String.format("卡片頁(%s)", prefix), ev, "label", title);
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}


	private void trackCardPage(CardShowDTO data) {
		try {
			if (data != null) {
				AnalyticsTracker.sendAppView(data.isPreview() ? "卡片預覽頁" : "卡片頁");
			} else {
				AnalyticsTracker.sendAppView("卡片頁(通知)");
			}
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

	private void setActionBarTitle(String title) {
		try {
			getSupportActionBar().setTitle(title);
		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

	private void showCardFragment(CardShowDTO data) {
		try {
			setActionBarTitle(data.getPageTitle());
			ProgressFragment fragment = CardPreviewFragment.newInstance(data, getThemeResId());
			fragment.setPendingCount(getContainerId());
			FragmentTransaction tran = getSupportFragmentManager().beginTransaction();
			tran.replace(getContainerId(), fragment);
			tran.commit();

		} catch (Exception ex) {
			LogUtils.logException(ex);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pausing slides the screen out to the bottom, and resuming slides it in from the bottom.
		overridePendingTransition(android.R.anim.fade_in, R.anim.slide_out_bottom);
	}


	@Override
	protected void onResume() {
		super.onResume();
		overridePendingTransition(R.anim.slide_in_bottom, android.R.anim.fade_out);
	}

	@Override
	protected void onDestroy() {
		// Disposing before super stops the pending card request from calling back.
		if (cardDisposable != null) {
			cardDisposable.dispose();
		}
		super.onDestroy();
	}
}
