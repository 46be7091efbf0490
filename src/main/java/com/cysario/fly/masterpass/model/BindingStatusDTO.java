/*
 * Holds one flag read by Gson from the JSON key "isBinding"; if the key is absent the field keeps
 * its default of false.
 */
package com.cysario.fly.masterpass.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** 是否為已綁定wallet的使用者 */
public class BindingStatusDTO implements Serializable {
  @SerializedName("isBinding")
  boolean IsBinding;

  public boolean isBinding() {
    return IsBinding;
  }

  public void setBinding(boolean binding) {
    IsBinding = binding;
  }
}
