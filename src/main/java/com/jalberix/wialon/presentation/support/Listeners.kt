/*
 * Callbacks for binding a list item and for clicks on rows.
 */
package com.jalberix.wialon.presentation.support

import android.view.View

interface Bindable<T> {
    fun bind(item: T, position: Int)
}

interface OnItemClickListener<T> {
    fun onItemClick(item: T, v: View, position: Int)
}
