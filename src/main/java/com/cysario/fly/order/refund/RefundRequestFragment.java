/*
 * Collects a return reason, optional free-text detail and, where needed, receiver name and
 * address, then hands off to the confirmation screen. Form state lives in the fragment arguments,
 * so a recreated view restores the last reason, detail text and received/not-received choice. A
 * presenter loads reasons and handles submit. It calls back into showReasonDialog to show choices
 * and into goToConfirm to move on. Submit is enabled only while isFormValid holds, and that is
 * re-checked from the text watcher, the radio listener and the reason picker.
 */
package com.cysario.fly.order.refund;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cysario.fly.BaseVuFragment;
import com.cysario.fly.ServiceLocator;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.app.utility.FragmentNavigator;
import com.cysario.fly.app.utility.StringUtils;
import com.cysario.fly.order.refund.model.ApiReturnTypeList;
import com.cysario.fly.order.refund.model.ReturnReasonDTO;
import com.cysario.fly.widget.AlertDialogBuilder;
import com.cysario.fly.widget.LabelListAdapter;
import com.teldebex.e7plife.R;

import java.util.ArrayList;

public class RefundRequestFragment extends BaseVuFragment implements RefundRequestView
{
	private Button submitButton;
	private TextView reasonView;
	private EditText otherEdit;
	
	private AlertDialogBuilder reasonDialog;
	private LabelListAdapter<ReturnReasonDTO> reasonAdapter;
	/**
	 * Position of the last picked reason in the dialog list, passed to the adapter so the earlier
	 * choice is marked; -1 means nothing picked yet.
	 */
	private int selectedReasonIndex = -1;
	
	private RefundRequestPresenter presenter;
	
	private String oid;

	private LinearLayout receiveLayout;
	private LinearLayout receiveYesLayout;
	private LinearLayout receiveNoLayout;
	private TextView receiveNoInfo;
	private EditText receiverNameEdit;
	private EditText receiverAddressEdit;
	private RadioGroup receiveRadioGroup;
	/**
	 * Read from the arguments in onCreateView; goToConfirm, isFormValid and saveState all branch
	 * on it afterwards.
	 */
	boolean is24H = false;

	/**
	 * Seeds empty reason/other strings and an empty reason cache so onCreateView and
	 * onActivityCreated can read every key without null checks on first display.
	 */
	public static RefundRequestFragment newInstance(String oid, boolean isToshop, boolean isCP, boolean isCG, boolean isCSV,
			boolean is24H,
			ApiReturnTypeList apiReturnType, String name, String address, int pageTheme) {	
		RefundRequestFragment f = new RefundRequestFragment();
		f.setPageTheme(pageTheme);
		f.getArguments().putString("oid", oid);
		f.getArguments().putBoolean("isToshop", isToshop);
		f.getArguments().putString("reason", "");
		f.getArguments().putString("other", "");
		f.getArguments().putSerializable("cacheReason", new ArrayList<ReturnReasonDTO>());
		f.getArguments().putSerializable("returnType", apiReturnType);
		f.getArguments().putBoolean("isCP", isCP);
		f.getArguments().putBoolean("isCG", isCG);
		f.getArguments().putBoolean("isCSV", isCSV);
		f.getArguments().putBoolean("is24H", is24H);
		f.getArguments().putString("address", address); // 24H收件人地址
		f.getArguments().putString("name", name); // 24H收件人姓名
		return f;
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		try {
			AnalyticsTracker.sendAppView(this.getActionBarTitle());
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			@SuppressWarnings("unchecked")
			ArrayList<ReturnReasonDTO> cacheReasons = (ArrayList<ReturnReasonDTO>)this.getArguments().getSerializable("cacheReason");
			// A presenter left from an earlier activity creation is destroyed before being
			// replaced, so two presenters never serve this view at once.
			if (presenter != null) {
				presenter.destroy();
			}
			// The presenter gets the reasons cached by showReasonDialog, so reasons loaded before
			// the view was recreated are handed straight back to it.
			presenter = new RefundRequestPresenterImpl(this, ServiceLocator.getOrderService(), cacheReasons);
			boolean isToshop = this.getArguments().getBoolean("isToshop", false);
			presenter.init(isToshop);
		} catch (Exception ex) {			
			ErrorLogger.log(ex);
		}
	}
	
