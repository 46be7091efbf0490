/*
 * Adds no members to Releasable; hot tags requests are released through it.
 */
package com.cysario.fly.home.model;

import com.cysario.fly.callback.Releasable;

public interface HotTagsRequest extends Releasable {
}
