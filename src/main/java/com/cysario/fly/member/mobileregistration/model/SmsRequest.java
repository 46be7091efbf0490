/*
 * Adds no members beyond Releasable; SmsRequestImpl fills it in by cancelling its SMS call.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.cysario.fly.callback.Releasable;

public interface SmsRequest extends Releasable {

}
