/*
 * Lets a user finish registering a Facebook or Payeasy account by entering an account text and
 * choosing an area from a drop-down list. The view is built in onCreateView, which also creates
 * the registration client, subscribes this fragment to both of its listener interfaces and starts
 * the area fetch. Once onAreasLoaded arrives, the list adapter, the area toggle and the send
 * button are wired up. The send button builds a request and validates it, and the client's
 * callbacks then either notify the host activity or show a dialog.
 */
package com.cysario.fly.member.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.FlyApp;
import com.cysario.fly.app.utility.AppLog;
import com.cysario.fly.facebook.FacebookLoginManager;
import com.cysario.fly.facebook.FacebookLogin;
import com.cysario.fly.location.CityDTO;
import com.cysario.fly.location.ui.CityAdapter;
import com.cysario.fly.member.authentication.LoginResponse;
import com.cysario.fly.member.authentication.LoginResult;
import com.cysario.fly.member.registration.model.AreaListListener;
import com.cysario.fly.member.registration.model.AreaListListener2;
import com.cysario.fly.member.registration.model.ExternalAccountRegistration;
import com.cysario.fly.member.registration.model.ExternalAccountRegistrationClient;
import com.cysario.fly.member.registration.model.ExternalAccountRequest;
import com.cysario.fly.member.registration.model.ExternalAccountType;
import com.teldebex.e7plife.R;

import java.util.ArrayList;
import java.util.List;

