package club.weldebex.presentation.presenters

import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Создание логгера для заданного класса.
 */
inline fun <reified T> T.logger(): Logger = LoggerFactory.getLogger(T::class.java)
