package com.cysario.fly.mobileauth.model;

import com.cysario.fly.callback.Releasable;

/**
 * 手機認證任務介面
 */
public interface MobileAuthTask extends Releasable {
}
