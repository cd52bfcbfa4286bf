/*
 * Shows a searchable list of report items of one kind and lets the user pick one for a report
 * template. The selection, template and item kind come either from the listener constructor, which
 * also copies them into args, or from the Bundle constructor on recreation. Whether the view state
 * is new or restored, the controller shows the progress bar and asks the presenter to load items
 * for the template. The presenter answers through onItemsLoaded or onFailure. A tap on a row marks
 * it, passes the item to the target controller and pops this controller. The shared selectedItem
 * decides which row shows the check mark.
 */
package com.jalberix.wialon.presentation.reports

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.FilterableRecyclerAdapter
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.SearchView
import kotlinx.android.synthetic.main.controller_reports_items.view.*
import kotlinx.android.synthetic.main.item_report_object.view.*

class ItemsController<T> :
    BaseViewStateController<ItemsContract.ContractView, ItemsContract.Presenter, ItemsState>,
    ItemsContract.ContractView
        where T : Controller, T : ItemsController.ItemsListener {

    // Holds an ItemType constant name, not the enum itself. onCreateView parses it with
    // ItemType.valueOf, so it must always be a valid name.
    private var itemType: String? = ItemType.UNITS.name
    private val itemsAdapter = ItemsAdapter()
    // Each bound row is compared against this to decide whether it shows the check mark.
    private var selectedItem: ItemModel? = null
    private var selectedTemplate: TemplateModel? = null

    // Implemented by the target controller. It receives the tapped item just before this
    // controller pops itself.
    interface ItemsListener {
        fun itemChanged(currentItem: ItemModel)
    }

    // Restore path: reads the same keys the other constructor writes. A missing itemType falls
    // back to UNITS.
    constructor(args: Bundle) : super(args) {
        selectedItem = args.getParcelable("selectedItemModel")
        selectedTemplate = args.getParcelable("selectedTemplate")
        itemType = args.getString("itemType") ?: ItemType.UNITS.name
    }

    // The values are written into args so the Bundle constructor can rebuild them. For example, a
    // template whose itemType is GEOFENCES stores "GEOFENCES", and a null template stores "UNITS".
    // The listener becomes targetController so the row click handler can reach it.
    constructor(selectedItem: ItemModel?, selectedTemplate: TemplateModel?, listener: T) {
        this.selectedItem = selectedItem
        this.selectedTemplate = selectedTemplate
        this.itemType = selectedTemplate?.itemType?.name ?: ItemType.UNITS.name
        this.args.putParcelable("selectedItemModel", selectedItem)
        this.args.putParcelable("selectedTemplate", selectedTemplate)
        this.args.putString("itemType", itemType)
        targetController = listener
    }

    override fun createPresenter() = component.getItemsPresenter()
    override fun createViewState() = ItemsState()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup, savedViewState:
        Bundle?
    ): View {

        val view = inflater.inflate(R.layout.controller_reports_items, container, false)
        view.toolbar.setNavigationOnClickListener {
            activity?.onBackPressed()
        }

        // The title follows the item kind. A string that is not a constant name makes valueOf
        // throw here.
        view.toolbar.setTitle(
            when (ItemType.valueOf(itemType!!)) {
                ItemType.UNITS -> resources?.getString(R.string.reports_object)
                ItemType.GROUPS -> resources?.getString(R.string.group)
                ItemType.GEOFENCES -> resources?.getString(R.string.geofences)
                ItemType.GEOFENCES_GROUPS -> resources?.getString(R.string.geofences_groups)
            }
        )

        view.recyclerView.setHasFixedSize(true)
        view.recyclerView.layoutManager = LinearLayoutManager(view.context)
        view.recyclerView.adapter = itemsAdapter
        // Any change of scroll state, such as the start of a drag, hides the keyboard.
        view.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                hideKeyboard()
            }
        })
        // Every query change runs the adapter's Filter again, so the visible rows follow the
        // search text.
        view.searchView.setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryTextChanged(query: String) {
                itemsAdapter.filter.filter(query)
            }
        })

        return view

    }

    // Items are fetched again after restoration, so the loaded list itself is not kept in the view
    // state.
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        showProgressBar(true)
        presenter.loadItems(selectedTemplate)
    }

    // Shows the empty-list text. It then turns the progress bar off, which makes the recycler view
    // visible again.
    override fun onFailure() {
        view?.let {
            it.findViewById<TextView>(R.id.noObjectsTextView)?.visible()
        }
        showProgressBar(false)
    }

    // An empty result leaves the adapter's current data unchanged and only reveals the empty-list
    // text.
    override fun onItemsLoaded(items: List<ItemModel>) {
        if (items.isNotEmpty()) {
            itemsAdapter.setData(items)
        } else {
            view?.let {
                it.findViewById<TextView>(R.id.noObjectsTextView)?.visible()
            }
        }
        showProgressBar(false)
    }

    override fun onNewViewStateInstance() {
        showProgressBar(true)
        presenter.loadItems(selectedTemplate)
    }

    // The progress bar and the list are shown alternately. view!! means this may only be called
    // while a view is attached.
    fun showProgressBar(show: Boolean) {
        setVisible(show, view!!.progressBar)
        setVisible(!show, view!!.recyclerView)
    }

    // Declared inner so its holders can reach selectedItem, targetController, router and
    // hideKeyboard of the enclosing controller.
    inner class ItemsAdapter : FilterableRecyclerAdapter<ItemsAdapter.ViewHolder, ItemModel>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_report_object))
        }

        inner class ViewHolder(val v: View) : RecyclerView.ViewHolder(v), Bindable<ItemModel> {
            lateinit var item: ItemModel

            init {
                // The click relies on bind having set the lateinit item first. The listener is
                // notified before the pop, while the target is still reachable.
                v.setOnClickListener {
                    hideKeyboard()
                    v.checkImageView.visible()
                    (targetController as ItemsListener).itemChanged(item)
                    router.popController(this@ItemsController)
                }
            }

            override fun bind(itemmodel: ItemModel, position: Int) {
                item = itemmodel

                // The check mark is shown only for the currently selected item
                val newId = item.id
                // Both id and geoFenceResourceId must match. For example, two rows with id 5 but
                // different geoFenceResourceId values leave only the matching one checked.
                if (selectedItem != null && newId == selectedItem!!.id) {
                    if (item.geoFenceResourceId == selectedItem!!.geoFenceResourceId) {
                        v.checkImageView.visible()
                    } else {
                        v.checkImageView.invisible()
                    }
                } else {
                    v.checkImageView.invisible()
                }

                // A geofence row without an icon URL gets a drawable chosen by its geofence type,
                // with a null type treated as 0. Every other row loads its URL and falls back to
                // the default car drawable.
                if (item.itemType == ItemType.GEOFENCES && item.iconUrl == null) {
                    v.unitIconImageView.setImageDrawable(
                        v.context.getDrawable(
                            GeoFenceWithVisibleState.getDrawableForGeoFenceType(item.geoFenceType ?: 0)
                        )
                    )
                } else {
                    v.unitIconImageView.setUrlWithDefaultDrawable(
                        item.iconUrl,
                        R.drawable.ic_car_default,
                        v.context.getDimenPx(R.dimen.default_list_item_image_size)
                    )
                }

                // Geofence group rows hide the icon and bracket the name, so "Depots" becomes "[
                // Depots ]".
                if (item.itemType == ItemType.GEOFENCES_GROUPS) {
                    v.unitIconImageView.gone()
                    v.unitNameTextView.text = "[ ".plus(item.name).plus(" ]")
                } else {
                    v.unitIconImageView.visible()
                    v.unitNameTextView.text = item.name
                }
            }
        }
    }

}
