/*
 * Marker type adding nothing to Releasable, for releasable CRM work.
 */
package com.cysario.fly.crm.model;

import com.cysario.fly.callback.Releasable;

public interface CrmCancelable extends Releasable {
}
