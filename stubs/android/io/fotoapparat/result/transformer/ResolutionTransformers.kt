// Stand-in for the Fotoapparat camera library's photo size transformers.
package io.fotoapparat.result.transformer

import io.fotoapparat.parameter.Resolution

fun originalResolution(): (Resolution) -> Resolution = { it }
