/*
 * Shows the final step after a refund or cancellation request: a success message, an optional
 * debit note and a finish button that returns to the home screen. Two factories fill the
 * arguments; only the second sets the refund-changed-to-cancel flag, which otherwise reads as
 * false and decides the button label and analytics event.
 */
package com.cysario.fly.order.refund;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cysario.fly.BaseFragment;
import com.cysario.fly.app.utility.AnalyticsTracker;
import com.cysario.fly.app.utility.ErrorLogger;
import com.cysario.fly.home.HomeActivity;
import com.cysario.fly.pay.view.PayNavigationView;
import com.teldebex.e7plife.R;

public class RefundSuccessFragment extends BaseFragment
{	
	public static RefundSuccessFragment newInstance(boolean isShowDebitNote, int stringResId, boolean isCouponGroup, int pageTheme)
	{			
		RefundSuccessFragment f = new RefundSuccessFragment();
		f.setPageTheme(pageTheme);
		f.getArguments().putBoolean("isShowDebitNote", isShowDebitNote);
		// The key is read back with this exact spelling in onCreateView, so both must stay
		// identical.
		f.getArguments().putInt("showStringREsId", stringResId);
		f.getArguments().putBoolean("isCouponGroup", isCouponGroup);		
		return f;
    }
	
	public static RefundSuccessFragment newInstance(boolean isShowDebitNote, int stringResId, boolean isCouponGroup, boolean is_refund_change_to_cancel, int pageTheme)
	{			
		RefundSuccessFragment f = new RefundSuccessFragment();
		f.setPageTheme(pageTheme);
		f.getArguments().putBoolean("isShowDebitNote", isShowDebitNote);
		f.getArguments().putInt("showStringREsId", stringResId);
		f.getArguments().putBoolean("isCouponGroup", isCouponGroup);
		f.getArguments().putBoolean("isRefundChangeToCancel", is_refund_change_to_cancel);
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {		
		View rootView = inflater.inflate(R.layout.order_refund_success_fragment, container, false);
		setRootView(rootView);
		
		try {
			PayNavigationView payNavigationView = (PayNavigationView)rootView.findViewById(R.id.nav_top);
			TextView successView = (TextView)rootView.findViewById(R.id.tv_success_desc);
			TextView debitNoteView = (TextView)rootView.findViewById(R.id.tv_debit_note);
			TextView finishButton = (TextView)rootView.findViewById(R.id.tv_finish);
			TextView trustNote = (TextView)rootView.findViewById(R.id.tv_trust_note);
			
			// Marks this as the third step of the pay navigation bar.
			payNavigationView.setStep(3);
			// Falls back to a fixed success string when no resource id was stored.
			successView.setText(this.getArguments().getInt("showStringREsId", R.string.order_refund_success_17));

			if (this.getArguments().getBoolean("isShowDebitNote", false)) {

				debitNoteView.setText(Html.fromHtml(this.getString(R.string.order_refund_debit_note)));

				debitNoteView.setVisibility(View.VISIBLE);

				// The trust note appears only alongside the debit note; when the debit note is
				// hidden its visibility is not changed here.
				if(this.getArguments().getBoolean("isCouponGroup", false)){
					trustNote.setVisibility(View.VISIBLE);
				}else{
					trustNote.setVisibility(View.GONE);
				}
			} else {
				debitNoteView.setVisibility(View.GONE);
			}
			if (this.isRefundChangeToCancel()) {
				finishButton.setText(this.getString(R.string.order_cancel_success_btn));
			}
			
			finishButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Separate try blocks mean an analytics failure still lets the user go home.
					try {
						if (isRefundChangeToCancel()) {
							AnalyticsTracker.sendEventNoParams("訂單取消申請完成", "已申請取消訂單，我要逛逛其他好康");
						} else {
							AnalyticsTracker.sendEventNoParams("退貨申請成功", "已申請退款，我要逛逛其他好康");
						}
					} catch (Exception e) {			
						ErrorLogger.log(e);
					}	
					
					try {
						Intent mainActivity = (Intent) new Intent(getActivity(), HomeActivity.class);    
			    		startActivity(mainActivity);
			    		// Finishing the current activity after starting HomeActivity keeps the
			    		// refund flow from staying in the back stack.
			    		getActivity().finish();    		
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
	
	private boolean isRefundChangeToCancel() {
		return this.getArguments().getBoolean("isRefundChangeToCancel", false);
	}
}
