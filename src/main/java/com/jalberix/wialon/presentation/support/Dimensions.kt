/*
 * Returns a dimension resource in pixels as an unrounded float.
 */
package com.jalberix.wialon.presentation.support

import android.content.Context
import androidx.annotation.DimenRes

fun getDimenPx(context: Context, @DimenRes id: Int): Float = context.resources.getDimension(id)
