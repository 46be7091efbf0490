/*
 * Processes camera frame bytes with their metadata and an overlay, and can be stopped.
 */
package com.cysario.fly.mlvision.camera;

import java.nio.ByteBuffer;

public interface FrameProcessor {

    void process(ByteBuffer data, FrameMetadata frameMetadata, GraphicOverlay graphicOverlay);

    void stop();
}
