/*
 * A server error: a numeric code, default 0, and a message, default empty.
 */
package com.jalberix.wialon.remote.model

class Error(val code: Int = 0, val message: String = "")
