package com.cysario.fly.mobileauth.model;

import com.cysario.fly.callback.Releasable;

/**
 * 手機簡訊認證任務
 */
public interface MobileAuthSmsTask extends Releasable {
}
