/*
 * Lets a logged-in member claim a free coupon for one bid and then hands the result to the Finish
 * page. The flow runs from onCreateView through checkLoginAndLoad, which refreshes the login, to
 * loadCheckOutInfo, whose valid reply stores checkOutInfo and calls setupViews. The get button's
 * tap calls ensureLogin, then buildPaymentDTO and submitPayment. A successful order reply is
 * copied into a ShinkongProduct and passed to the activity's Finish page. One progress dialog and
 * one CompositeDisposable are shared across these steps, and the disposable is cleared in
 * onDestroyView.
 */
package com.cysario.fly.shinkong;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.network.retrofit.ServiceRegistry;
import com.cysario.fly.app.network.retrofit.WebServiceCmdResponse;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.SystemUtility;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.member.login.model.LoginDTO;
import com.cysario.fly.oldprojectcode.AlertDialogHelper;
import com.cysario.fly.pay.model.CheckOutDTO;
import com.cysario.fly.pay.model.CheckoutPresenter;
import com.cysario.fly.pay.model.PayFreeDealReplyDTO;
import com.cysario.fly.pay.model.PaymentDTO;
import com.cysario.fly.pay.model.PaymentView;
import com.cysario.fly.session.MemberManager;
import com.cysario.fly.shinkong.model.ShinkongProduct;
import com.cysario.fly.widget.TouchyWebView;
import com.teldebex.e7plife.R;

import retrofit2.Response;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;

public class CouponIntroductionFragment extends BaseFragment implements PaymentView.Callback
{
	/**
	 * Host activity, cast once in onCreateView; it is used to set the title, build dialogs and
	 * switch to the Finish page.
	 */
	private ShinkongActivity activity;

