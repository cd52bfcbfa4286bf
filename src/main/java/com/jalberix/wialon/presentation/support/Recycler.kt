package com.jalberix.wialon.presentation.support

/**
 * A row of a list that holds rows of several types.
 */
open class RecyclerItem<T>(val item: T, val type: Int)
