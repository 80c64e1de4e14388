// Stand-in for the Fotoapparat camera library's aspect ratio selectors.
package io.fotoapparat.selector

import io.fotoapparat.parameter.Resolution
import kotlin.math.abs

/** Applies [selector] to the 4:3 resolutions only. */
@JvmSuppressWildcards fun standardRatio(selector: Iterable<Resolution>.() -> Resolution?): Iterable<Resolution>.() -> Resolution? =
    { filter { abs(it.width * 3 - it.height * 4) <= it.height / 50 }.selector() }
