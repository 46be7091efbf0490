package com.cysario.fly.mlvision.camera

import android.hardware.Camera
import com.google.android.gms.common.images.Size

/*
    Holds a camera preview size and an optional picture size as GMS Size values.
 */
class CameraSizePair constructor(previewSize: Camera.Size, pictureSize: Camera.Size?) {
    val previewSize = Size(previewSize.width, previewSize.height)
    /**
     * pictureSize stays null when no picture size is given, while previewSize is always set.
     */
    val pictureSize =
        if (pictureSize != null) {
            Size(pictureSize.width, pictureSize.height)
        } else {
            null
        }
}
