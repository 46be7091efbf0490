/*
 * Marker type for setting options, adding nothing beyond what Releasable declares.
 */
package com.cysario.fly.membercenter.setting.option;

import com.cysario.fly.callback.Releasable;

public interface SettingOption extends Releasable {
}