public class RegisterExternalAccountFragmant extends BaseFragment implements
		AreaListListener, AreaListListener2 {

	/**
	 * Bundle keys read back by isFacebookAccount and buildRequest, so the fragment must be created
	 * through newInstance.
	 */
	private static String ARG_IS_FACEBOOK_ACCOUNT = "com.cysario.fly.member.registration.ARGS_REGISTER_EXTERNAL_IS_FACEBOOK_ACCOUNT";
	private static String ARG_EXTERNAL_ID = "com.cysario.fly.member.registration.ARGS_REGISTER_EXTERNAL_ID";
	/**
	 * Host activity, held only between onAttach and onDetach. A result arriving after detach would
	 * find it null.
	 */
	RegisterResultHost listener;
	ListView areaListView;
	private LinearLayout contentGroup;
	TextView areaTextView;
	private ImageView arrowImageView;
	CityAdapter areaAdapter;
	ExternalAccountRegistration registration;

	 private View.OnClickListener areaClickListener = new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	            switch (view.getId()) {
	                case R.id.tv_area:
	                    toggleAreaList();
	                    break;
	            }
	        }
	    };

	    /**
	     * Starts false to match the collapsed list. toggleAreaList flips it on every call.
	     */
	    private boolean areaExpanded = false;
	    
	public static RegisterExternalAccountFragmant newInstance(boolean isFacebookAccount,  String externalId) {
		RegisterExternalAccountFragmant fragment = new RegisterExternalAccountFragmant();
		
		// An empty or null id is only logged; the fragment is still created and the id is passed
		// unchanged into the request.
		if (externalId == null || externalId.isEmpty()) {
			AppLog.log("trying to register external account with no externalId!!");
		}
		
		Bundle arg = new Bundle();
		arg.putBoolean(ARG_IS_FACEBOOK_ACCOUNT, isFacebookAccount);
		arg.putString(ARG_EXTERNAL_ID, externalId);
		fragment.setArguments(arg);
		
		return fragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement RegisterResultHost; any other activity makes this cast
		// throw ClassCastException.
		listener = (RegisterResultHost)activity;
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.register_external_account_fragment, container,
				false);

		setRootView(v);
		initViews();
		
		if (isFacebookAccount()) {
			FacebookLoginManager.getInstance().requestEmail(new FacebookLogin.ProfileCallback() {

				@Override
				public void onFailure() {
				}

				@Override
				public void onEmailReceived(String token) {
					if (token != null && !token.isEmpty()) {
						EditText edt = (EditText) findCachedView(R.id.edt_regist_external_account);
						String txt = edt.getText().toString();
						
						int txtLen = txt == null ? 0 : txt.length();
						if (txtLen == 0) {
							edt.setText(token);
						} else if (token.startsWith(txt)) {
							edt.setText(token);
						}
					}
				}
				
			});
		} 
		
		// The listeners are added before fetchAreas, so the area callback cannot be missed.
		registration = new ExternalAccountRegistrationClient();
		registration.addListener((AreaListListener)this);
		registration.addListener((AreaListListener2)this);
		
		registration.fetchAreas();

		return v;
	}	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Both interfaces registered in onCreateView are removed here, so a recreated view does
		// not leave a stale subscriber.
		registration.removeListener((AreaListListener2)this);
		registration.removeListener((AreaListListener)this);
	}
	
	private void initViews() {
		this.areaTextView = (TextView) findCachedView(R.id.tv_area);
        this.arrowImageView = (ImageView) findCachedView(R.id.iv_arrow);
        this.areaListView = (ListView) findCachedView(R.id.lv_area_list);
        this.areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View convertView, int index, long id) {
            	// The index is stored in the adapter so that buildRequest later reads the same
            	// city through getSelectedCity.
            	areaAdapter.setSelectedIndex(index);
            	areaAdapter.notifyDataSetChanged();
                CityDTO selectedData = areaAdapter.getSelectedCity();
                areaTextView.setText(selectedData.getName());
                toggleAreaList();
            }
        });
        contentGroup = (LinearLayout) findCachedView(R.id.ll_content_group);
	}
	
	/**
	 * Shows either the area list or the content group, never both, and flips the arrow to match.
	 */
	final void toggleAreaList() {
        if (areaExpanded) {
            areaExpanded = false;
            arrowImageView.setImageResource(R.drawable.ic_arrow_down_gray);
            areaListView.setVisibility(View.INVISIBLE);
            contentGroup.setVisibility(View.VISIBLE);
        } else {
            areaExpanded = true;
            arrowImageView.setImageResource(R.drawable.ic_arrow_up_gray);
            contentGroup.setVisibility(View.INVISIBLE);
            areaListView.setVisibility(View.VISIBLE);
        }
    }

	private void setupSendButton() {
		Button sendBtn = (Button) findCachedView(R.id.btn_register_send);
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				hideKeyboard(view);
				
				ExternalAccountRequest req = buildRequest();
				
				if (req.isValid()) {
					registration.register(req);
					// The button stays disabled while the request is outstanding; onRegisterResult
					// re-enables it.
					view.setEnabled(false);
				} else {
					showResultDialog(req.getValidationMessage());
				}
			}
		});
	}

	/**
	 * Trims the typed account, picks Facebook or Payeasy from the argument, and bundles both with
	 * the selected area and the stored external id. Validation is left to ExternalAccountRequest.
	 */
	final ExternalAccountRequest buildRequest() {
		ExternalAccountRequest ret = null;
		CityDTO area = areaAdapter.getSelectedCity();
		EditText accountText = (EditText) findCachedView(R.id.edt_regist_external_account);
		
		String external = accountText.getText().toString().trim();
		ExternalAccountType type = null;
		
		if (isFacebookAccount()) {
			type = ExternalAccountType.Facebook;
		} else {
			type = ExternalAccountType.Payeasy;
		}
		
		String externalId = getArguments().getString(ARG_EXTERNAL_ID);
		
		ret = new ExternalAccountRequest(external, area, type, externalId);
		
		return ret;
	}
	
	private void hideKeyboard(View v) {
		if (v != null) {
			// The keyboard is hidden for the window of the tapped view, using the application's
			// input service.
			InputMethodManager imm = (InputMethodManager)FlyApp.getInstance().getSystemService(
					Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	
	@Override
	public void onAreasLoaded(List<CityDTO> areaList) {
		setupAreaAdapter(areaList);
	}
	
	/**
	 * Runs only after areas load, so the area toggle and the send button do nothing before then.
	 */
	private void setupAreaAdapter(List<CityDTO> areadata) {
        try {
            ArrayList<CityDTO> areaArrayList = new ArrayList<CityDTO>();
            // The incoming list is copied into a new ArrayList. A null list throws here, and the
            // catch below logs it, leaving the toggle and the send button unwired.
            areaArrayList.addAll(areadata);
            areaAdapter = new CityAdapter(getActivity());
            areaAdapter.setCities(areaArrayList);
            areaListView = (ListView) findCachedView(R.id.lv_area_list);
            areaListView.setAdapter(areaAdapter);
             
            areaAdapter.getSelectedCity();
            
            areaTextView.setOnClickListener(areaClickListener);
            setupSendButton();
        } catch (Exception e) {
            AppLog.log(e);
        }
    }
	
	private void showResultDialog(String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getActivity());

		// A dialog that can't be cancelled, with a fixed title and a single button that has no
		// listener, so tapping it only dismisses.
		builder.setCancelable(false);
		builder.setTitle("結果");
		builder.setMessage(message);

		builder.setPositiveButton("確定", null);
		builder.show();
	}

	@Override
	public void onRegisterSuccess() {
		listener.onExternalAccountRegistered();
	}

	@Override
	public void onRegisterResult(final LoginResponse responseData) {
		
		findCachedView(R.id.btn_register_send).setEnabled(true);
		
		// A null response is treated as OtherError, so it falls to the default branch and never
		// dereferences responseData.
		LoginResult result = responseData != null ? responseData.getResult() : LoginResult.OtherError;
		
		switch (result) {
		case LinkErrorEmailExists:
		case RegisterError:
			showResultDialog(responseData.getMessage());
			break;
		default:
			showResultDialog("?");
			break;
		}
	}	
	
	private boolean isFacebookAccount() {
		// Bundle.getBoolean returns false when the key is absent, so a missing argument means
		// Payeasy.
		return getArguments().getBoolean(ARG_IS_FACEBOOK_ACCOUNT);
	}
}
