/*
 * Works the soft keyboard and text views: hiding and showing the keyboard, turning phone numbers
 * and web addresses into links, reporting text changes, and styling a value and its unit in two
 * appearances.
 */
package com.jalberix.wialon.presentation.support

import android.app.Activity
import android.content.Context
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.TextAppearanceSpan
import android.text.util.Linkify
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.annotation.StyleRes

/**
 * Takes the focused view's window token, or the decor view's when nothing has focus, so it still
 * works with no focused field.
 */
fun Activity.hideSoftKeyboard() {
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow((currentFocus ?: window.decorView).windowToken, 0)
}

@JvmName("hideSoftKeyboardOf")
fun hideSoftKeyboard(activity: Activity) = activity.hideSoftKeyboard()

fun View.showSoftKeyboard() {
    // Focus comes first, since the input method shows only for the focused view.
    requestFocus()
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
}

fun TextView.linkifyPhonesAndUrls() {
    Linkify.addLinks(this, Linkify.PHONE_NUMBERS or Linkify.WEB_URLS)
}

/** Tells each change of the text. */
fun TextView.onTextChanged(listener: (String) -> Unit) = addTextChangedListener(object : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    // Reports after each change, with the whole text; a null editable becomes "null" through
    // toString.
    override fun afterTextChanged(s: Editable?) = listener(s.toString())
})

/**
 * The text's first word (up to the first space) in the first style, the rest in the second: a
 * value and its unit.
 */
fun Context.twoFontFormatted(text: String, @StyleRes first: Int, @StyleRes second: Int): Spanned = SpannableString(text).apply {
    // "12 km/h" splits at 2, so "12" takes the first style and " km/h" the second. With no space,
    // the whole text takes the first style and the second span is empty.
    val split = text.indexOf(' ').takeIf { it >= 0 } ?: text.length
    setSpan(TextAppearanceSpan(this@twoFontFormatted, first), 0, split, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    setSpan(TextAppearanceSpan(this@twoFontFormatted, second), split, text.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}
