// Stand-in for the Fotoapparat camera library (no camera device here): a simulated camera with a
// back and a front lens and fixed capabilities. start() applies the lens and configuration
// selectors to those capabilities (an unsatisfiable one reports a CameraException to the error
// callback on the main thread) and hands one preview Frame to the frame processor; takePicture()
// photographs at the selected picture resolution while started.
package io.fotoapparat

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.fotoapparat.configuration.CameraConfiguration
import io.fotoapparat.exception.camera.CameraException
import io.fotoapparat.parameter.*
import io.fotoapparat.preview.Frame
import io.fotoapparat.preview.FrameProcessor
import io.fotoapparat.result.PhotoResult
import io.fotoapparat.selector.back
import io.fotoapparat.view.CameraView

/**
 * The context, view and scale type are ignored, so nothing is drawn, unlike Fotoapparat, which
 * shows the live camera preview in the CameraView.
 */
@JvmSuppressWildcards
class Fotoapparat @Suppress("UNUSED_PARAMETER") constructor(
    context: Context,
    view: CameraView,
    private var lensPosition: Iterable<LensPosition>.() -> LensPosition? = back(),
    scaleType: ScaleType = ScaleType.CenterCrop,
    private var cameraConfiguration: CameraConfiguration = CameraConfiguration.default(),
    private val cameraErrorCallback: (CameraException) -> Unit = {}
) {
    private class Opened(val pictureResolution: Resolution, val previewResolution: Resolution)

    private val main = Handler(Looper.getMainLooper())
    private var running = false
    private var opened: Opened? = null

    @Synchronized
    fun start() {
        running = true
        open()
    }

    @Synchronized
    fun stop() {
        running = false
        opened = null
    }

    @Synchronized
    fun switchTo(lensPosition: Iterable<LensPosition>.() -> LensPosition?, cameraConfiguration: CameraConfiguration) {
        this.lensPosition = lensPosition
        this.cameraConfiguration = cameraConfiguration
        if (running) open()
    }

    @Synchronized
    fun takePicture(): PhotoResult = PhotoResult(opened?.pictureResolution, 0)

    private fun open() {
        // Opening and the frame hand-off run on the caller's thread while holding the lock;
        // Fotoapparat does camera work on its own background thread.
        opened = try {
            val lens = LensPosition.values().asIterable().lensPosition() ?: throw CameraException("No camera for the selected lens position")
            configure(lens, cameraConfiguration)
        } catch (e: CameraException) {
            main.post { cameraErrorCallback(e) }
            null
        }
        opened?.previewResolution?.let { size ->
            cameraConfiguration.frameProcessor?.process(Frame(size, ByteArray(size.width * size.height * 3 / 2), 0))
        }
    }

    private fun configure(lens: LensPosition, c: CameraConfiguration): Opened {
        val back = lens == LensPosition.Back
        fun <T> pick(name: String, supported: Iterable<T>, selector: Iterable<T>.() -> T?): T =
            supported.selector()?.takeIf { it in supported } ?: throw CameraException("No supported $name on the $lens lens")
        pick("flash mode", if (back) Flash.values().asIterable() else listOf(Flash.Off), c.flashMode)
        pick("focus mode", if (back) FocusMode.values().toList() - FocusMode.Edof else listOf(FocusMode.Fixed), c.focusMode)
        pick("jpeg quality", 0..100, c.jpegQuality)
        pick("exposure compensation", -12..12, c.exposureCompensation)
        pick("preview fps range", listOf(FpsRange(15000, 15000), FpsRange(7000, 30000), FpsRange(30000, 30000)), c.previewFpsRange)
        pick("anti-banding mode", AntiBandingMode.values().asIterable(), c.antiBandingMode)
        c.sensorSensitivity?.let { pick("sensor sensitivity", listOf(100, 200, 400, 800), it) }
        val pictures = if (back) {
            listOf(Resolution(640, 480), Resolution(1280, 720), Resolution(1920, 1080), Resolution(2048, 1536), Resolution(2592, 1944), Resolution(4000, 3000))
        } else {
            listOf(Resolution(640, 480), Resolution(1280, 960), Resolution(1920, 1080))
        }
        val previews = listOf(Resolution(640, 480), Resolution(1280, 720), Resolution(1920, 1080))
        return Opened(pick("picture resolution", pictures, c.pictureResolution), pick("preview resolution", previews, c.previewResolution))
    }

    companion object {
        @JvmStatic
        fun with(context: Context) = FotoapparatBuilder(context)
    }
}

fun interface CameraErrorListener {
    fun onError(e: CameraException)
}

@JvmSuppressWildcards
class FotoapparatBuilder internal constructor(private val context: Context) {
    private var view: CameraView? = null
    private var scaleType = ScaleType.CenterCrop
    private var lensPosition: Iterable<LensPosition>.() -> LensPosition? = back()
    private var configuration = CameraConfiguration.default()
    private var errorCallback: (CameraException) -> Unit = {}

    fun into(view: CameraView) = apply { this.view = view }
    fun previewScaleType(scaleType: ScaleType) = apply { this.scaleType = scaleType }
    fun lensPosition(selector: Iterable<LensPosition>.() -> LensPosition?) = apply { lensPosition = selector }
    fun frameProcessor(processor: FrameProcessor?) = apply { configuration = configuration.copy(frameProcessor = processor) }
    fun cameraErrorCallback(callback: CameraErrorListener) = apply { errorCallback = callback::onError }
    fun build() = Fotoapparat(context, view ?: throw IllegalStateException("into(view) was not called"), lensPosition, scaleType, configuration, errorCallback)
}
