// Stand-in for the Fotoapparat camera library's preview fps range selectors.
package io.fotoapparat.selector

import io.fotoapparat.parameter.FpsRange

@JvmSuppressWildcards fun highestFps(): Iterable<FpsRange>.() -> FpsRange? = { maxWithOrNull(compareBy({ it.max }, { it.min })) }
