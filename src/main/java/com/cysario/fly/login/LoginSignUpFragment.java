/*
 * Runs the sign-up page. Creating the view also creates a registration client, registers this
 * fragment for its area and registration callbacks, and starts fetching areas. When the areas
 * arrive, setupAreaList fills the picker and only then attaches the click handlers for the area
 * text and confirm button, so confirm cannot run before an adapter exists. Confirm gathers the
 * fields into a RegistrationForm and submits it only if the form reports itself valid; otherwise
 * it shows the form's error. A submitted registration moves the host to email confirmation, other
 * registration messages appear in a dialog, and the privacy and terms links ask the host for their
 * pages.
 */
package com.cysario.fly.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.login.LoginNewActivity.LoginPage;
import com.cysario.fly.location.CityDTO;
import com.cysario.fly.location.ui.CityAdapter;
import com.cysario.fly.member.registration.model.AreaListListener2;
import com.cysario.fly.member.registration.model.ExternalAccountRegistration;
import com.cysario.fly.member.registration.model.ExternalAccountRegistrationClient;
import com.cysario.fly.member.registration.model.RegionListListener;
import com.cysario.fly.member.registration.model.RegistrationForm;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class LoginSignUpFragment extends BaseFragment
										implements AreaListListener2,
										RegionListListener {
	// UI References
	private EditText accountField;
	private EditText passwordField;
	private EditText passwordCheckField;
	TextView areaText;
	private ImageView arrowIcon;
	private Button confirmButton;
	private TextView privacyPolicyText;
	private TextView termsText;
	
	ListView areaList;
	
	/**
	 * Tracks which of the area list and the form content toggleAreaList last made visible.
	 */
	private boolean areaListOpen = false;
	
	private Activity activity;
	
	private LinearLayout contentGroup;
	
	// RegistrationService;
	ExternalAccountRegistration registrationService;
	
	// Listener
	LoginCallback flowListener;
	
	public static LoginSignUpFragment newInstance() {
		return new LoginSignUpFragment();
	}
	
	public LoginSignUpFragment setFlowListener(LoginCallback listener) {
		flowListener = listener;
		return this;
	}

	@Override
	public void onAttach(Activity activity) {
		this.activity = activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		
		View rootView = inflater.inflate(
				R.layout.login_sign_up_fragment,
				container, false);
		setRootView(rootView);
		bindViews(rootView);
		
		// Fetch areas via service.
		// Setup service
		registrationService = new ExternalAccountRegistrationClient();
		
		// The casts pick the addListener overload for each interface this fragment implements;
		// onDestroy removes both the same way.
		registrationService.addListener((AreaListListener2) this);
		registrationService.addListener((RegionListListener) this);
		
		// Fetch areas
		registrationService.fetchAreas();
		
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		registrationService.removeListener((AreaListListener2) this);
		registrationService.removeListener((RegionListListener) this);
		super.onDestroy();
	}
	
	private void bindViews(View rootView) {
		// References
		areaText = (TextView) findCachedView(R.id.tv_area);
		privacyPolicyText = (TextView) findCachedView(R.id.tv_members_privacy_policy);
		termsText = (TextView) findCachedView(R.id.tv_member_terms_and_conditions);
		
		privacyPolicyText.setOnClickListener(clickListener);
		termsText.setOnClickListener(clickListener);
		
		// For sign up
		accountField = (EditText) findCachedView(R.id.et_account);
		passwordField = (EditText) findCachedView(R.id.et_password);
		passwordCheckField = (EditText) findCachedView(R.id.et_password_check);
		
		// 確認按鈕
		arrowIcon = (ImageView) findCachedView(R.id.iv_arrow);
		confirmButton = (Button) findCachedView(R.id.btn_confirm_to_send);
		
		// Area selection
		areaList = (ListView) findCachedView(R.id.lv_area_list);
		// Selecting an area stores its index in the adapter, copies the city name into the area
		// text and closes the list.
		areaList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				areaAdapter.setSelectedIndex(position);
				areaAdapter.notifyDataSetChanged();
				CityDTO region = areaAdapter.getSelectedCity();
				areaText.setText(region.getName());
				toggleAreaList();
			}
		});
		
		contentGroup = (LinearLayout) findCachedView(R.id.ll_content_group);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
			case R.id.btn_confirm_to_send:
				RegistrationForm form = collectForm();
				// Submit the form once it is valid
				if (form.isValid()) {
					registrationService.submit(form);
				} else {
					showResultDialog(form.getErrorMessage());
				}
				break;
			case R.id.tv_area:
				toggleAreaList();
				break;
			case R.id.tv_members_privacy_policy:
				// Back from these pages returns to SignUp unless the activity's returnPage was set
				// to ExternalSignUp.
				flowListener.onPageRequested(LoginPage.RegistPrivate);
				break;
			case R.id.tv_member_terms_and_conditions:
				flowListener.onPageRequested(LoginPage.RegistService);
				break;
			}
		}
	};
	
	/**
	 * Switches between showing the area list and the form content. INVISIBLE keeps each hidden
	 * view's space in the layout.
	 */
	final void toggleAreaList() {
		if (areaListOpen) {
			areaListOpen = false;
			arrowIcon.setImageResource(R.drawable.ic_arrow_down_gray);
			areaList.setVisibility(View.INVISIBLE);
			contentGroup.setVisibility(View.VISIBLE);
		} else {
			areaListOpen = true;
			arrowIcon.setImageResource(R.drawable.ic_arrow_up_gray);
			contentGroup.setVisibility(View.INVISIBLE);
			areaList.setVisibility(View.VISIBLE);
		}
	}
	
	final RegistrationForm collectForm() {
		// All three fields are trimmed, so surrounding spaces never count toward the password. The
		// region is whatever the adapter currently reports as selected.
		String account = accountField.getText().toString().trim();
        String password = passwordField.getText().toString().trim();
        String passwordCheck = passwordCheckField.getText().toString().trim();
        CityDTO region = areaAdapter.getSelectedCity();
		return new RegistrationForm(account, password, passwordCheck, region);
	}
	
	final void showResultDialog(final String message) {  
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setCancelable(false); 
		alertDialogBuilder.setTitle("註冊結果");
		alertDialogBuilder.setMessage(message);  
		alertDialogBuilder.setPositiveButton("確定", null);
		alertDialogBuilder.show();
	}
	
	// Setup area list for user selection.
	CityAdapter areaAdapter;
	
	/**
	 * Copies the loaded areas into a new list for the adapter. Any exception is logged and
	 * swallowed, and if it happens before the click handlers are set, the area text and confirm
	 * button are left without them.
	 */
	private void setupAreaList(List<CityDTO> areas) {
		try {
			ArrayList<CityDTO> areaOptions = new  ArrayList<CityDTO>();
			areaOptions.addAll(areas);
			
			areaAdapter = new CityAdapter(activity);
			areaAdapter.setCities(areaOptions);
			
			areaList = (ListView) findCachedView(R.id.lv_area_list);		
			areaList.setAdapter(areaAdapter);
			
			areaAdapter.getSelectedCity();
				
			// Wired only after the adapter exists, since the area picker and collectForm both read
			// areaAdapter.
			areaText.setOnClickListener(clickListener);
			
			// 確認按鈕
			confirmButton.setOnClickListener(clickListener);
		} catch (Exception e) {
			AppLog.logException(e);
		}
		
	}
	
	@Override
	public void onAreasLoaded(List<CityDTO> areas) {
		setupAreaList(areas);
	}

	@Override
	public void onRegistrationSubmitted(String pendingEmail) {
		// Moves the host to the email confirmation page for the pending address.
		flowListener.onConfirmEmailRequested(pendingEmail);		
	}

	@Override
	public void onRegistrationResult(String message) {
		// Messages from the service reuse the same result dialog as validation errors.
		showResultDialog(message);	
	}

}
