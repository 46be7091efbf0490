/*
 * Model contract that adds nothing beyond Releasable's release.
 */
package com.cysario.fly.myqrcode.model;

import com.cysario.fly.callback.Releasable;

public interface CopyrightModel extends Releasable {
}
