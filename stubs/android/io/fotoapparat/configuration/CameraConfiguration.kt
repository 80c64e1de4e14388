// Stand-in for the Fotoapparat camera library's configuration: one selector per camera parameter.
package io.fotoapparat.configuration

import io.fotoapparat.parameter.AntiBandingMode
import io.fotoapparat.parameter.Flash
import io.fotoapparat.parameter.FocusMode
import io.fotoapparat.parameter.FpsRange
import io.fotoapparat.parameter.Resolution
import io.fotoapparat.preview.FrameProcessor
import io.fotoapparat.selector.*

@JvmSuppressWildcards
data class CameraConfiguration(
    val flashMode: Iterable<Flash>.() -> Flash? = off(),
    val focusMode: Iterable<FocusMode>.() -> FocusMode? = firstAvailable(continuousFocusPicture(), autoFocus(), fixed()),
    val jpegQuality: Iterable<Int>.() -> Int? = manualJpegQuality(90),
    val exposureCompensation: Iterable<Int>.() -> Int? = manualExposure(0),
    val frameProcessor: FrameProcessor? = null,
    val previewFpsRange: Iterable<FpsRange>.() -> FpsRange? = highestFps(),
    val antiBandingMode: Iterable<AntiBandingMode>.() -> AntiBandingMode? = firstAvailable(auto(), hz50(), hz60(), none()),
    val sensorSensitivity: (Iterable<Int>.() -> Int?)? = null,
    val pictureResolution: Iterable<Resolution>.() -> Resolution? = { maxByOrNull { it.area } },
    val previewResolution: Iterable<Resolution>.() -> Resolution? = { maxByOrNull { it.area } }
) {
    @JvmSuppressWildcards
    class Builder internal constructor() {
        private var c = CameraConfiguration()

        fun flash(selector: Iterable<Flash>.() -> Flash?) = apply { c = c.copy(flashMode = selector) }
        fun focusMode(selector: Iterable<FocusMode>.() -> FocusMode?) = apply { c = c.copy(focusMode = selector) }
        fun previewFpsRange(selector: Iterable<FpsRange>.() -> FpsRange?) = apply { c = c.copy(previewFpsRange = selector) }
        fun sensorSensitivity(selector: Iterable<Int>.() -> Int?) = apply { c = c.copy(sensorSensitivity = selector) }
        fun photoResolution(selector: Iterable<Resolution>.() -> Resolution?) = apply { c = c.copy(pictureResolution = selector) }
        fun frameProcessor(processor: FrameProcessor?) = apply { c = c.copy(frameProcessor = processor) }
        fun build() = c
    }

    companion object {
        @JvmStatic fun builder() = Builder()
        @JvmStatic fun default() = CameraConfiguration()
    }
}
