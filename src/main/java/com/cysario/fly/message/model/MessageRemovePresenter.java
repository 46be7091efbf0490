/*
 * Sends a remove-message request on a background task and hands the typed result to the bound
 * callback. bindView must run before removeMessage, because the task takes the callback when it is
 * built; onAttach clears the callback and cancels the latest task.
 */
package com.cysario.fly.message.model;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;

import com.cysario.fly.app.network.NetRequest;
import com.cysario.fly.app.network.NetRequestTask;
import com.cysario.fly.app.network.TypedResponseHandler;
import com.cysario.fly.app.utility.SystemUtility;
import com.google.gson.reflect.TypeToken;

public class MessageRemovePresenter
        implements MessageRemoveContract {
  private MessageRemoveContract.MessageRemoveCallback callback;
  /**
   * Each removeMessage call replaces this, so onAttach can cancel only the most recently started
   * task.
   */
  NetRequestTask<MessageRemoveResultDTO> requestTask;

  @Override
  public void onAttach() {
    this.callback = null;
    NetRequestTask<MessageRemoveResultDTO> localAsyncTask =
            this.requestTask;
    if (localAsyncTask != null) {
      localAsyncTask.cancel(true);
    }
  }

  @Override
  @SuppressLint({"NewApi"})
  public void removeMessage(String messageIds) {
    NetRequest request;

      NetRequest.NetRequestBuilder builder = new NetRequest.NetRequestBuilder();
      builder.setUseCache(true);
      builder.setPath("/WebService/sso/MemberService.asmx/RemoveMessage");
      builder.putParam("deviceId",
              SystemUtility.getDefaultDeviceId());
      builder.putParam("messageIds",
              messageIds);

        request = builder.build();


    // The anonymous TypeToken subclass keeps the generic type at runtime, so the handler can parse
    // the response as MessageRemoveResultDTO.
    TypedResponseHandler handler = new TypedResponseHandler<MessageRemoveResultDTO>(new TypeToken<MessageRemoveResultDTO>() {
    });
    requestTask = new NetRequestTask<>(request, handler,this.callback);
    // From API 11 onward, execute runs tasks one at a time, so the thread pool executor lets this
    // request run alongside others.
    if (Build.VERSION.SDK_INT >= 11) {
      requestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
      return;
    }
    requestTask.execute(new Void[0]);
  }

  @Override
  public void bindView(MessageRemoveCallback view) {
    this.callback = view;
  }
}
