/*
 * Model contract that adds nothing beyond Releasable.
 */
package com.cysario.fly.myqrcode.model;

import com.cysario.fly.callback.Releasable;

public interface UserStatusModel extends Releasable {
}
