package com.jalberix.wialon.presentation.support

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/**
 * Does nothing without an activity.
 */
fun Activity?.showOkDialog(message: String?, title: String?, onOk: () -> Unit) {
    this ?: return
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
        .show()
}
