/*
 * Runs a NetRequest in the background with a DataErrorResponseHandler and, on the UI thread, maps
 * the HTTP status and the handler's flags onto the RequestCallback: parsed data, success with no
 * data, parsed error, timeout or general failure. release drops only the request and callback, and
 * the handler stays attached.
 */
package com.cysario.fly.app.network;

import android.os.AsyncTask;

import com.cysario.fly.app.utility.LogUtils;
import com.cysario.fly.app.utility.NetUtility;
import com.cysario.fly.callback.RequestCallback;

public class StatusCodeTask<T, F> extends AsyncTask<Void, Void, Integer> {
    private RequestCallback<T, F> callback;
    private NetRequest request;
    private boolean cancelled = false;
    private DataErrorResponseHandler<T, F> holder = null;

    public StatusCodeTask(final NetRequest request,
                          DataErrorResponseHandler<T, F> holder,
                          final RequestCallback<T, F> callback) {
        this.request = request;
        this.holder = holder;
        this.callback = callback;
        this.cancelled = false;
    }

    /**
     * release runs first, so the cancelled flag is already set when the AsyncTask is cancelled.
     */
    public void cancelTask(boolean mayInterruptIfRunning) {
        this.release();
        this.cancel(mayInterruptIfRunning);
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            if (cancelled) {
                LogUtils.logAndRecordMessage("isEnd");
                return null;
            }

            if (holder == null) {
                LogUtils.logAndRecordMessage("please set cdmDataHolder");
                return null;
            }

            // The handler is filled as a side effect, and only the status is returned.
            Integer statusCode = NetUtility.execute(request, holder);
            return statusCode;
        } catch (Exception ex) {
            LogUtils.logException(ex);
        } catch (Error er) {
            LogUtils.logException(er);
        }
        return null;
    }

    public boolean isTaskCancelled() {
        return cancelled;
    }

    @Override
    public void onPostExecute(Integer statusCode) {
        try {
            // A null status is not unboxed. It falls through to the general failure branch.
            LogUtils.logAndRecordMessage("statusCode=" + statusCode);
            if (!cancelled && callback != null) {
                if (statusCode != null && statusCode == 200) {
                    // isSuccess means a success code with parsed data; isFinished covers a success
                    // code whose parse returned false, so Code 0 with undecodable Data leads to
                    // onSuccess with null data.
                    if (holder.isSuccess()) {
                        callback.onSuccess(this.holder.getCode(), this.holder.getData(), this.holder.getMessage(), holder.getDataVersion());
                    } else if (holder.isFinished()) {
                        callback.onSuccess(this.holder.getCode(), null, this.holder.getMessage(), holder.getDataVersion());
                    } else {
                        // Any other code ends here; the error object is passed only when the
                        // expected error code matched and its data parsed.
                        if (holder.isErrorParsed()) {
                            callback.onFailure(statusCode, holder.getCode(), holder.getError(), holder.getMessage());
                        } else {
                            callback.onFailure(statusCode, holder.getCode(), null, holder.getMessage());
                        }
                    }
                } else if (statusCode != null && (statusCode == 408 || statusCode == 504)) {
                    // 408 and 504 are the request and gateway timeout statuses and get the message
                    // time out.
                    callback.onFailure(statusCode, holder.getCode(), null, "time out");
                } else {
                    // onFailure takes an int, so a null status is passed as -1, as NetUtility
                    // reports a failed connection.
                    callback.onFailure(statusCode != null ? statusCode : -1, holder.getCode(), null, null);
                }
            } else {
                LogUtils.logAndRecordMessage("request cancel");
            }

        } catch (Exception e) {
            LogUtils.logException(e);
        } catch (Error er) {
            LogUtils.logException(er);
        }
        // Stops any further delivery once the result has been handled.
        cancelled = true;
    }

    /**
     * The holder is kept, so its results can still be read after release.
     */
    public void release() {
        this.cancelled = true;
        this.request = null;
        this.callback = null;
    }
}
