// Stand-in for the Fotoapparat camera library's camera failure.
package io.fotoapparat.exception.camera

open class CameraException(message: String, cause: Throwable? = null) : RuntimeException(message, cause)
