/*
 * Inflates a layout with the group as its parent, so it gets the group's layout params, and
 * attaches it only when asked. The other two forms call the same inflater.
 */
package com.jalberix.wialon.presentation.support

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes

fun ViewGroup._inflate(@LayoutRes id: Int, attachToRoot: Boolean = false): View =
    LayoutInflater.from(context).inflate(id, this, attachToRoot)

fun _inflate(parent: ViewGroup, @LayoutRes id: Int): View = parent._inflate(id)

fun ViewGroup.inflate(@LayoutRes id: Int): View = _inflate(id)
