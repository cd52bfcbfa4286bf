/*
 * Lets a host's search field filter a list and learn the list's hint through
 * SearchHintReadyListener once it is ready.
 */
package com.jalberix.wialon.presentation

/**
 * A list screen that a search field above it filters.
 */
interface FilterableController {
    fun filter(query: String)

    /** The search field's hint for this list; value is the list's size where it tells. */
    fun getSearchHint(value: Int): String?

    fun setSearchHintReadyListener(searchHintReadyListener: SearchHintReadyListener?)
}

interface SearchHintReadyListener {
    fun onSearchHintReady(hint: String?)
}
