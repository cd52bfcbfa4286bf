/*
 * Writes error messages to the Android log under one fixed tag.
 */
package com.jalberix.wialon

import android.util.Log

/** Logs the message as an error of the app. */
fun e(message: String) {
    Log.e("Fleet tracking", message)
}
