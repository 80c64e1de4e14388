// Stand-in for the Fotoapparat camera library's sensor sensitivity (ISO) selectors.
package io.fotoapparat.selector

@JvmSuppressWildcards fun highestSensorSensitivity(): Iterable<Int>.() -> Int? = { maxOrNull() }
