package com.tornevel.subtimer.capture

import android.graphics.Rect
import android.media.Image
import com.tornevel.subtimer.recognition.PixelFrame

/**
 * ImageReader RGBA_8888 buffer で ROI だけを直接 [PixelFrame] に展開する。
 */
object ImageToPixelFrame {

    /**
     * @param image ROI だけ即座に変換する。呼出後に image.close() 可。
     * @param dst 再利用バッファ。null または ROI より小さい場合は ROI サイズだけ毎回確保する。
     */
    fun convert(image: Image, roi: Rect, dst: IntArray? = null): PixelFrame {
        // RGBA_8888 keeps all channels in plane 0, so each pixel's R, G, B bytes sit at
        // consecutive offsets.
        val plane = image.planes[0]
        val rowStride = plane.rowStride
        val pixelStride = plane.pixelStride
        val buf = plane.buffer
        // Indexed get() leaves the buffer position unchanged, so offsets are taken relative to
        // this starting position.
        val base = buf.position()

        val w = roi.width()
        val h = roi.height()
        // A larger dst is reused whole; only the first w*h entries are overwritten.
        val out = if (dst != null && dst.size >= w * h) dst else IntArray(w * h)

        var i = 0
        // Example: left 10, top 5, rowStride 4096, pixelStride 4 starts at base + 20480 + 40.
        var rowStart = base + roi.top * rowStride + roi.left * pixelStride
        for (y in 0 until h) {
            var ofs = rowStart
            for (x in 0 until w) {
                val r = buf.get(ofs).toInt() and 0xFF
                val g = buf.get(ofs + 1).toInt() and 0xFF
                val b = buf.get(ofs + 2).toInt() and 0xFF
                // The source alpha byte is skipped and the output is always opaque ARGB.
                out[i++] = (0xFF shl 24) or (r shl 16) or (g shl 8) or b
                ofs += pixelStride
            }
            // Stepping by rowStride skips row padding and the pixels outside the ROI.
            rowStart += rowStride
        }
        return PixelFrame(out, w, h)
    }

    /**
     * Lets callers size a reusable dst so convert need not allocate.
     */
    fun requiredArraySize(roi: Rect) = roi.width() * roi.height()
}
