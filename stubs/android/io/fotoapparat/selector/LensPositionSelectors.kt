// Stand-in for the Fotoapparat camera library's lens position selectors.
package io.fotoapparat.selector

import io.fotoapparat.parameter.LensPosition

@JvmSuppressWildcards fun back(): Iterable<LensPosition>.() -> LensPosition? = single(LensPosition.Back)

@JvmSuppressWildcards fun front(): Iterable<LensPosition>.() -> LensPosition? = single(LensPosition.Front)
