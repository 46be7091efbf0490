/*
 * Hosts ProductFragment for the product id passed in the "bid" extra and handles the actions that
 * fragment reports. A purchase stores the deal detail and opens one of three flows under request
 * codes 112, 111 and 110. onActivityResult turns each flow's result code into navigation. Favorite
 * add and remove go through FavoriteUpdater, whose three listener objects update the fragment
 * found in R.id.container once they confirm the activity is still alive. A successful add may show
 * a popup that lets the user set product notifications.
 */
package com.cysario.fly.deal.product.productcontent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.core.app.NavUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.ActionBar;
import android.view.MenuItem;
import com.cysario.fly.BaseActivity;
import com.cysario.fly.FailureEnum;
import com.cysario.fly.ProductStateListener;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.favorite.FavoriteChecker;
import com.cysario.fly.favorite.FavoriteCheckerImpl;
import com.cysario.fly.favorite.FavoriteStatusLoader;
import com.cysario.fly.favorite.FavoriteUpdater;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.member.login.LoginActivity;
import com.cysario.fly.order.OrderGatewayActivity;
import com.cysario.fly.pay.PayActivity;
import com.cysario.fly.pay.PayFreeActivity;
import com.cysario.fly.pay.SubProductsActivity;
import com.teldebex.e7plife.R;
import com.cysario.fly.deal.AnywhereDoorEnum;
import com.cysario.fly.order.model.OrderEnums.OrderFilterType;

import java.util.UUID;

public class ProductActivity extends BaseActivity implements ProductActionListener {

