/*
 * Marker type extending Releasable without adding members, for notify-value cancellation.
 */
package com.cysario.fly.crm.model;

import com.cysario.fly.callback.Releasable;

public interface NtfyValueCancellable extends Releasable {
}
