package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText

/**
 * A text field for a value whose unit is told around it.
 */
class EditTextWithSuffix @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs)