	/**
	 * Page code passed unchanged into the Finish page bundle in submitPayment;
	 * QrCodeFinishFragment picks its button layout from it.
	 */
	private int fromPage = 0;
	private String bid;
	private ProgressDialog progressDialog;
	private TouchyWebView txtIntroWebView;
	private String productTitle;
	private String introUrl;
	/**
	 * Checkout data for bid. It is set only after a valid reply with a positive per-person limit,
	 * and buildPaymentDTO reads it when the button is tapped.
	 */
	private CheckOutDTO checkOutInfo;
	private PaymentView payPresenter = null;
	private Button btnCouponGet;
	/**
	 * Holds the checkout and order requests so that onDestroyView can drop their callbacks once
	 * the views are gone.
	 */
	private final CompositeDisposable disposables = new CompositeDisposable();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.shin_kong_activity_coupon_introduction, container, false);
		activity = (ShinkongActivity) getActivity();
		// Arguments are required. The page code has no default here, while the title, bid and
		// intro URL fall back to an empty string.
		Bundle argument = getArguments();
		fromPage = argument.getInt("key_data_from_page");
		productTitle=argument.getString("fly.shinkong.title","");
		bid=argument.getString("bid","");
		introUrl= argument.getString("fly.shinkong.intro","");
		setRootView(rootView);
		initPresenter();
		activity.setToolbarTitle(getResources().getString(R.string.shin_kong_coupon_introduction_title));
		// The dialog covers both the login check and the checkout request. The checkout reply is
		// delivered through the main thread scheduler, so its cancel runs after the show below.
		progressDialog = AlertDialogHelper.createProgressDialog(activity);
		checkLoginAndLoad();
		progressDialog.show();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Disposing pending requests stops their callbacks from touching the dialogs and buttons
		// of a destroyed view.
		disposables.clear();
		super.onDestroyView();
	}


	/**
	 * Runs only from a valid checkout reply, so checkOutInfo is always set before the button can
	 * be tapped. It loads the intro page and enables the get button.
	 */
	private void setupViews()
	{
		txtIntroWebView = (TouchyWebView) findCachedView(R.id.shin_kong_introduction);
		txtIntroWebView.loadUrl(introUrl);
		btnCouponGet = (Button) findCachedView(R.id.shin_kong_btn_coupon_get);
		btnCouponGet.setEnabled(true);
		btnCouponGet.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Without a member ticket the tap only opens login: nothing is submitted and the
				// button stays enabled.
				if(!MemberManager.getInstance().hasMemberTicket())
				{
					Intent goToLogin = new Intent(getActivity(), LoginActivity.class);
					startActivity(goToLogin);
					return;
				}

				progressDialog.show();
				// Both success callbacks below, onSuccess3 and onLoggedIn, do the same work: they
				// cancel the dialog, disable the button and submit one zero-amount order.
				MemberManager.getInstance().ensureLogin(new MemberManager.LoginCallback() {
					@Override
					public void onSuccess3(int i, LoginDTO loginDTO) {
						progressDialog.cancel();
						// Disabled so that further taps cannot send a second order while this one
						// runs; the error and rejected-reply paths in submitPayment enable it
						// again.
						btnCouponGet.setEnabled(false);
						submitPayment(buildPaymentDTO(checkOutInfo));
					}

					@Override
					public void onError2(int code, int msgStrId, String msg) {
						progressDialog.cancel();
						btnCouponGet.setEnabled(true);
						AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getActivity());
						alertDialogHelper.setMessage(
								FlyTextUtils.withNetworkCode("很抱歉，交易失敗，請重新購買。",code,msgStrId));
						alertDialogHelper.setTitle2(getString(R.string.freedeal_checkoutfailed));
						alertDialogHelper.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirming leaves the page through the activity's back handling.
								getActivity().onBackPressed();
							}
						});
						alertDialogHelper.setCancelable(false);
						alertDialogHelper.show();
					}

					@Override
					public void onLoggedIn() {
						progressDialog.cancel();
						btnCouponGet.setEnabled(false);
						submitPayment(buildPaymentDTO(checkOutInfo));
					}
				});
			}
		});
	}

	/**
	 * Fetches checkout data for the bid on an io thread and handles the reply on the main thread.
	 * A valid reply with a positive limit per person stores the data and sets up the views. A
	 * limit of zero or less shows the server's reason and finishes the activity. A network error
	 * or an invalid reply shows a fixed failure dialog whose confirm goes back.
	 */
	private void loadCheckOutInfo(String bid)
	{
		disposables.add(ServiceRegistry.getInstance().payService.getCheckoutByBid(bid)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<CheckOutDTO>>>()
				{
					@Override
					public void onError(Throwable e)
					{

						progressDialog.cancel();
						AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getActivity());
						alertDialogHelper.setTitle2(getString(R.string.freedeal_checkoutfailed));
						alertDialogHelper.setMessage(getString(R.string.api_return_error));
						alertDialogHelper.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										getActivity().onBackPressed();
									}
								});
						alertDialogHelper.setCancelable(false);
						alertDialogHelper.show();
					}

					@Override
					public void onSuccess(Response<WebServiceCmdResponse<CheckOutDTO>> response)
					{
						progressDialog.cancel();

						// All four checks must pass: HTTP success, a body, the server OK flag and
						// valid data. Otherwise the generic error dialog below is shown.
						if (response.isSuccessful() && response.body() != null && response.body().isResponseOK()
								&& response.body().isDataValid()) {
							// For example, a limit of 1 lets the user continue, while 0 means this
							// member cannot get the coupon.
							if(response.body().getData().getLimitPerPerson() > 0) {
								checkOutInfo = response.body().getData();
								setupViews();
							}
							else {
								AlertDialogHelper alertDialogHelper = new AlertDialogHelper(activity);
								alertDialogHelper
										.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// Here the whole activity is finished, not just this
												// page popped.
												getActivity().finish();
											}
										});
								alertDialogHelper.setCancelable(false);
								alertDialogHelper.setMessage(response.body().getData().getMsgOfUserCantBuy());
								alertDialogHelper.show();
							}
						}
						else
						{
							AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getActivity());
							alertDialogHelper.setTitle2(getString(R.string.freedeal_checkoutfailed));
							alertDialogHelper.setMessage(getString(R.string.api_return_error));
							alertDialogHelper.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											getActivity().onBackPressed();
										}
									});
							alertDialogHelper.setCancelable(false);
							alertDialogHelper.show();
						}
					}
				}));
	}
	/**
	 * Sends the order as JSON built by Gson. An exception that reaches onError shows a network
	 * error with fixed code values. A reply is checked the same way as the checkout reply, and on
	 * success the coupon data moves to the Finish page.
	 */
	private void submitPayment(PaymentDTO paymentDTO)
	{
		disposables.add(ServiceRegistry.getInstance().payService.makeZeroPayOrder(SystemUtility.getGson().toJson(paymentDTO))
				.observeOn(AndroidSchedulers.mainThread())
				.subscribeOn(Schedulers.io())
				.subscribeWith(new DisposableSingleObserver<Response<WebServiceCmdResponse<PayFreeDealReplyDTO>>>()
				{
					@Override
					public void onError(Throwable e)
					{
						progressDialog.cancel();
						btnCouponGet.setEnabled(true);
						AlertDialogHelper alertDialogHelper = new AlertDialogHelper(getActivity());
						alertDialogHelper.setMessage(
								FlyTextUtils.withNetworkCode(getString(R.string.error_network_connect),-1, -1000));
						alertDialogHelper.setTitle2(getString(R.string.freedeal_checkoutfailed));
						alertDialogHelper.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								getActivity().onBackPressed();
							}
						});
						alertDialogHelper.setCancelable(false);
						alertDialogHelper.show();
					}

					@Override
					public void onSuccess(Response<WebServiceCmdResponse<PayFreeDealReplyDTO>> response)
					{
						progressDialog.cancel();
						// Skips all dialogs and page changes once the host activity is finishing.
						if (getActivity().isFinishing())
						{
							return;
						}

						AlertDialogHelper alertDialogHelper;

						if (response.isSuccessful() && response.body() != null)
						{
							if (response.body().isResponseOK() && response.body().isDataValid())
							{
								try
								{
									// Copies the reply's coupon fields into a ShinkongProduct.
									// QrCodeFinishFragment reads it back under the same
									// shinkong_data key, together with the page code.
									Bundle mBundle = new Bundle();
									ShinkongProduct shinkongProduct = new ShinkongProduct();
									shinkongProduct.setProductName(productTitle);
									shinkongProduct.setSkmQrCode(response.body().getData().getSkmQrCode());
									shinkongProduct.setOrderGuid(response.body().getData().getOrderGuid());
									shinkongProduct.setSequenceNumber(response.body().getData().getSequenceNumber());
									shinkongProduct.setCouponId(response.body().getData().getCouponId());
									shinkongProduct.setProductCode(response.body().getData().getProductCode());
									shinkongProduct.setShinkongStore(response.body().getData().getShinkongStores());
									shinkongProduct.setSpecialItemNo(response.body().getData().getSpecialItemNo());
									mBundle.putSerializable("shinkong_data", shinkongProduct);
									mBundle.putInt("key_data_from_page", fromPage);

									activity.showPage(ShinkongActivity.ShinKongEnum.Finish, mBundle);
								}
								catch (Exception ex)
								{
									// Any exception while building the bundle or switching pages
									// is only logged; no dialog is shown.
									LogUtils.logException(ex);
								}
							}
							else {
								// Rejected by the server: the body's message is shown when it is
								// non-empty, otherwise the generic network text, along with the
								// HTTP code and the body's code.
								btnCouponGet.setEnabled(true);
								alertDialogHelper = new AlertDialogHelper(getActivity());
								alertDialogHelper.setMessage(FlyTextUtils.withNetworkCode(FlyTextUtils.isNullOrEmpty(response.body().getMessage()) ? getString(R.string.error_network_connect) : response.body().getMessage(),
										response.code(), response.body().getCode()));
								alertDialogHelper.setTitle2(getString(R.string.freedeal_checkoutfailed));
								alertDialogHelper.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
								{

											@Override
											public void onClick(DialogInterface dialog, int which)
											{
												getActivity().onBackPressed();
											}
										});
								alertDialogHelper.setCancelable(false);
								alertDialogHelper.show();
							}
						}
						else
						{
							btnCouponGet.setEnabled(true);
							alertDialogHelper = new AlertDialogHelper(getActivity());
							// the body is null here, so the HTTP message is shown
							alertDialogHelper
									.setMessage(FlyTextUtils.withNetworkCode(
											FlyTextUtils.isNullOrEmpty(response.message()) ? getString(R.string.error_network_connect) : response.message(),
											response.code(), response.body() != null ? response.body().getCode() : -1000));
							alertDialogHelper.setTitle2(getString(R.string.freedeal_checkoutfailed));
							alertDialogHelper.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
							{

										@Override
										public void onClick(DialogInterface dialog, int which)
										{
											getActivity().onBackPressed();
										}
									});
							alertDialogHelper.setCancelable(false);
							alertDialogHelper.show();
						}
					}
				}));
	}

	/**
	 * Builds a one-item order with amount and shipping fee both zero. The bid comes from the
	 * arguments, and the delivery and cart flags come from the checkout data. checkOutDTO must be
	 * non-null, which holds because only setupViews attaches the tap handler and it runs after
	 * checkOutInfo is set.
	 */
	private PaymentDTO buildPaymentDTO(CheckOutDTO checkOutDTO) {
		PaymentDTO instance = new PaymentDTO();
		// DeliveryInfo is an inner class, so it is created through the PaymentDTO instance it
		// belongs to.
		PaymentDTO.DeliveryInfo info = instance.new DeliveryInfo();
		instance.setPezId("");
		instance.setBid(bid);
		instance.setQuantity(1);
		instance.setAmount(0);
		instance.setIsShoppingCart(checkOutDTO.isShoppingCart());
		instance.setIsHomeDelivery(checkOutDTO.isHomeDelivery());
		instance.setShippingFee(0.0);
		instance.setOptions("|#|1");
		info.setSellerType(checkOutDTO.getChannel());
		info.setDeliveryType(checkOutDTO.getHowToDelivery());
		instance.setDeliveryInfo(info);
		return instance;
	}

	/**
	 * Cancels any checkout on a previous presenter before replacing it, so a recreated view does
	 * not leave an earlier one running. It then registers this fragment for the presenter's
	 * callbacks.
	 */
	private void initPresenter() {
		if(payPresenter != null)
			payPresenter.cancelCheckOut();
		payPresenter = new CheckoutPresenter();
		payPresenter.setCallback(this);
	}


	/**
	 * A stored member ticket is refreshed before checkout data is loaded. Without a ticket, or if
	 * the refresh fails, the login screen opens and this activity finishes, so checkout data is
	 * never requested.
	 */
	private void checkLoginAndLoad() {

		if(MemberManager.getInstance().hasMemberTicket()){
			MemberManager.getInstance().refreshLogin(new MemberManager.LoginResultListener() {
				@Override
				public void onSuccess3(int i, LoginDTO loginDTO) {
					loadCheckOutInfo(bid);
				}

				@Override
				public void onError2(int code, int msgStrId, String msg) {
					Intent goToLogin = new Intent(getActivity(),LoginActivity.class);
					startActivity(goToLogin);
					getActivity().finish();
				}
			});
		}
		else {
			Intent goToLogin = new Intent(getActivity(),LoginActivity.class);
			startActivity(goToLogin);
			getActivity().finish();
		}
	}

	/**
	 * Returns a new fragment carrying the given arguments, which must include the page code,
	 * title, bid and intro URL keys read in onCreateView.
	 */
	public CouponIntroductionFragment newInstance(Bundle arguments) {
		CouponIntroductionFragment couponFragment = new CouponIntroductionFragment();
		couponFragment.setArguments(arguments);
		return couponFragment;
	}
}
