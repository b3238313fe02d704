/*
 * Forwards each image-available callback to CaptureService.handleImage, together with the service
 * it was built with.
 */
package com.tornevel.subtimer.capture

import android.media.ImageReader

class CaptureServiceImageListener(
    private val service: CaptureService,
) : ImageReader.OnImageAvailableListener {
    override fun onImageAvailable(reader: ImageReader) = CaptureService.handleImage(service, reader)
}
