/*
 * Looks up colours and dimensions and formats whole numbers with the default locale's grouping.
 * getColor and getColorFromResource are the same; this getDimenPx rounds to whole pixels.
 */
package com.jalberix.wialon.presentation.support

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.core.content.ContextCompat
import java.text.NumberFormat

fun getColor(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

fun getColorFromResource(context: Context, @ColorRes id: Int): Int = ContextCompat.getColor(context, id)

fun Context.getDimenPx(@DimenRes id: Int): Int = resources.getDimensionPixelSize(id)

fun Int.toStringWithLocale(): String = NumberFormat.getInstance().format(this)

fun Long.toStringWithLocale(): String = NumberFormat.getInstance().format(this)
