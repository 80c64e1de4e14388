// Stand-in for the Fotoapparat camera library's flash selectors.
package io.fotoapparat.selector

import io.fotoapparat.parameter.Flash

@JvmSuppressWildcards fun off(): Iterable<Flash>.() -> Flash? = single(Flash.Off)

@JvmSuppressWildcards fun on(): Iterable<Flash>.() -> Flash? = single(Flash.On)

@JvmSuppressWildcards fun autoFlash(): Iterable<Flash>.() -> Flash? = single(Flash.Auto)

@JvmSuppressWildcards fun autoRedEye(): Iterable<Flash>.() -> Flash? = single(Flash.AutoRedEye)

@JvmSuppressWildcards fun torch(): Iterable<Flash>.() -> Flash? = single(Flash.Torch)
