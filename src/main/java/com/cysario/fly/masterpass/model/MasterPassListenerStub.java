/*
 * Implements MasterPassListener with setters that drop their argument, so no callback passed in is
 * kept or ever invoked.
 */
package com.cysario.fly.masterpass.model;

public class MasterPassListenerStub implements MasterPassListener {
  @Override
  public void setBindingStatusCallback(BindingStatusCallback callback) {

  }

  @Override
  public void setStringCallback(StringCallback callback) {

  }
}
