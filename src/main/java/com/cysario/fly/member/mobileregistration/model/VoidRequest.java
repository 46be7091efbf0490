/*
 * Adds no members beyond Releasable; VoidRequestImpl fills it in by cancelling its call.
 */
package com.cysario.fly.member.mobileregistration.model;

import com.cysario.fly.callback.Releasable;

public interface VoidRequest extends Releasable {
}
