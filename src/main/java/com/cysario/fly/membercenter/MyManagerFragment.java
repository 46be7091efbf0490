/*
 * Shows the personal management page. It displays the signed-in member's avatar, name and account,
 * offers logout and mobile authentication, and opens the settings screens. onAttach stores the
 * host activity, and the menu items later use it to build their Intents. onCreateView inflates the
 * layout, then binds views, attaches listeners and fills in user info, in that order, because each
 * step uses the fields set by the step before it. onResume rechecks the mobile-auth state each
 * time the page returns to the foreground.
 */
package com.cysario.fly.membercenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.res.ResourcesCompat;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.image.BitmapCallback;
import com.cysario.fly.app.image.CircleDrawable;
import com.cysario.fly.app.image.ImageLoader;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.BitmapUtils;
import com.cysario.fly.app.utility.FlyTextUtils;
import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.masterpass.MasterPassManagerActivity;
import com.cysario.fly.membercenter.setting.MemberCenterSettingActivity;
import com.cysario.fly.membercenter.setting.MyManagerItem;
import com.cysario.fly.membercenter.setting.SettingFragmentEnum;
import com.cysario.fly.membercenter.setting.cellphoneauth.CellphoneAuthActivity;
import com.cysario.fly.membercenter.setting.invoicemanagement.InvoiceInfoManagermentActivity;
import com.cysario.fly.mobileauth.MobileAuthActivity;
import com.cysario.fly.mobileauth.model.MobileAuthStatus;
import com.cysario.fly.session.AccountInfo;
import com.cysario.fly.session.MemberManager;
import com.teldebex.e7plife.R;

public class MyManagerFragment extends BaseFragment {

	/**
	 * Set in onAttach and used as the Context for every Intent and Toast here.
	 */
	private Activity hostActivity;
	private ImageView avatarView;
	private TextView nameText;
	private TextView accountText;
	private TextView logoutText;
	private MyManagerItem selfItem;
	private MyManagerItem addressItem;
	private MyManagerItem creditCardItem;
	private MyManagerItem invoiceItem;
    private MyManagerItem cellphoneAccountItem;
    private MyManagerItem masterPassItem;
	/**
	 * The two circular placeholders are built lazily by placeholderDrawable and then reused.
	 */
	private Drawable memberPlaceholder = null;
	private Drawable guestPlaceholder = null;
	private Button cellphoneAuthButton;

	public static MyManagerFragment newInstance(int pageTheme) {
		MyManagerFragment myManagerFragment = new MyManagerFragment();
		myManagerFragment.setPageTheme(pageTheme);
		return myManagerFragment;
	}

	/** Returns an appropriate placeholder drawable based on member state. */
	private Drawable placeholderDrawable() {
		// Both variants are created on the first call, whatever the member state. Later calls only
		// choose between them, so a login or logout switches the placeholder without building a
		// new drawable.
		if (memberPlaceholder == null) {
			Drawable memberDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_default_profile_user, null);
			memberPlaceholder = CircleDrawable.wrap(memberDrawable);
		}
		if (guestPlaceholder == null) {
			Drawable guestDrawable = ResourcesCompat.getDrawable(getResources(), R.drawable.img_default_profile, null);
			guestPlaceholder = CircleDrawable.wrap(guestDrawable);
		}
		return (MemberManager.getInstance() != null && MemberManager.getInstance().hasMemberTicket())
				? memberPlaceholder : guestPlaceholder;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		setupActionBar();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Any exception or OutOfMemoryError during inflation or binding is logged, and the method
		// returns null instead of a view.
		try {
			View rootView = inflater.inflate(R.layout.mymanager_fragment, container,
					false);
			setRootView(rootView);
			bindViews();
			bindListeners();
			refreshUserInfo();
            AnalyticsTracker.sendAppView("個人管理");
			return rootView;
		} catch (Exception ex) {
			LogUtils.logException(ex);
			return null;
		} catch (OutOfMemoryError ex) {
			LogUtils.logException(ex);
			return null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The button shows only while authentication is AuthNotFinish. Because this runs on every
		// resume, the button hides once the user completes MobileAuthActivity and comes back.
		if (MobileAuthStatus.getMobileAuthStatus(MemberManager.getInstance()) == MobileAuthStatus.AuthNotFinish) {
			cellphoneAuthButton.setVisibility(View.VISIBLE);
		} else {
			cellphoneAuthButton.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {
		logoutText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After logout, a toast is shown and the analytics user id is reset, then the back
				// press closes this page.
				MemberManager.getInstance().logout();

				Toast.makeText(hostActivity, "Logout", Toast.LENGTH_SHORT).show();
                AnalyticsTracker.sendEventNoParams("登出", "登出");
                AnalyticsTracker.setUserId("");

				getActivity().onBackPressed();
			}
		});

        cellphoneAuthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(hostActivity, MobileAuthActivity.class);

                startActivity(intent);
            }
        });

		selfItem.setOnClickListener(menuClickListener);
		addressItem.setOnClickListener(menuClickListener);
		creditCardItem.setOnClickListener(menuClickListener);
		invoiceItem.setOnClickListener(menuClickListener);
        cellphoneAccountItem.setOnClickListener(menuClickListener);
        masterPassItem.setOnClickListener(menuClickListener);
	}

	/**
	 * Shared by all six menu items; it picks the target screen from the clicked view's id.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
                case R.id.self_item:
                    AnalyticsTracker.sendEventWithParam("個人-管理項目", "查看資料", "label", "個人資料管理");

                    Intent personalSettingIntent = new Intent(hostActivity,
                            MemberCenterSettingActivity.class);
                    personalSettingIntent.putExtra("setting_page_enum",
                            SettingFragmentEnum.SelfManagement);
                    // The request is started on the host activity, not on the fragment, so the
                    // result goes to the activity's onActivityResult. The enum ordinal is the
                    // request code that tells the activity which settings page returned.
                    getActivity().startActivityForResult(personalSettingIntent,
                            SettingFragmentEnum.SelfManagement.ordinal());
                    break;
                case R.id.address_item:
                    AnalyticsTracker.sendEventWithParam("個人-管理項目", "查看資料", "label", "收件人管理");

                    Intent addressSettingIntent = new Intent(hostActivity, MemberCenterSettingActivity.class);
                    addressSettingIntent.putExtra("setting_page_enum",
                            SettingFragmentEnum.AddressManagement);
                    getActivity().startActivityForResult(addressSettingIntent,
                            SettingFragmentEnum.AddressManagement.ordinal());
                    break;
                case R.id.creditcard_item:
                    AnalyticsTracker.sendEventWithParam("個人-管理項目", "查看資料", "label", "信用卡管理");

                    Intent creditcardSettingIntent = new Intent(hostActivity,
                            MemberCenterSettingActivity.class);
                    creditcardSettingIntent.putExtra("setting_page_enum",
                            SettingFragmentEnum.CreditCardManagement);
                    getActivity().startActivityForResult(creditcardSettingIntent,
                            SettingFragmentEnum.CreditCardManagement.ordinal());
                    break;
                case R.id.invoice_item:
                    Intent invoiceSettingIntent = new Intent(hostActivity, InvoiceInfoManagermentActivity.class);
                    // The invoice and cellphone-account screens use startActivity, so no result
                    // comes back from them.
                    getActivity().startActivity(invoiceSettingIntent);
                    break;
                case R.id.cellphone_account_item:
                    Intent cellphoneCardSettingIntent = new Intent(hostActivity, CellphoneAuthActivity.class);
                    getActivity().startActivity(cellphoneCardSettingIntent);
                    break;
                case R.id.masterpass_item:
                    Intent masterPassManageIntent = new Intent(hostActivity, MasterPassManagerActivity.class);
                    // Unlike the settings pages, the request code here is a fixed literal rather
                    // than an enum ordinal.
                    getActivity().startActivityForResult(masterPassManageIntent, 555);
                    break;
            }
		}
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		LogUtils.logObject("onSelect");

		// android.R.id.home is the action-bar up arrow, enabled in setupActionBar, and it acts
		// like the back key. setHasOptionsMenu(true) in onActivityCreated lets this method receive
		// that item.
		switch (item.getItemId()) {
		case android.R.id.home:
			getActivity().onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		hostActivity = activity;

	}

	public void setupActionBar() {
		try {
			ActionBar actionBar = getActionBarCompat();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setTitle("個人");
			}
		} catch (Exception e) {
			LogUtils.logException(e);
		}
	}

	/**
	 * Updates user information.
	 */
	public void refreshUserInfo() {
		MemberManager memberManager = MemberManager.getInstance();

		// With no member manager, the avatar gets the guest placeholder and both text fields are
		// cleared.
		if (memberManager == null) {
			avatarView.setImageDrawable(placeholderDrawable());
			nameText.setText("");
			accountText.setText("");
		} else {
			// The avatar is sized to a quarter of the screen width, adjusted by
			// getSizeWithPadding. For example, a 1080-pixel-wide screen passes 270 to that helper.
			int imgSize = BitmapUtils.getSizeWithPadding(
                    getResources().getDisplayMetrics().widthPixels / 4
            );

			// This cast requires the avatar's parent in the layout to be a LinearLayout.
			LinearLayout.LayoutParams layoutParams =
					(LinearLayout.LayoutParams) avatarView.getLayoutParams();
			layoutParams.height = imgSize;
			layoutParams.width = imgSize;

			avatarView.setLayoutParams(layoutParams);

			AccountInfo memberInfo = MemberManager.getInstance();

			// joinName gets the first and last name plus a fallback greeting string resource for
			// when the name is empty.
			nameText.setText(FlyTextUtils.joinName(
                    memberInfo.getFirstName(), memberInfo.getLastName(),
                    getString(R.string.member_center_hello_customer))
            );
			accountText.setText(memberInfo.getAccount() != null
                    ? memberInfo.getAccount()
                    : ""
            );

			ImageLoader imageLoader = new ImageLoader();

			// The placeholder stays in place until the profile image loads. The callback then
			// replaces it with a circular crop whose diameter is the bitmap's width.
			imageLoader.loadUrlIntoView(getActivity(),
					memberInfo.getProfileImagePath(), null, avatarView,
					placeholderDrawable(), new BitmapCallback<String>() {
						@Override
						public void onBitmapLoaded(String key, Object view,
                                                   Bitmap bitmap) {
							avatarView.setImageBitmap(BitmapUtils
									.createCircleBitmap(bitmap,
											bitmap.getWidth(), 0));
						}
					}, false);
		}
	}

	private void bindViews() {
		avatarView = (ImageView) findCachedView(R.id.iv_myhead);
		ImageView backgroundView = (ImageView) findCachedView(R.id.iv_background);
		nameText = (TextView) findCachedView(R.id.tv_username);
		accountText = (TextView) findCachedView(R.id.tv_account);
		logoutText = (TextView) findCachedView(R.id.tv_logout);
		cellphoneAuthButton = (Button) findCachedView(R.id.btn_cellphone_authentication);

		selfItem = (MyManagerItem) findCachedView(R.id.self_item);
		addressItem = (MyManagerItem) findCachedView(R.id.address_item);
		creditCardItem = (MyManagerItem) findCachedView(R.id.creditcard_item);
		invoiceItem = (MyManagerItem) findCachedView(R.id.invoice_item);
        cellphoneAccountItem = (MyManagerItem) findCachedView(R.id.cellphone_account_item);
        masterPassItem = (MyManagerItem) findCachedView(R.id.masterpass_item);

        // The MasterPass entry is made visible only when the app config switch is on; otherwise it
        // keeps the visibility set in the layout.
        if (FlyApp.getInstance().getAppConfig().isMasterPassSwitchOn()) {
            masterPassItem.setVisibility(View.VISIBLE);
        }
	}
}
