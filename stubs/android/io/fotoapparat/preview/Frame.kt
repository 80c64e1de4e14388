// Stand-in for the Fotoapparat camera library's preview frames and their processor.
package io.fotoapparat.preview

import io.fotoapparat.parameter.Resolution

/** One preview frame: NV21 bytes of [size]. */
class Frame(val size: Resolution, val image: ByteArray, val rotation: Int)

interface FrameProcessor {
    fun process(frame: Frame)
}
