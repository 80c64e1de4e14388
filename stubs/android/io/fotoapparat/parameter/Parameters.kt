// Stand-in for the Fotoapparat camera library's parameter types (resolution, scale type, flash,
// focus, lens, anti-banding, fps range).
package io.fotoapparat.parameter

data class Resolution(@JvmField val width: Int, @JvmField val height: Int) {
    internal val area: Int get() = width * height
}

enum class ScaleType { CenterCrop, CenterInside }

enum class Flash { Off, On, Auto, AutoRedEye, Torch }

enum class FocusMode { Fixed, Infinity, Macro, Auto, ContinuousFocusPicture, Edof }

enum class LensPosition { Back, Front }

enum class AntiBandingMode { Auto, HZ50, HZ60, None }

/** Frames per second times 1000, as the camera reports them. */
data class FpsRange(val min: Int, val max: Int)
