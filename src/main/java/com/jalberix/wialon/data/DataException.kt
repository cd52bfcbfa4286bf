/*
 * Data-layer exception carrying an integer code besides message and cause.
 */
package com.jalberix.wialon.data

open class DataException(
    val code: Int = 0, message: String = "", cause: Throwable? = null
) : Exception(message, cause)
