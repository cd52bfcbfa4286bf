/*
 * A Conductor screen for picking geofences and an inside or outside mode for a notification
 * trigger, then handing the edited trigger JSON back to the controller that opened it. A
 * constructor parses the incoming params string into checkedItems and isInGeoFence.
 * onNewViewStateInstance asks the presenter for geofences, which arrive in onGeoFencesLoaded and
 * fill a filterable checkbox list. Chip taps, checkbox toggles and the done button all read or
 * change the same two fields. The done button merges them into the original JSON and passes the
 * result to parametersChanged on targetController.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.Filterable
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.R
import com.jalberix.wialon.toInt
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support.RecyclerSelector
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.OnCheckableClickListener
import com.jalberix.wialon.presentation.support.views.SearchView
import kotlinx.android.synthetic.main.controller_notification_select_geofences.view.*
import kotlinx.android.synthetic.main.item_with_checkbox.view.*

class TriggerTypeGeoFenceController<T>
    : BaseViewStateController<TriggerTypeGeoFenceContract.ContractView, TriggerTypeGeoFenceContract.Presenter, TriggerTypeGeofenceState>,
        TriggerTypeGeoFenceContract.ContractView
        where T : Controller, T : TriggerParameterListnerer {

    // Rebuilds the controller from its args bundle. A missing "params" entry becomes "{}", which
    // parses to an object with no keys and leaves both defaults in place.
    constructor(args: Bundle) : super(args) {
        params = args.getString("params") ?: "{}"
        parseParam(params)
    }

    // Copies params into args so the bundle constructor can rebuild this controller with the same
    // input; the listener is kept as targetController for the done button.
    constructor(params: String, listener: T) : super() {
        this.params = params
        this.targetController = listener
        args.putString("params", params)
        parseParam(params)
    }

    private fun parseParam(params: String) {
        // Empty text or the literal "null" keeps the defaults.
        if (params.isEmpty() || params == "null") return
        val json = JsonParser().parse(params).asJsonObject
        if (json.has("geozone_ids")) {
            val ids = json["geozone_ids"].asString
            // Entries look like resourceId_geofenceId; a "gr" marker is stripped first
            ids.split(",").forEach {
                try {
                    // For example "12_34" and "gr12_34" both give Pair(12, 34). An entry with no
                    // underscore makes getOrNull(1) return null, so the !! throws. A non-numeric
                    // part throws NumberFormatException. The catch drops either kind of entry and
                    // keeps the rest.
                    checkedItems.add(Pair(it.replace("gr", "").split("_").getOrNull(0)?.toLong()!!,
                            it.replace("gr", "").split("_").getOrNull(1)?.toLong()!!))
                } catch (ignored: Exception) {
                }
            }
        }
        if (json.has("type")) {
            // Only 0 means inside; any other number means outside. The done button writes back 0
            // for inside and 1 for outside.
            isInGeoFence = json["type"].asInt == 0
        }
    }

    // Set by both constructors before parseParam runs, and read again by the done button.
    private lateinit var params: String

    // Pairs of (resourceId, id), shared by parsing, row binding, checkbox toggles and the done
    // button.
    private val checkedItems = mutableListOf<Pair<Long, Long>>()
    // Stays true when the params carry no "type".
    private var isInGeoFence = true

    override fun createPresenter() = component.triggerTypeGeoFencePresenter

    override fun createViewState(): TriggerTypeGeofenceState {
        return TriggerTypeGeofenceState()
    }

    // The full loaded list. The done button folds over it, so saved ids follow this order, and
    // checked pairs not in it are dropped.
    var geofences: List<GeoFenceDomainEntity> = listOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup,
                              savedViewState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.controller_notification_select_geofences, container, false)
        val chipsRecyclerView = rootView.chips
        // Chip id 1 is inside and 0 is outside, matching the listener below.
        chipsRecyclerView.addItem(1, activity!!.getString(R.string.tab_in_geofence))
        chipsRecyclerView.addItem(0, activity!!.getString(R.string.tab_out_geofence))
        chipsRecyclerView.onItemSelectedListener = (object : RecyclerSelector.OnItemSelectedListener {
            override fun onItemSelected(id: Long) {
                isInGeoFence = id == 1L
            }
        })
        rootView.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }
        rootView.recyclerView.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(rootView.context)
            adapter = itemsAdapter
            // Any change in scroll state hides the keyboard.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboard()
                }
            })
        }
        rootView.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryTextChanged(query: String) {
                // An android.widget.Filter runs performFiltering off the main thread and
                // publishResults on it.
                itemsAdapter.filter.filter(query)
            }
        })
        // For example, geofences (5,1), (5,2) and (7,3), with the last two checked, fold to
        // "5_2,7_3," and removeSuffix leaves "5_2,7_3". No "gr" marker is written back.
        rootView.doneImageButton.setOnClickListener {
            hideKeyboard()
            val ids = geofences.fold("", { ids, item ->
                if (checkedItems.contains(Pair(item.resourceId, item.id))) {
                    "$ids${item.resourceId}_${item.id},"
                } else {
                    ids
                }
            }).removeSuffix(",")
            // Starts from the original params so keys this screen does not manage are kept.
            val json = if (params.isNotEmpty() && params != "null") {
                JsonParser().parse(params).asJsonObject
            } else {
                JsonObject()
            }
            // Missing keys get defaults, while geozone_ids and type are always replaced with the
            // current selection.
            json.apply {
                if (!has("sensor_type")) {
                    addProperty("sensor_type", "")
                }
                if (!has("sensor_name_mask")) {
                    addProperty("sensor_name_mask", "")
                }
                if (!has("lower_bound")) {
                    addProperty("lower_bound", 0)
                }
                if (!has("upper_bound")) {
                    addProperty("upper_bound", 0)
                }
                if (!has("merge")) {
                    addProperty("merge", 0)
                }
                if (has("geozone_ids")) {
                    remove("geozone_ids")
                }
                addProperty("geozone_ids", ids)
                if (has("type")) {
                    remove("type")
                }
                addProperty("type", if (isInGeoFence) 0 else 1)
                if (!has("min_speed")) {
                    addProperty("min_speed", 0)
                }
                if (!has("max_speed")) {
                    addProperty("max_speed", 0)
                }
                if (!has("lo")) {
                    // When absent, "lo" defaults to OR for inside and AND for outside.
                    addProperty("lo", if (isInGeoFence) "OR" else "AND")
                }
            }
            (targetController as TriggerParameterListnerer).parametersChanged(json.toString())
        }
        // Saving is only offered once at least one geofence is checked. OnItemCheckedListener
        // keeps this in step on every toggle.
        setVisible(checkedItems.isNotEmpty(), rootView.doneImageButton)
        return rootView
    }

    // Selects the chip from isInGeoFence without asking the presenter for geofences again.
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        showProgressBar(true)
        view?.chips?.selectItem(isInGeoFence.toInt().toLong())
    }

    // Called when loading fails; it shows the empty message and swaps the progress bar back for
    // the list.
    override fun onFailure() {
        view?.noObjectsTextView?.visible()
        showProgressBar(false)
    }

    // Fresh state: shows progress, syncs the chip, then loads. The result comes back through
    // onGeoFencesLoaded or onFailure.
    override fun onNewViewStateInstance() {
        showProgressBar(true)
        view?.chips?.selectItem(isInGeoFence.toInt().toLong())
        presenter.loadGeoFences()
    }

    override fun onGeoFencesLoaded(items: List<GeoFenceDomainEntity>) {
        geofences = items
        // An empty result leaves the adapter untouched and shows the "no objects" text. Progress
        // is hidden either way.
        if (items.isNotEmpty()) {
            itemsAdapter.setData(items)
        } else {
            view?.noObjectsTextView?.visible()
        }
        showProgressBar(false)
    }

    private val itemsAdapter: ItemsAdapter = ItemsAdapter()

    // Needs an attached view, because both lookups use !!.
    fun showProgressBar(show: Boolean) {
        setVisible(show, view!!.progressBar)
        setVisible(!show, view!!.recyclerView)
    }

    // items holds every geofence and shownItems the filtered subset. Row positions always index
    // shownItems.
    inner class ItemsAdapter : RecyclerView.Adapter<ItemsAdapter.ViewHolder>(), Filterable {
        private val itemCheckedListener = OnItemCheckedListener()

        val items = mutableListOf<GeoFenceDomainEntity>()
        var shownItems = listOf<GeoFenceDomainEntity>()

        override fun getFilter(): android.widget.Filter {
            return itemFilter
        }

        private val itemFilter = object : android.widget.Filter() {
            override fun performFiltering(constraint: CharSequence?): FilterResults {
                val results = FilterResults()
                // A null or empty query returns the full list itself.
                if (constraint.isNullOrEmpty()) {
                    results.values = items
                    results.count = items.size
                } else {
                    val filteredItems = mutableListOf<GeoFenceDomainEntity>()
                    // Case-insensitive substring match on the name.
                    items
                            .filter { it.name.toLowerCase().contains(constraint.toString().toLowerCase()) }
                            .forEach { filteredItems.add(it) }
                    results.values = filteredItems
                    results.count = filteredItems.size
                }
                return results
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                shownItems = results.values as List<GeoFenceDomainEntity>
                notifyDataSetChanged()
            }

        }

        /**
         * Replaces all data and shows it unfiltered, so any query already in the search box is not
         * reapplied until its text changes.
         */
        fun setData(items: List<GeoFenceDomainEntity>) {
            this.items.clear()
            this.items.addAll(items)
            shownItems = items
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemsAdapter.ViewHolder {
            return ViewHolder(_inflate(parent, R.layout.item_with_checkbox))
        }

        override fun getItemCount() = shownItems.size

        override fun onBindViewHolder(holder: ItemsAdapter.ViewHolder, position: Int) {
            holder.bind(shownItems[position])
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            lateinit var item: GeoFenceDomainEntity

            init {
                v.checkableLayout.setOnCheckableClickListener(CheckableClickListener())
            }

            fun bind(item: GeoFenceDomainEntity) {
                this.item = item
                v.unitNameTextView.text = item.name
                // Checked state comes from checkedItems, so recycled rows always show the current
                // selection.
                v.checkableLayout.isChecked = checkedItems.contains(Pair(item.resourceId, item.id))
            }

            private inner class CheckableClickListener : OnCheckableClickListener {
                override fun onCheckableClick(checkable: Checkable, isChecked: Boolean) {
                    // adapterPosition is read at click time and indexes shownItems.
                    itemCheckedListener.onItemChecked(adapterPosition, isChecked)
                }
            }
        }

        inner class OnItemCheckedListener {
            fun onItemChecked(position: Int, isChecked: Boolean) {
                // Using shownItems means a toggle made while filtered hits the geofence the user
                // actually sees.
                val geozone = shownItems[position]
                if (isChecked) {
                    checkedItems.add(Pair(geozone.resourceId, geozone.id))
                } else {
                    checkedItems.remove(Pair(geozone.resourceId, geozone.id))
                }
                // Keeps the done button visible only while at least one pair is checked.
                setVisible(checkedItems.isNotEmpty(), view!!.doneImageButton)
            }
        }
    }
}
