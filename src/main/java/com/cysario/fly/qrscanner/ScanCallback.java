package com.cysario.fly.qrscanner;

import android.os.Bundle;

/**
 * Hears which screen a scanned code of the app's own site is for, with the extras that screen reads.
 */
interface ScanCallback {
    void onScanResult(ScanHandler.ParameterType type, Bundle extras);
}
