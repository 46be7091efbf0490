/*
 * Runs one NetRequest off the UI thread, passing the response to a TypedResponseHandler, and
 * delivers the parsed data to a LoadCallback on the UI thread. Only HTTP 200 produces a result;
 * every other outcome returns null, which onPostExecute turns into onFailure. cancelRequest drops
 * the request and callback, so a late result is ignored.
 */
package com.cysario.fly.app.network;

import android.os.AsyncTask;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.NetUtility;
import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.session.MemberManager;

/** 非同步執行網路請求並在UI thread設定callback {@link #onPostExecute}
**/
public class NetRequestTask<T> extends AsyncTask<Void, Void, T> {

    private NetRequest request;
    private LoadCallback<T> callback;
    private TypedResponseHandler<T> holder = null;
    private boolean cancelled = false;
    private boolean returnResponse = false;
    private MemberManager session;

    /**
     * The handler is taken as a raw type; its T has to match the callback's T, since its getData
     * becomes the result.
     */
    public NetRequestTask(NetRequest request, TypedResponseHandler holder, LoadCallback<T> callback) {
        this.request = request;
        this.holder = holder;
        this.callback = callback;
        this.cancelled = false;
    }

    @Override
    protected T doInBackground(Void... voids) {
        Integer statusCode;
        try {
            // Checked before any work, so a task cancelled before it starts makes no network call.
            if (cancelled) {
                LogUtils.logAndRecordError("isEnd");
                return null;
            }

            if (holder == null) {
                LogUtils.logAndRecordError("please set cdmDataHolder");
                return null;
            }

            //仅在有设定过才进行认证检查
            boolean authenticate = session == null || (session.hasMemberTicket() && session.checkLogin());
            // With a session, both a member ticket and a passing login check are required;
            // cancellation is checked again just before the call.
            if (!authenticate || cancelled) {
                LogUtils.logAndRecordError("user authenticate error");
                return null;
            }

            // The status returned by NetUtility decides the outcome, and only 200 yields a value.
            statusCode = NetUtility.execute(request, holder);
            if (statusCode != null && statusCode == 200) {
                if (returnResponse) {
                    LogUtils.logAndRecordError("statusCode=" + statusCode + " getResponse()=" + holder.getResponse());
                    return (T) holder.getResponse();
                } else {
                    // Data is returned even when parsing failed; it is then null, and the callback
                    // receives onFailure.
                    boolean b = holder.isSuccess();
                    LogUtils.logObject("statusCode=" + statusCode + " isDataValid()=" + b);
                    return holder.getData();
                }
            }
            LogUtils.logAndRecordError("statusCode=" + statusCode);
        } catch (Exception ex) {
            LogUtils.logException(ex);
        } catch (Error er) {
            LogUtils.logException(er);
        }
        return null;
    }

    public boolean isRequestCancelled() {
        return cancelled;
    }

    /**
     * Only sets the flag and drops references; the AsyncTask keeps running, and onPostExecute
     * ignores its result.
     */
    public void cancelRequest() {
        cancelled = true;
        request = null;
        callback = null;
        session = null;
    }

    @Override
    public void onPostExecute(T result) {
        try {
            if (!cancelled && callback != null) {
                // Every null result goes to onFailure: cancellation, a non-200 status, a failed
                // parse or an exception.
                if (result != null) {
                    callback.onSuccess(result);
                } else {
                    callback.onFailure();
                }
            } else {
                LogUtils.logObject("request cancel");
            }
        } catch (Exception e) {
            LogUtils.logException(e);
        } catch (Error er) {
            LogUtils.logException(er);
        }
        this.cancelled = true;
    }
}
