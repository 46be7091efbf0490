/*
 * Declares the callback setters a MasterPass listener must accept and the callback types they use:
 * a request callback typed on MasterPassPreCheckoutDTO with Void, and load callbacks for
 * BindingStatusDTO and for a String.
 */
package com.cysario.fly.masterpass.model;

import com.cysario.fly.callback.LoadCallback;
import com.cysario.fly.callback.Releasable;
import com.cysario.fly.callback.RequestCallback;

public interface MasterPassListener extends Releasable {
  void setBindingStatusCallback(BindingStatusCallback callback);
  void setStringCallback(StringCallback callback);

  interface PreCheckoutCallback extends RequestCallback<MasterPassPreCheckoutDTO, Void> {}
  interface BindingStatusCallback extends LoadCallback<BindingStatusDTO> {}
  interface StringCallback extends LoadCallback<String> {}
}
