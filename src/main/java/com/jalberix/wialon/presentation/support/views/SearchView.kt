package com.jalberix.wialon.presentation.support.views

import android.content.Context
import android.util.AttributeSet
import android.widget.EditText
import android.widget.FrameLayout
import com.jalberix.wialon.presentation.support.onTextChanged

/**
 * A search field that tells its listener each change of the query.
 */
class SearchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface OnSearchQueryListener {
        fun onQueryTextChanged(query: String)
    }

    private val editText = EditText(context).apply { setSingleLine() }

    init {
        addView(editText, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    fun setOnSearchQueryListener(listener: OnSearchQueryListener) = editText.onTextChanged { listener.onQueryTextChanged(it) }

    fun setHint(hint: String) {
        editText.hint = hint
    }
}
