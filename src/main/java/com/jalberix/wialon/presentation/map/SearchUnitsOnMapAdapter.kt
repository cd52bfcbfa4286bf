/*
 * Shows a searchable list of units for the map. setUnitData turns UnitModel values into the full
 * list, items, and empties the shown list, mUnits, so no rows appear until the filter runs with
 * some text. Filter.filter runs performFiltering on a worker thread to match names against items,
 * then runs publishResults on the UI thread, which swaps mUnits and redraws. Each bound row gets a
 * click handler that passes its item and position to the optional listener.
 */
package com.jalberix.wialon.presentation.map

import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityItem
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.views.IconImageView

import kotlinx.android.extensions.LayoutContainer

class SearchUnitsOnMapAdapter(onItemClickListener: OnItemClickListener<ContentVisibilityItem>?) :
    RecyclerView.Adapter<SearchUnitsOnMapAdapter.SearchUnitsOnMapViewHolder>(), Filterable {

    /**
     * Full unfiltered list. Only setUnitData replaces it, and performFiltering reads it.
     */
    private var items: MutableList<ContentVisibilityItem> = arrayListOf()
    /**
     * Rows currently shown. publishResults replaces it, and setUnitData clears it.
     */
    private var mUnits: MutableList<ContentVisibilityItem> = arrayListOf()

    private val filter = object : Filter() {
        override fun publishResults(charSequence: CharSequence, filterResults: Filter.FilterResults) {
            // values stays null when the query was null or empty, so the list then becomes empty
            // instead of showing every unit.
            mUnits = if (filterResults.values != null) {
                // Unchecked cast. performFiltering only ever stores an ArrayList of
                // ContentVisibilityItem here.
                filterResults.values as MutableList<ContentVisibilityItem>
            } else {
                arrayListOf()
            }
            notifyDataSetChanged()
        }

        override fun performFiltering(charSequence: CharSequence?): Filter.FilterResults {
            val results = Filter.FilterResults()
            // A blank query leaves count at 0 and values at null, which publishResults turns into
            // zero rows.
            if (charSequence?.isNotEmpty() == true) {
                val foundUnits = ArrayList<ContentVisibilityItem>()
                for (unit in items) {
                    // Case-insensitive substring match, using the default locale. For example, the
                    // query "Tr" matches both "Truck 7" and "Actros".
                    if (unit.name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        foundUnits.add(unit)
                    }
                }
                results.values = foundUnits
                results.count = foundUnits.size
            }
            return results
        }
    }

    private val onItemClickListener: OnItemClickListener<ContentVisibilityItem>?

    init {
        this.onItemClickListener = onItemClickListener
    }

    fun setUnitData(list: List<UnitModel>) {
        // A new list, so a filter pass still running on its worker thread keeps reading the old one.
        items = list.mapTo(arrayListOf()) { ContentVisibilityItem(it) }
        // After new data the visible list stays empty until the filter is run again.
        mUnits.clear()
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter? {
        return filter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchUnitsOnMapViewHolder {
        return SearchUnitsOnMapViewHolder(parent._inflate(R.layout.item_search_on_map))
    }

    override fun onBindViewHolder(holder: SearchUnitsOnMapViewHolder, position: Int) {
        holder.bind(mUnits[position])

        // The handler is replaced on every bind. It captures the position from that bind and reads
        // mUnits when the click happens.
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onItemClickListener?.onItemClick(this@SearchUnitsOnMapAdapter.mUnits[position], holder.itemView, position)
            }
        })
    }

    override fun getItemCount(): Int {
        return mUnits.size
    }

    inner class SearchUnitsOnMapViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {

        /**
         * The views are looked up by id on each bind. ic_car_default is drawn when the icon URL
         * gives no image.
         */
        fun bind(item: ContentVisibilityItem) {
            containerView.findViewById<TextView>(R.id.unitNameTextView).text = item.name

            containerView.findViewById<IconImageView>(R.id.unitIconImageView)
                .setUrlWithDefaultDrawable(
                    item.iconUrl,
                    R.drawable.ic_car_default,
                    containerView.context.getDimenPx(R.dimen.default_list_item_image_size)
                )

        }
    }
}