	/**
	 * Id and name of the last product added to favorites; the notification popup shows the name
	 * and sends the id.
	 */
	UUID productId;
	String productName;
	FavoriteChecker favoriteChecker;
	FavoriteUpdater favoriteUpdater;
	/**
	 * The notification popup; each of its two button handlers dismisses it.
	 */
	PopupWindow favoritePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_activity);
		// The layout's picture header and toolbar are ProductContentActivity's: here the theme's action bar
		// heads the page and the deal's picture draws in R.id.container.
		findViewById(R.id.product_app_bar).setVisibility(View.GONE);
		addContentFragment();
		setupActionBar();
		initFavoriteHelpers();
	}

	private void addContentFragment() {
		Intent intent = getIntent();
		FragmentManager fragmentManager = getSupportFragmentManager();
		// The fragment is added only on first creation, because after a restore the fragment
		// manager already holds it. Without a "bid" extra the activity closes.
		if (fragmentManager.findFragmentById(R.id.container) == null) {
			if (intent.hasExtra("bid")) {
				fragmentManager.beginTransaction().add(R.id.container, ProductFragment.newInstance(
						intent.getStringExtra("bid"))).commit();
			} else {
				finish();
			}
		}
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setTitle("好康內容");
		actionBar.setDisplayHomeAsUpEnabled(true);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passing 0, 0 turns off the enter and exit animations.
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		overridePendingTransition(0, 0);
	}

	//添加事件处理
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isHandled = true;
		switch (item.getItemId()) {
			case android.R.id.home:
				// Up returns to the declared parent activity and reuses an existing instance
				// through CLEAR_TOP and SINGLE_TOP; with no parent declared, the click is still
				// reported as handled.
				if (NavUtils.getParentActivityName(this) != null) {
					Intent mainTabIntent = NavUtils.getParentActivityIntent(this);
					mainTabIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					NavUtils.navigateUpTo(this, mainTabIntent);
				}
				break;
			default:
				isHandled = super.onOptionsItemSelected(item);
		}
		return isHandled;
	}

	@Override
	public void onBackPressed() {
		// Only the presence of the is_external extra matters: HomeActivity is started before this
		// screen closes, so Back lands on home.
		if ((getIntent() != null) && (getIntent().hasExtra("is_external"))) {
			Intent backIntent = new Intent(this, HomeActivity.class);
			startActivity(backIntent);
		}
		super.onBackPressed();
	}

	//购买流程
	@Override
	public void onBuyProduct(ProductDetailDTO detail) {

		((DealDetailStore.Holder) getApplication()).setDealDetail(detail.transformToDealDetail());
		// The application must implement DealDetailStore.Holder. A multi-deal goes to sub-products
		// even when its price is 0, and request codes 112, 111 and 110 are read back in
		// onActivityResult.
		if (detail.isMultiDeal()) {
			Intent intent = new Intent(ProductActivity.this, SubProductsActivity.class);
			intent.putExtra("product", detail);
			startActivityForResult(intent, 112);
		} else if (detail.getPrice() == 0) {
			//0元
			Intent intent = new Intent(this, PayFreeActivity.class);
			intent.putExtra("payfree.product_simple_detail", detail.transformToSimpleDetail());
			intent.putExtra("fly.pay.free.share", detail.transformToDealDetail());
			intent.putExtra("fly.pay.free.endtimemill", detail.getEndTime().getTime());
			intent.putExtra("fly.pay.free.title", detail.getName());
			intent.putExtra("fly.pay.free.intro", detail.getIntroduction());
			startActivityForResult(intent, 111);
		} else {
			//付款
			Intent intent = new Intent(ProductActivity.this, PayActivity.class);
			intent.putExtra("pay.product_simple_detail", detail.transformToSimpleDetail());
			startActivityForResult(intent, 110);
		}
		// The analytics event is sent after each of the three branches.
		ga_ec_productDetail();
	}

	private void ga_ec_productDetail() {
		AnalyticsTracker.sendEventNoParams("好康檔次內容", "購買");
	}

	/** Callbacks that arrive after the activity is finishing or gone are dropped. */
	private boolean isAlive() {
		return !isFinishing() && !isDestroyed();
	}

	private void initFavoriteHelpers() {
		favoriteChecker = new FavoriteCheckerImpl();
		favoriteUpdater = new FavoriteStatusLoader();
	}

	@Override
	public void onAddFavorite(UUID productId, String productName) {
		this.productId = productId;
		this.productName = productName;
		// The stored notification preference is sent with the add, and favoriteCheckListener
		// handles the result.
		boolean status = favoriteChecker.isNotificationEnabled();
		favoriteUpdater.addFavorite(productId, status, favoriteCheckListener);
	}

	@Override
	public void onRemoveFavorite(UUID id) {
		// Removal results go to favoriteToggleListener, which passes true to updateFavoriteState
		// on success and false on failure.
		favoriteUpdater.removeFavorite(id, favoriteToggleListener);
	}


	ProductStateListener favoriteToggleListener = new ProductStateListener() {
		@Override
		public void onSuccess() {
			if (!isAlive()) return;
			ProductFragment fragment = (ProductFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			fragment.updateFavoriteState(true);
		}

		@Override
		public void onFailure(FailureEnum failure) {
			if (!isAlive()) return;
			// An Unauthorized failure opens LoginActivity, and the fragment's state is still
			// updated with false.
			if (FailureEnum.Unauthorized.equals(failure)) {
				Intent intent = new Intent(ProductActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			ProductFragment fragment = (ProductFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			fragment.updateFavoriteState(false);
		}
	};

	/**
	 * Receives the results of notification updates sent from the popup buttons.
	 */
	ProductStateListener loadListener = new ProductStateListener() {
		@Override
		public void onSuccess() {
			if (!isAlive()) return;
			ProductFragment fragment = (ProductFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			fragment.setFavoriteState(true);
		}

		@Override
		public void onFailure(FailureEnum failure) {
			if (!isAlive()) return;
			ProductFragment fragment = (ProductFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			fragment.setFavoriteState(false);
		}
	};

	ProductStateListener favoriteCheckListener = new ProductStateListener() {

		@Override
		public void onSuccess() {
			if (!isAlive()) return;
			ProductFragment fragment = (ProductFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			fragment.setFavoriteState(true);
			// The popup appears only while asking is enabled, and its toggle starts at the stored
			// notification preference.
			if (favoriteChecker.isAskEnabled()) {
				RelativeLayout view = (RelativeLayout) getLayoutInflater().inflate(R.layout.product_favorite_popup_window, null);
				TextView productNameText = (TextView) view.findViewById(R.id.txt_product_name);
				productNameText.setText(productName);
				final ToggleButton button = (ToggleButton) view.findViewById(R.id.btn_toggle_notification);
				button.setChecked(favoriteChecker.isNotificationEnabled());

				LinearLayout doNotAskAnymoreLabel = (LinearLayout) view.findViewById(R.id.llv_do_not_ask_anymore);
				doNotAskAnymoreLabel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This choice turns asking off for later adds and always saves the toggle
						// as the preference, but sends an update only when the toggle differs from
						// the old value. For example, a stored value of off with the toggle on
						// sends an update with true.
						favoriteUpdater.setAskEnabled(false);
						boolean status = button.isChecked();
						if (status != favoriteChecker.isNotificationEnabled()) {
							favoriteUpdater.updateNotification(productId, status, loadListener);
						}
						favoriteUpdater.setNotificationEnabled(button.isChecked());
						favoritePopup.dismiss();
					}
				});

				LinearLayout confirmButton = (LinearLayout) view.findViewById(R.id.llv_confirm);
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirm leaves asking on; the preference is saved and sent only when the
						// toggle differs from the stored value.
						boolean status = button.isChecked();
						if (status != favoriteChecker.isNotificationEnabled()) {
							favoriteUpdater.setNotificationEnabled(status);
							favoriteUpdater.updateNotification(productId, status, loadListener);
						}
						favoritePopup.dismiss();
					}
				});

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				favoritePopup = new PopupWindow(view, params.width, params.height);
				// A background drawable is set so that outside touches and the back key can
				// dismiss the popup.
				favoritePopup.setBackgroundDrawable(new BitmapDrawable());
				favoritePopup.setOutsideTouchable(true);
				favoritePopup.setFocusable(true);
				favoritePopup.setContentView(view);
				//show the popup centered over the window
				favoritePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
			}
		}

		@Override
		public void onFailure(FailureEnum failure) {
			if (!isAlive()) return;
			if (FailureEnum.Unauthorized.equals(failure)) {
				Intent intent = new Intent(ProductActivity.this, LoginActivity.class);
				startActivity(intent);
			}
			ProductFragment fragment = (ProductFragment) getSupportFragmentManager().findFragmentById(R.id.container);
			fragment.setFavoriteState(false);
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			boolean isSubProductFromZeroPriceProduct = false;
			// A sub-product picked from a zero-price deal reports isfromzero, and its result is
			// then handled under the free-flow code 111. For example, request 112 with isfromzero
			// true and result 12 opens the order list and closes this screen.
			if (requestCode == 112) {
				if (data != null) {
					isSubProductFromZeroPriceProduct = data.getBooleanExtra("subproductactivity.isfromzero", false);
					if (isSubProductFromZeroPriceProduct) {
						requestCode = 111;
					}
				}
			}

			if (requestCode == 111) {
				Intent intent;
				// Codes 12 and 16 act the same, as do 13 and 15, and 0 is a cancel that does
				// nothing. Any other code leaves this switch, and because requestCode is 111 the
				// next block is skipped.
				switch (resultCode) {
					case 11:
						//转到首页
						intent = new Intent(this, HomeActivity.class);
						startActivity(intent);
						onBackPressed();
						return;
					case 12:
						//转到订单列表
						intent = new Intent(this, OrderGatewayActivity.class);
						intent.putExtra("orders_count_type", OrderFilterType.Event.getValue());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						onBackPressed();
						return;
					case 13:
						onBackPressed();
						return;
					case 16:
						intent = new Intent(this, OrderGatewayActivity.class);
						intent.putExtra("orders_count_type", OrderFilterType.Event.getValue());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						onBackPressed();
						return;
					case 15:
						onBackPressed();
						return;
					case 0:
						//等于0的得到取消的时候什么都不做
						return;
					default:
						break;
				}
			}

			// Results of the paid and sub-product flows always return here, whether or not their
			// code matched.
			if ((requestCode == 110) || (requestCode == 112)) {
				Intent intent;
				switch (resultCode) {
					case 21:
						//转到首页
						intent = new Intent(this, HomeActivity.class);
						startActivity(intent);
						onBackPressed();
						break;
					case 22:
						//转到订单列表
						intent = new Intent(this, OrderGatewayActivity.class);
						intent.putExtra("orders_count_type", OrderFilterType.Event.getValue());
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						onBackPressed();
						break;
					case 23:
						onBackPressed();
						break;
					default:
						break;
				}
				return;
			}

			// Other request codes are mapped through AnywhereDoorEnum. A LoginFacebookActivity
			// result that was not cancelled is passed to the fragment with R.id.share_fb as its
			// first argument.
			switch (AnywhereDoorEnum.getKey(requestCode)) {
				case LoginFacebookActivity:
					if (resultCode != Activity.RESULT_CANCELED) {
						ProductFragment productFragment = (ProductFragment) getSupportFragmentManager().findFragmentById(R.id.container);
						if (productFragment != null) {
							productFragment.onActivityResult(R.id.share_fb, requestCode, resultCode, data);
						}
					}//resultCode 为 RESULT_CANCELED 时不处理
					break;
				default:
					break;
			}

		} catch (Exception e) {
			// Any exception thrown while routing a result is logged and not rethrown.
			AppLog.logException(e);
		}
	}

}
