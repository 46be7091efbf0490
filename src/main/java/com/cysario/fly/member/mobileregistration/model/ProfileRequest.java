/*
 * Adds no members beyond Releasable; ProfileRequestImpl fills it in by cancelling its profile
 * call.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.cysario.fly.callback.Releasable;

public interface ProfileRequest extends Releasable {
}
