// Stand-in for the Fotoapparat camera library's focus mode selectors.
package io.fotoapparat.selector

import io.fotoapparat.parameter.FocusMode

@JvmSuppressWildcards fun fixed(): Iterable<FocusMode>.() -> FocusMode? = single(FocusMode.Fixed)

@JvmSuppressWildcards fun infinity(): Iterable<FocusMode>.() -> FocusMode? = single(FocusMode.Infinity)

@JvmSuppressWildcards fun macro(): Iterable<FocusMode>.() -> FocusMode? = single(FocusMode.Macro)

@JvmSuppressWildcards fun autoFocus(): Iterable<FocusMode>.() -> FocusMode? = single(FocusMode.Auto)

@JvmSuppressWildcards fun continuousFocusPicture(): Iterable<FocusMode>.() -> FocusMode? = single(FocusMode.ContinuousFocusPicture)

@JvmSuppressWildcards fun edof(): Iterable<FocusMode>.() -> FocusMode? = single(FocusMode.Edof)
