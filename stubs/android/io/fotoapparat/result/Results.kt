// Stand-in for the Fotoapparat camera library's photo results: a taken picture turns into a
// BitmapPhoto (a solid grey Bitmap of the chosen size) delivered on the main thread.
package io.fotoapparat.result

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.result.transformer.originalResolution

class BitmapPhoto(@JvmField val bitmap: Bitmap, @JvmField val rotationDegrees: Int)

/** [resolution] is null when the camera was not running, and the photo then arrives as null. */
class PhotoResult internal constructor(private val resolution: Resolution?, private val rotationDegrees: Int) {
    fun toBitmap(sizeTransformer: (Resolution) -> Resolution = originalResolution()): PendingResult<BitmapPhoto> =
        PendingResult {
            resolution?.let(sizeTransformer)?.let { size ->
                val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.GRAY)
                BitmapPhoto(bitmap, rotationDegrees)
            }
        }
}

class PendingResult<T> internal constructor(private val producer: () -> T?) {
    private val main = Handler(Looper.getMainLooper())

    /**
     * This stub runs the producer on the calling thread and only posts the callback. Fotoapparat
     * computes the result in the background before delivering it on the main thread.
     */
    fun whenAvailable(callback: (T?) -> Unit) {
        val result = producer()
        main.post { callback(result) }
    }

    fun whenDone(callback: WhenDoneListener<T>) = whenAvailable { callback.whenDone(it) }
}

interface WhenDoneListener<T> {
    fun whenDone(it: T?)
}
