/*
 * Shows units in a RecyclerView and filters them by name through Android's Filter. update stores
 * the full list and either shows it directly or reruns the filter with the last query.
 * publishResults then swaps in the filtered list and scrolls to the top only when the query
 * differs from the previous one. Each ViewHolder keeps its bound unit so the click and long-click
 * handlers can pass it, with a menu item id, to the item listener.
 */
package com.jalberix.wialon.presentation.main.units

import android.text.SpannableStringBuilder
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.showUnitInfoActions

class UnitsListAdapter(private val view: RecyclerView, private val onItemClickListener: OnItemClickListener<UnitModel>)
    : RecyclerView.Adapter<UnitsListAdapter.ViewHolder>(), Filterable {

    /**
     * Full list from the last update; filtering always starts from it.
     */
    private var units: List<UnitModel> = emptyList()
    /**
     * The list the adapter actually binds; item count and item ids come from here.
     */
    private var shownUnits: List<UnitModel> = emptyList()
    private var filteringChars: CharSequence? = null
    /**
     * Set when a query differs from the previous one and cleared once the list scrolls to the top.
     * Re-filtering with the same query therefore keeps the scroll position.
     */
    private var isFilterChanged: Boolean = false
    var isReportExecuting = false
    private val filter = object : Filter() {
        // Runs on the Filter's worker thread. A unit matches when the query is a case-insensitive
        // substring of its name.
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            if (filteringChars != charSequence) {
                isFilterChanged = true
            }
            filteringChars = charSequence

            val filterResults = FilterResults()
            if (charSequence != null && charSequence.isNotEmpty()) {
                val filtered = mutableListOf<UnitModel>()
                for (unitModel in units) {
                    if (unitModel.name.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        filtered.add(unitModel)
                    }
                }
                filterResults.values = filtered
                filterResults.count = filtered.size

            } else {
                // A null or empty query passes the full list through unchanged.
                filterResults.values = units
                filterResults.count = units.size
            }
            return filterResults
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            @Suppress("UNCHECKED_CAST")
            shownUnits = filterResults.values as List<UnitModel>
            notifyDataSetChanged()

            if (isFilterChanged) {
                isFilterChanged = false
                view.scrollToPosition(0)
            }
        }

    }

    override fun getFilter(): Filter {
        return filter
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(UnitView(parent.context), onItemClickListener)
    }

    override fun getItemId(position: Int): Long {
        return shownUnits[position].id
    }

    override fun getItemCount(): Int {
        return shownUnits.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(shownUnits[position])
    }

    /**
     * With an active query, the new list appears only after the asynchronous filter publishes its
     * results.
     */
    fun update(units: List<UnitModel>) {
        this.units = units

        if (filteringChars?.isNotEmpty() == true) {
            filter.filter(filteringChars)

        } else {
            shownUnits = units
            notifyDataSetChanged()
        }
    }

    inner class ViewHolder(val v: UnitView, onItemClickListener: OnItemClickListener<UnitModel>?)
        : RecyclerView.ViewHolder(v) {

        var unit: UnitModel? = null
        var isClickable = true

        init {
            v.setOnClickListener { v ->
                if (isClickable) {
                    // A plain click passes 0 as the item id, while long-click menu picks pass
                    // their own itemId.
                    onItemClickListener?.onItemClick(unit!!, v, 0)
                }
            }
            v.setOnLongClickListener {
                // The report entry is offered only when the unit has report templates and the
                // presenter reports no running report. The position entry needs a known position.
                v.showUnitInfoActions(unit!!.hasCommands, unit!!.hasReportTemplates && !unitListPresenter.isReportExecuting(),
                        unit?.position != null) { item ->
                    onItemClickListener?.onItemClick(unit!!, v, item.itemId)
                    return@showUnitInfoActions true
                }

                return@setOnLongClickListener true
            }
        }

        fun bind(unit: UnitModel) {
            // The address is cleared only when the holder gets a different unit, so rebinding the
            // same unit keeps its shown address.
            if (this.unit == null || this.unit!!.id != unit.id) {
                v.updateAddress(SpannableStringBuilder().append(""))
            }
            this.unit = unit
            v.setUnitModel(unit)
            isClickable = true
        }


    }

    /**
     * Must be assigned before any long press, because the long-click handler reads it.
     */
    lateinit var unitListPresenter : UnitsListContract.Presenter

}
