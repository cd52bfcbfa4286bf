/*
 * A Conductor controller with a Mosby view state for the units tab. onCreateView builds the list's
 * adapter with stable ids. The presenter loads units on a new or restored state and whenever the
 * tab turns active while attached, and its answer comes back through onUnitsLoaded, which fills
 * the adapter, toggles the empty text and reports the search hint. Search text goes to the
 * adapter's Filter, and a row's action goes through onUnitClick to the presenter or to a
 * full-screen controller.
 */
package com.jalberix.wialon.presentation.main.units

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.FilterableController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.SearchHintReadyListener
import com.jalberix.wialon.presentation.commands.CommandsListController
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.showNavigationApps
import java.util.Locale

/**
 * The monitoring screen's units tab: the session's units; a tap opens a unit, a long press its
 * actions.
 */
class UnitsListController :
    BaseViewStateController<UnitsListContract.ContractView, UnitsListContract.Presenter, UnitsListState>(),
    UnitsListContract.ContractView, FilterableController {

    /**
     * Null until onCreateView, so the calls guarded by ?. do nothing before that.
     */
    private var adapter: UnitsListAdapter? = null
    private var searchHintReadyListener: SearchHintReadyListener? = null

    override fun createPresenter() = component.unitsListPresenter()

    override fun createViewState() = UnitsListState()

    override fun onNewViewStateInstance() = presenter.loadUnits()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_units_list, container, false)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        adapter = UnitsListAdapter(recyclerView, object : OnItemClickListener<UnitModel> {
            override fun onItemClick(item: UnitModel, v: View, position: Int) = onUnitClick(item, position)
        }).apply { setHasStableIds(true) }
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Hands the presenter to the adapter on every attach.
        adapter?.unitListPresenter = presenter
    }

    /**
     * The view state keeps no units, so a restore loads them again.
     */
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) = presenter.loadUnits()

    /** actionId is 0 for a tap, the chosen action's id otherwise. */
    private fun onUnitClick(item: UnitModel, actionId: Int) {
        when (actionId) {
            R.id.copyCoordinates -> presenter.copyCoordinates(
                String.format(Locale.US, "%.7f, %.7f", item.position?.latitude, item.position?.longitude))
            R.id.itemMakeReport -> presenter.navigateToReports(item.id, null)
            R.id.itemNavigationApps -> presenter.openNavigateApp(item.position?.latitude, item.position?.longitude)
            // The hosting activity must be MainActivity, or the cast throws.
            R.id.itemSendCommand -> (activity as MainActivity).showFullScreen(CommandsListController(longArrayOf(item.id)))
            R.id.itemShareLocation -> presenter.shareLocation(longArrayOf(item.id))
            else -> (activity as MainActivity).showFullScreen(UnitController(item.id, item.name, item))
        }
    }

    override fun onUnitsLoaded(units: List<UnitModel>) {
        // view!! relies on the presenter answering only while a view is attached.
        setVisible(units.isEmpty(), view!!.findViewById<TextView>(R.id.noUnitsTextView))
        adapter?.update(units)
        searchHintReadyListener?.onSearchHintReady(getSearchHint(units.size))
    }

    override fun showProgressBar(show: Boolean) = setVisible(show, view!!.findViewById(R.id.progressBar))

    override fun showNavigationApps(latitude: Double, longitude: Double) =
        showNavigationApps(activity as? MainActivity, latitude, longitude, 0)

    override fun update(isActive: Boolean) {
        // Skips loading while the tab is hidden or its view is detached.
        if (isActive && isAttached) presenter.loadUnits()
    }

    override fun filter(query: String) {
        // Filter.filter works asynchronously, and nothing happens before the adapter exists.
        adapter?.filter?.filter(query)
    }

    override fun getSearchHint(value: Int): String? = activity?.getString(R.string.search_among_units)

    override fun setSearchHintReadyListener(searchHintReadyListener: SearchHintReadyListener?) {
        // Passing null stops the hint reports.
        this.searchHintReadyListener = searchHintReadyListener
    }
}
