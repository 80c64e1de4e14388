// Stand-in for the Fotoapparat camera library's generic selectors (plus the jpeg quality, exposure
// and anti-banding ones). A selector picks one of the values a camera supports, or null.
package io.fotoapparat.selector

import io.fotoapparat.parameter.AntiBandingMode

@JvmSuppressWildcards fun <T> firstAvailable(vararg functions: Iterable<T>.() -> T?): Iterable<T>.() -> T? =
    { functions.asSequence().mapNotNull { it(this) }.firstOrNull() }

internal fun <T> single(value: T): Iterable<T>.() -> T? = { if (value in this) value else null }

@JvmSuppressWildcards fun manualJpegQuality(quality: Int): Iterable<Int>.() -> Int? = single(quality)

@JvmSuppressWildcards fun manualExposure(exposure: Int): Iterable<Int>.() -> Int? = single(exposure)

@JvmSuppressWildcards fun auto(): Iterable<AntiBandingMode>.() -> AntiBandingMode? = single(AntiBandingMode.Auto)

@JvmSuppressWildcards fun hz50(): Iterable<AntiBandingMode>.() -> AntiBandingMode? = single(AntiBandingMode.HZ50)

@JvmSuppressWildcards fun hz60(): Iterable<AntiBandingMode>.() -> AntiBandingMode? = single(AntiBandingMode.HZ60)

@JvmSuppressWildcards fun none(): Iterable<AntiBandingMode>.() -> AntiBandingMode? = single(AntiBandingMode.None)
