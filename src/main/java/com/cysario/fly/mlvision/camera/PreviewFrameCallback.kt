/*
 * Adapts a Kotlin lambda to Camera.PreviewCallback, passing each preview frame's bytes and camera
 * straight through.
 */
package com.cysario.fly.mlvision.camera

import android.hardware.Camera

internal class PreviewFrameCallback(
    private val callback: (ByteArray, Camera) -> Unit
) : Camera.PreviewCallback {
    override fun onPreviewFrame(bytes: ByteArray, camera: Camera) {
        callback.invoke(bytes, camera)
    }
}
