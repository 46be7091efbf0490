/*
 * Maps numeric coupon return codes to display messages and keeps handles to background tasks for
 * checkout, love code, discount, verification and three payment requests. Each cancel method only
 * cancels its own task, and only when the handle is non-null and not already cancelled. release
 * cancels the pay, retry and free-deal tasks together, so it can be called during teardown whether
 * or not any of them was started.
 */
package com.cysario.fly.pay.model;

import android.os.AsyncTask;

import com.cysario.fly.app.network.StatusCodeTask;
import com.cysario.fly.callback.Releasable;

import java.util.List;

public class CheckoutPresenter implements PaymentView, Releasable
{
    /**
     * Compares the float code for exact equality with -1 through -8. Any other value falls through
     * to the generic message, which appends the code as a float: 0, -1.5 or -9 all land there, and
     * -9 gives text ending in "(-9.0)".
     */
    public static String getErrorMessage(float returnCode)
    {
        if (returnCode == -1.0f)
            return "無效的序號";

        if (returnCode == -2.0f)
        	return "折價券已使用過";
        
        if (returnCode == -3.0f)
        	return "無法在此館使用";
        
        if (returnCode == -4.0f)
        	return "折價券尚未開放使用";
        
        if (returnCode == -5.0f)
        	return "不適用此檔";
        
        if (returnCode == -6.0f)
        	return "已達使用上限";
        
        if (returnCode == -7.0f)
        	return "僅限本人使用";
        
        if (returnCode == -8.0f)
        	return "不適用此商品分類";

        return "未定義的錯誤代碼(" + returnCode + ")";
    }
    
    @Override
    public void setCallback(Callback callback)
    {
    	
    	
    }
    /**
     * Holds the running checkout request so cancelCheckOut can stop it. It stays null until a task
     * is stored.
     */
    private CheckOutTask checkOutTask;
    @Override
    public void cancelCheckOut()
    {
        // The null check covers a task that was never started. The isCancelled check skips repeat
        // cancels. cancel(true) may interrupt the worker thread while doInBackground runs.
        if (checkOutTask != null && !checkOutTask.isCancelled())
        	checkOutTask.cancel(true);
    }
    private class CheckOutTask extends AsyncTask<Void, Void, CheckOutDTO>
    {
        @Override
        protected CheckOutDTO doInBackground(Void... params)
        {
            throw new AbstractMethodError();
        }
    }

    private LoveCodeTask loveCodeTask;
    
	public void addResultListener(ResultListener listener)
	{
		
		
	}
	public void addMessageListener(MessageListener listener)
	{
		
		
	}
	public void addCancelListener(CancelListener listener)
	{
		
		
	}

	public void cancelLoveCode(CancelListener listener)
	{
		// Uses the same guard as the checkout task.
		if (loveCodeTask != null && !loveCodeTask.isCancelled())
			loveCodeTask.cancel(true);
		
	}

	private class LoveCodeTask extends AsyncTask<Void, Void, List<LoveCodeDTO>>
	{
		@Override
		protected List<LoveCodeDTO> doInBackground(Void... params)
		{
			throw new AbstractMethodError();
		}
	}
	private DiscountTask discountTask;
	
	public void cancelDiscount(MessageListener mGetDiscountListener)
	{
		// Uses the same guard as the checkout task.
		if (discountTask != null && !discountTask.isCancelled())
			discountTask.cancel(true);
		
	}

	private class DiscountTask extends AsyncTask<Void, Void, DiscountAmountDTO>
	{
		@Override
		protected DiscountAmountDTO doInBackground(Void... params)
		{
			throw new AbstractMethodError();
		}
	}
	private VerifyTask verifyTask;
	public void cancelVerify(PaymentView.ResultListener mVerifyListener)
	{
		// Uses the same guard as the checkout task.
		if (verifyTask != null && !verifyTask.isCancelled())
			verifyTask.cancel(true);
		
	}

	private class VerifyTask extends AsyncTask<Void, Void, Boolean>
	{
		@Override
		protected Boolean doInBackground(Void... params)
		{
			throw new AbstractMethodError();
		}
	}

    /**
     * The payment handles use StatusCodeTask, so release stops them through cancelTask rather than
     * AsyncTask.cancel.
     */
    private StatusCodeTask<PayReplyDTO, Void> payTask;
    

    private StatusCodeTask<PayReplyDTO, Void> payRetryTask;
	

    private StatusCodeTask<PayFreeDealReplyDTO, Void> payFreeDealTask;
	/**
	 * Each of the three payment tasks is cancelled independently, and only if present and not yet
	 * cancelled. A second call finds them cancelled and does nothing more.
	 */
	@Override
	public void release()
	{
        if (payFreeDealTask != null && !payFreeDealTask.isCancelled()) payFreeDealTask.cancelTask(true);
		if (payTask != null && !payTask.isCancelled())
			payTask.cancelTask(true);
        if (payRetryTask != null && !payRetryTask.isCancelled()) payRetryTask.cancelTask(true);
	}
}
