/*
 * Adds no members beyond Releasable; ReplyRequestImpl fills it in by cancelling its reply call.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.cysario.fly.callback.Releasable;

public interface ReplyRequest extends Releasable {
}
