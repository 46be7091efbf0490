/*
 * Adds no members beyond Releasable; ResetPasswordRequestImpl fills it in by cancelling its reset
 * call.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.cysario.fly.callback.Releasable;

public interface ResetPasswordRequest extends Releasable {
}
