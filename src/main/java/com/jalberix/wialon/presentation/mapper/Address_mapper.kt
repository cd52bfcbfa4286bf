/*
 * Turns a list of address or zone models into one styled line of text: names are joined with ", ",
 * and each entry that has a color gets a small filled circle in that color just before its name.
 */
package com.jalberix.wialon.presentation.mapper

import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.DynamicDrawableSpan
import android.text.style.ImageSpan

import com.jalberix.wialon.presentation.model.AddressModel

fun convertToZoneOrAddress(addresses: List<AddressModel>?): Spanned {
    val spannableStringBuilder = SpannableStringBuilder()
    // A null or empty list gives empty text, not null.
    if (addresses.isNullOrEmpty()) {
        return spannableStringBuilder.append("")
    }

    addresses.forEachIndexed { index, item ->
        if (index != 0) {
            spannableStringBuilder.append(", ")
        }
        val shapeDrawable = ShapeDrawable(OvalShape())
        item.color?.let {
            // OR-ing with Color.BLACK sets the alpha byte to 0xFF, so an RGB value without alpha,
            // such as 0x00FF00, is drawn as opaque green.
            shapeDrawable.paint.color = Color.BLACK or it
            // Ten density-independent pixels in device pixels; at density 2.0 the dot is 20 by 20
            // pixels.
            val size = (10 * Resources.getSystem().displayMetrics.density).toInt()
            shapeDrawable.setBounds(0, 0, size, size)
            val span = ImageSpan(shapeDrawable, DynamicDrawableSpan.ALIGN_BASELINE)
            // The image span covers only this one space character, so the dot is drawn in its
            // place, and the next space keeps the dot apart from the name.
            spannableStringBuilder.append(" ")
            spannableStringBuilder.setSpan(
                span,
                spannableStringBuilder.length - 1,
                spannableStringBuilder.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spannableStringBuilder.append(" ")
        }
        spannableStringBuilder.append(item.name)
    }
    return spannableStringBuilder
}
