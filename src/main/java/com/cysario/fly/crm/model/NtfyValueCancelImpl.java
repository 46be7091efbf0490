/*
 * Concrete NtfyValueCancellable that declares no members beyond a no-argument constructor.
 */
package com.cysario.fly.crm.model;

public class NtfyValueCancelImpl implements NtfyValueCancellable{


    public NtfyValueCancelImpl() {}

}
