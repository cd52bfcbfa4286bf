package com.jalberix.wialon.presentation.support

import android.widget.Filter
import android.widget.Filterable

import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.domain.core.NamedItem

import java.util.Locale

/**
 * Adapter which can be filtered with search query
 */
abstract class FilterableRecyclerAdapter<VH, T : NamedItem> : RecyclerView.Adapter<VH>(), Filterable
        where VH : RecyclerView.ViewHolder, VH : Bindable<T> {

    /**
     * Array with all data stored
     */
    var items = mutableListOf<T>()
        private set

    /**
     * Array with data to be shown
     */
    var shownItems: List<T> = listOf()

    @JvmName("getItemsList")
    fun getItems(): MutableList<T> = items

    @JvmName("getShownItemsList")
    fun getShownItems(): List<T> = shownItems

    @JvmName("setShownItemsList")
    fun setShownItems(items: List<T>) {
        shownItems = items
    }

    /**
     * Last user input to be applied on data update
     */
    private var filteringChars: CharSequence? = null

    override fun getItemCount(): Int = shownItems.size

    override fun onBindViewHolder(holder: VH, position: Int) {
        holder.bind(shownItems[position], position)
    }

    private val filter = object : Filter() {

        override fun performFiltering(charSequence: CharSequence?): Filter.FilterResults {
            // The query is saved so setData can reapply it to new data.
            filteringChars = charSequence

            val filterResults = Filter.FilterResults()
            if (charSequence.isNullOrEmpty()) {
                filterResults.values = items
                filterResults.count = items.size
            } else {
                // Both sides are lowercased in the default locale, so "car" matches "Red Car".
                val q = charSequence.toString().toLowerCase(Locale.getDefault())
                val items = items
                        .filter { it.name.toLowerCase(Locale.getDefault()).contains(q) }
                filterResults.values = items
                filterResults.count = items.size
            }

            return filterResults
        }

        override fun publishResults(query: CharSequence, filterResults: Filter.FilterResults) {
            @Suppress("UNCHECKED_CAST")
            shownItems = filterResults.values as List<T>
            notifyDataSetChanged()
            publishFilteringResults()
        }
    }

    override fun getFilter(): Filter {
        return filter
    }

    /**
     * Set data to be shown
     *
     * @param items new data set
     */
    open fun setData(items: List<T>) {
        // A new list, so a filter pass still running on its worker thread keeps reading the old one.
        this.items = items.toMutableList()
        // With an active query, the new data goes through the filter and shownItems keeps the old
        // list until results are published.
        if (!filteringChars.isNullOrEmpty()) {
            filter.filter(filteringChars)
        } else {
            // shownItems points at the passed list, not the items copy.
            shownItems = items
            notifyDataSetChanged()
        }
    }

    /**
     * Method to override if additional checks are needed after filtering is complete
     */
    open fun publishFilteringResults(): Any = {}

}
