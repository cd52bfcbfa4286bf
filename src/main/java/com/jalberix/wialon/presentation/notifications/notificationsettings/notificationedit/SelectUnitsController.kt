/*
 * Lets the user check units or groups for a notification. The presenter fetches either all units,
 * as items without unit ids, or all groups, as items carrying their unit ids. The controller keeps
 * three lists: items as loaded, shown as filtered by the query, and checked as picked. Control
 * runs from onAttach to loadItems, then onItemsLoaded and filter, and the adapter binds the shown
 * rows while reading and writing checked. The checked list starts from the arguments and is
 * matched by id, so picks survive reloads, while a chip switch empties it.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.interactor.monitoring.GetGroups
import com.jalberix.wialon.domain.interactor.monitoring.GetUnits
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.model.ItemModel
import com.jalberix.wialon.presentation.support.RecyclerSelector
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.views.CheckableLinearLayout
import com.jalberix.wialon.presentation.support.views.OnCheckableClickListener
import com.jalberix.wialon.presentation.support.views.SearchView
import javax.inject.Inject

object SelectUnitsContract {
    interface ContractView : MvpView {
        fun onItemsLoaded(items: List<ItemModel>)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun loadItems(isUnits: Boolean)
    }
}

/** All the session's units, or groups with their units. */
class SelectUnitsPresenter @Inject constructor(private val getUnits: GetUnits, private val getGroups: GetGroups) :
    MvpBasePresenter<SelectUnitsContract.ContractView>(), SelectUnitsContract.Presenter {

    /**
     * Only the keys of the returned maps become items; the fourth ItemModel argument is false for
     * units and true for groups, whose unitIds are carried along. A failure never reaches the
     * view.
     */
    override fun loadItems(isUnits: Boolean) = if (isUnits) getUnits.params(false, false).execute {
        it.either({}) { units -> show(units.keys.map { unit -> ItemModel(unit.id, unit.name, unit.iconUrl, false, emptyList()) }) }
    } else getGroups.params(false, false).execute {
        it.either({}) { groups -> show(groups.keys.map { group -> ItemModel(group.id, group.name, group.iconUrl, true, group.unitIds) }) }
    }

    private fun show(items: List<ItemModel>) = ifViewAttached { view -> view.onItemsLoaded(items) }
}

/**
 * Picks the units, or the groups, a notification is for; the chips switch between the two (the
 * choice starts anew), the search field filters by name, done hands the checked ones to the listener.
 */
class SelectUnitsController<T> : BaseController<SelectUnitsContract.ContractView, SelectUnitsContract.Presenter>,
    SelectUnitsContract.ContractView where T : Controller, T : SelectUnitsController.ItemsListener {

    interface ItemsListener {
        fun itemChanged(selectedItems: List<ItemModel>)
    }

    /**
     * Defaults to units when the arguments lack the flag; the chips change it.
     */
    private var isUnits = args.getBoolean(IS_UNITS, true)
    /**
     * The starting picks, copied into a mutable list that is empty when the arguments hold none;
     * row clicks and chip switches edit it in place.
     */
    private val checked = args.getParcelableArrayList<ItemModel>(ITEMS).orEmpty().toMutableList()
    private var items = listOf<ItemModel>()
    private var query = ""
    private val itemsAdapter = ItemsAdapter()

    constructor(args: Bundle) : super(args)

    constructor(isUnits: Boolean, items: List<ItemModel>, listener: T) : super(Bundle().apply {
        putBoolean(IS_UNITS, isUnits)
        putParcelableArrayList(ITEMS, ArrayList(items))
    }) {
        // The listener is kept as the target controller, which done reads back and casts to
        // ItemsListener.
        targetController = listener
    }

    override fun createPresenter() = component.selectUnitsPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_notification_select_geofences)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.notification_units)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        view.findViewById<RecyclerSelector>(R.id.chips).apply {
            addItem(0, resources.getString(R.string.notification_units))
            addItem(1, resources.getString(R.string.notification_groups))
            selectItem(if (isUnits) 0 else 1)
            onItemSelectedListener = object : RecyclerSelector.OnItemSelectedListener {
                override fun onItemSelected(itemId: Long) {
                    // Chip 0 means units and any other id means groups.
                    isUnits = itemId == 0L
                    // Emptied on every switch, so a switch drops the earlier picks.
                    checked.clear()
                    presenter.loadItems(isUnits)
                }
            }
        }
        view.findViewById<SearchView>(R.id.searchView).setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryTextChanged(query: String) {
                // Kept so that filter applies it again when a new list arrives.
                this@SelectUnitsController.query = query
                filter()
            }
        })
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = itemsAdapter
        }
        // Hands over a copy, so later clicks do not change what the listener got; the screen
        // itself stays open.
        view.findViewById<View>(R.id.doneImageButton).setOnClickListener { (targetController as ItemsListener).itemChanged(checked.toList()) }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Reloads on every attach, so coming back shows fresh items while checked keeps its picks.
        presenter.loadItems(isUnits)
    }

    override fun onItemsLoaded(items: List<ItemModel>) {
        // Stored before the view check, so filtering works even without a view.
        this.items = items
        view?.let {
            // Progress is hidden and the empty message decided on the full list, not the filtered
            // one: a query matching nothing shows an empty list without the message.
            setVisible(false, it.findViewById(R.id.progressBar))
            setVisible(items.isEmpty(), it.findViewById(R.id.noObjectsTextView))
        }
        filter()
    }

    /** The items whose name holds the query. */
    private var shown = listOf<ItemModel>()

    private fun filter() {
        // Case-insensitive substring: query "tr" keeps "Truck 1" and "Tractor", and an empty query
        // keeps every item.
        shown = items.filter { it.name.contains(query, true) }
        itemsAdapter.notifyDataSetChanged()
    }

    inner class ItemsAdapter : RecyclerView.Adapter<ItemsAdapter.ViewHolder>() {

        override fun getItemCount() = shown.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent._inflate(R.layout.item_with_checkbox))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(shown[position])

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            fun bind(item: ItemModel) {
                v.findViewById<TextView>(R.id.unitNameTextView).text = item.name
                v.findViewById<CheckableLinearLayout>(R.id.checkableLayout).apply {
                    // Matched by id, not equality, so an item from a new load shows as checked
                    // when a pick from the arguments has its id.
                    isChecked = checked.any { it.id == item.id }
                    setOnCheckableClickListener(object : OnCheckableClickListener {
                        override fun onCheckableClick(checkable: Checkable, isChecked: Boolean) {
                            // Removing before adding keeps at most one entry per id, however many
                            // times the row is tapped.
                            checked.removeAll { it.id == item.id }
                            if (isChecked) checked += item
                        }
                    })
                }
            }
        }
    }

    companion object {
        private const val IS_UNITS = "isUnits"
        private const val ITEMS = "items"
    }
}