	/**
	 * Validates receiver details and opens the confirmation fragment with everything gathered
	 * here, or shows a message dialog instead of navigating.
	 */
	@Override
	public void goToConfirm(String oid, String reason) {
		try {
			// Saved first so the arguments hold the current form if the user comes back from the
			// confirmation screen.
			saveState();
			
			String message = null;
			// Stays -1 for non-24H orders; for 24H it becomes 0 when the "no" button is checked
			// and 1 otherwise.
			int receiverIndex = -1;
			boolean isToshop = this.getArguments().getBoolean("isToshop", false);
			boolean isCP = this.getArguments().getBoolean("isCP", false);
			boolean isCG = this.getArguments().getBoolean("isCG", false);
			// 24H：選擇未收到商品為 0，其他為 1
			if (is24H) {
				receiverIndex = receiveRadioGroup.getCheckedRadioButtonId() != R.id.radioButton_n ? 1 : 0;
			}
			
			ApiReturnTypeList apiReturnTypeList = (ApiReturnTypeList)getArguments().getSerializable("returnType");
			String name = ""; 
			String address = "";
			// 24H 訂單在 receiverIndex 為 1 時需填收件人，非 24H 的到店訂單不需要填地址
			if (is24H) {
				// Only one message is shown: a missing name is reported before a missing address,
				// so with both empty only the name prompt appears.
				if (receiverIndex == 1) {
					name = receiverNameEdit.getText().toString(); 
					address = receiverAddressEdit.getText().toString();
					if (StringUtils.isNullOrEmpty(name)) {
						message = "請輸入收件人姓名";
					}
					else if (StringUtils.isNullOrEmpty(address)) {
						message = "請輸入收件人地址";
					}
				}
			}
			else {
				// To-shop orders skip the receiver check entirely and pass empty name and address
				// forward.
				if (!isToshop) {
					name = receiverNameEdit.getText().toString(); 
					address = receiverAddressEdit.getText().toString();
					if (StringUtils.isNullOrEmpty(name)) {
						message = "請輸入收件人姓名";
					}
					else if (StringUtils.isNullOrEmpty(address)) {
						message = "請輸入收件人地址";
					}
				}
			}
			
			if (message == null) {
				RefundConfirmFragment fragment = RefundConfirmFragment.newInstance(oid, reason, isToshop, isCP, isCG, apiReturnTypeList, name, address, getPageTheme(), is24H, receiverIndex);
				fragment.setLoadingState(getLoadingState());
				FragmentNavigator.replaceFragment(getActivity(), this.getLoadingState(), fragment, this.getActionBarTitle());
				setActionBarTitleRes(R.string.order_refund_confirm_title);
			}
			else {
				showMessageDialog(message);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}
	
	/**
	 * Checks only that a reason is chosen, that visible detail text is non-empty and that a 24H
	 * order has a received choice; receiver name and address are validated later in goToConfirm.
	 */
	private boolean isFormValid() {
		try {
			if (reasonView.getText().toString().length() == 0) {
				return false;
			}
			if (otherEdit.getVisibility() == View.VISIBLE && otherEdit.getText().toString().length() == 0) {
				return false;
			}
			// 24H 必須選擇是否收到商品
			if (is24H && receiveRadioGroup.getCheckedRadioButtonId() == View.NO_ID) {
				return false;
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
		return true;
	}		

	/**
	 * Attached only to the detail field; changes to the reason and to the radio group re-check the
	 * form through their own handlers.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		
		@Override
		public void afterTextChanged(Editable s) {
			try {
				submitButton.setEnabled(isFormValid());
			} catch (Exception e) {
				ErrorLogger.log(e);
			} 			
		}
	};
	
	/**
	 * Also re-checks submit, because picking a radio button is what satisfies the 24H rule in
	 * isFormValid.
	 */
	private RadioGroup.OnCheckedChangeListener radioCheckedListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			submitButton.setEnabled(isFormValid());
			switch (checkedId) {
				case R.id.radioButton_y:
					receiveNoLayout.setVisibility(View.GONE);
					receiveYesLayout.setVisibility(View.VISIBLE);
					break;
				case R.id.radioButton_n:
					receiveYesLayout.setVisibility(View.GONE);
					receiveNoLayout.setVisibility(View.VISIBLE);
					break;
				default:
					break;
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.order_refund_request_fragment, container, false);
		setRootView(rootView);
		
		try {
			submitButton = (Button)rootView.findViewById(R.id.btn);
			TextView oidView = (TextView)rootView.findViewById(R.id.tv_oid);
			reasonView = (TextView)rootView.findViewById(R.id.tv_select);
			otherEdit = (EditText)rootView.findViewById(R.id.et_other);
			
			receiveLayout = (LinearLayout)rootView.findViewById(R.id.ll_is_receive);
			receiveRadioGroup = (RadioGroup)rootView.findViewById(R.id.radioGroup);
			receiveYesLayout = (LinearLayout)rootView.findViewById(R.id.ll_is_receive_y);
			receiveNoLayout = (LinearLayout)rootView.findViewById(R.id.ll_is_receive_n);
			receiverNameEdit = (EditText)rootView.findViewById(R.id.et_receiver_name);
			receiverAddressEdit = (EditText)rootView.findViewById(R.id.et_receiver_address);
			receiveNoInfo = (TextView)rootView.findViewById(R.id.tv_is_receive_n_info);
			
			// Read here rather than in the factory so the field is set before any listener or
			// later method depends on it.
			is24H = getArguments().getBoolean("is24H", false);
			if (is24H) {
				receiveLayout.setVisibility(View.VISIBLE);
				receiveYesLayout.setVisibility(View.GONE);
				receiveNoLayout.setVisibility(View.GONE);
				receiveNoInfo.setText(Html.fromHtml(this.getResources().getString(R.string.is_receive_product_n_info)));
				String address = getArguments().getString("address", "");
				String name = getArguments().getString("name", "");
				receiverNameEdit.setText(name);
				receiverAddressEdit.setText(address);

				// 還原上一次是否收到商品的選擇
				int isReceive = getArguments().getInt("isReceive", -1);
				if (isReceive == 0) {
					// The matching layout is set by hand because the change listener is attached
					// only after this restore and so does not run for it.
					receiveRadioGroup.check(R.id.radioButton_n);
					receiveYesLayout.setVisibility(View.GONE);
					receiveNoLayout.setVisibility(View.VISIBLE);					
				}
				else if (isReceive == 1) {
					receiveRadioGroup.check(R.id.radioButton_y);
					receiveNoLayout.setVisibility(View.GONE);
					receiveYesLayout.setVisibility(View.VISIBLE);
				}
				receiveRadioGroup.setOnCheckedChangeListener(radioCheckedListener);
			}
			else {
				receiveLayout.setVisibility(View.GONE);
				receiveYesLayout.setVisibility(View.GONE);
				receiveNoLayout.setVisibility(View.GONE);
				boolean isToshop = getArguments().getBoolean("isToshop", false);
				if (isToshop) {
					receiveYesLayout.setVisibility(View.GONE);
				}
				else {
					// Non-24H home-delivery orders show the receiver section, as goToConfirm
					// requires a name and address for them.
					receiveYesLayout.setVisibility(View.VISIBLE);
					
					// CSV 不預填收件人姓名及地址
					if (!getArguments().getBoolean("isCSV", false)) {
						// 設置收件人姓名及地址
						String address = getArguments().getString("address", "");
						String name = getArguments().getString("name", "");
						receiverNameEdit.setText(name);
						receiverAddressEdit.setText(address);
					}
				}
			}
			// Submit starts disabled and is re-checked with isFormValid once the saved reason and
			// other text are restored below.
			submitButton.setEnabled(false);
			otherEdit.addTextChangedListener(textWatcher);
			
			oid = getArguments().getString("oid", "");
			oidView.setText(getString(R.string.order_refund_request_oid, oid));

			String reason = getArguments().getString("reason", "");
			String other = getArguments().getString("other", "");
			reasonView.setText(reason);			
			if (StringUtils.isNullOrEmpty(other)) {
				otherEdit.setVisibility(View.GONE);
			}
			else {
				otherEdit.setVisibility(View.VISIBLE);
				otherEdit.setText(other);
			}
			// Restored reason and detail text may already make the form complete, for example when
			// returning from the confirmation screen.
			submitButton.setEnabled(isFormValid());
			
			reasonView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The presenter supplies the list, which arrives back in showReasonDialog.
						presenter.loadReasons();						
					} catch (Exception e) {
						ErrorLogger.log(e);
					}
				}
			});
			
			submitButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try {
						hideKeyboard();
						String reason = reasonView.getText().toString();
						String other = "";
						// Hidden detail text is sent as empty, so text typed for an earlier reason
						// that needed it is dropped.
						if (otherEdit.getVisibility() == View.VISIBLE) {
							other = otherEdit.getText().toString();
						}

						presenter.submit(oid, reason, other);						
					} catch (Exception e) {
						ErrorLogger.log(e);
					} 					
				}
			});
			
		} catch (Exception ex) { 		
			ErrorLogger.log(ex);		
		}
		
		return rootView;
	}
	
	/**
	 * Hides the soft keyboard only when a receiver field has focus; focus in the detail field is
	 * left alone.
	 */
	private void hideKeyboard() {
		if (receiverNameEdit != null && receiverNameEdit.isFocused()) {
			hideSoftInput(receiverNameEdit);
		}
		else if (receiverAddressEdit != null && receiverAddressEdit.isFocused()) {
			hideSoftInput(receiverAddressEdit);
		}
	}

	private void hideSoftInput(View v) {
		try {
			InputMethodManager inputMethodManager = (InputMethodManager)getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
		} catch (Exception e) {
			ErrorLogger.log(e);
		}
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Pairs with the presenter created in onActivityCreated.
			presenter.destroy();
		} catch (Exception ex) { 		
			ErrorLogger.log(ex);		
		} 		
	}
	
	@Override
	public void showReasonDialog(final ArrayList<ReturnReasonDTO> reasons) {
		try {
			if (reasonAdapter == null) {
				reasonAdapter = new LabelListAdapter<ReturnReasonDTO>(this.getActivity(), reasons, selectedReasonIndex) {
					@Override
					public String getLabel(ReturnReasonDTO item) {
						try {
							return item.getReasonText();						
						} catch (Exception e) {
							ErrorLogger.log(e);
						} 
						return "";
					}
				};
			} else {
				reasonAdapter.setItems(reasons);
				reasonAdapter.setSelectedIndex(selectedReasonIndex);
				reasonAdapter.notifyDataSetChanged();
			}

			if (reasonDialog == null) {
				reasonDialog = new AlertDialogBuilder(getActivity());
				reasonDialog.setCanceledOnTouchOutside(true);
			}
			reasonDialog.setTitleText(this.getString(R.string.order_refund_request_reason));
			reasonDialog.setListAdapter(reasonAdapter, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					try {
						final ReturnReasonDTO item = (ReturnReasonDTO)reasonAdapter.getItem(position);
						// Changing visibility fires no text watcher, which is why submit is
						// re-checked explicitly a few lines below.
						if (item.isNeedOtherReason()) {
							otherEdit.setVisibility(View.VISIBLE);
						} else {
							otherEdit.setVisibility(View.GONE);
						}
						
						String reason = reasonAdapter.getLabel(item);
						selectedReasonIndex = position;	
						reasonView.setText(reason);			
						submitButton.setEnabled(isFormValid());
						reasonDialog.dismiss();
						
						try {
							AnalyticsTracker.sendEventWithPairs("退貨申請", "選擇項目",  "label", reason);
						} catch (Exception ex) {
							ErrorLogger.log(ex);
						}
					} catch (Exception e) {
						ErrorLogger.log(e);
					} 
				}
			});
			reasonDialog.setCancelButton(this.getString(R.string.button_custom_dialog_cancel), new AlertDialogBuilder.DialogButtonListener() {
				@Override
				public void onClick(AlertDialogBuilder dialog) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						ErrorLogger.log(e);
					}
				}
			});

			// Avoids calling show again on a dialog that is already open when reasons are reloaded
			// while it is visible.
			if (reasonDialog != null && !reasonDialog.isShowing()) {
				reasonDialog.show();
			}

			// Caches the list in the arguments so a new presenter can reuse it after the view is
			// recreated.
			getArguments().putSerializable("cacheReason", reasons);
		} catch (Exception ex) { 		
			ErrorLogger.log(ex);		
		} 		
	}
	
	/**
	 * Writes reason, visible detail text and, for 24H, the received choice into the arguments that
	 * onCreateView restores from.
	 */
	public void saveState() {
		try {			
			String reason = reasonView.getText().toString(); 
			String other = "";
			if (otherEdit.getVisibility() == View.VISIBLE) {
				other = otherEdit.getText().toString();
			}
			
			getArguments().putString("reason", reason);
			getArguments().putString("other", other);
			
			if (is24H) {
				// Any state other than "no" checked, including nothing checked, is stored as 1.
				getArguments().putInt("isReceive", receiveRadioGroup.getCheckedRadioButtonId() == R.id.radioButton_n ? 0 : 1);
			}
		} catch (Exception e) {
			ErrorLogger.log(e);
		} 
	}
}
