/*
 * Shows groups of units in a list and turns taps and popup-menu choices on single units or whole
 * groups into presenter calls or full-screen controllers. The adapter reports a unit click with a
 * flag that is either a menu item id or, for a plain tap, some other value, and the controller
 * branches on that flag. Group menus report the unit ids together with the group id. Loading is
 * started in onNewViewStateInstance, onViewStateInstanceRestored and update, and the results come
 * back through onGroupsLoaded, which fills the adapter and passes the search hint to the listener.
 */
package com.jalberix.wialon.presentation.main.groups

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.FilterableController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.SearchHintReadyListener
import com.jalberix.wialon.presentation.commands.CommandsListController
import com.jalberix.wialon.presentation.main.units.UnitController
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.showNavigationApps

import kotlinx.android.synthetic.main.controller_groups.view.*

import java.util.Locale

class GroupsController :
    BaseViewStateController<GroupsContract.ContractView, GroupsContract.Presenter, GroupsState>(),
    GroupsContract.ContractView,
    FilterableController {
    private val groupsAdapter = GroupsAdapter(object : GroupsAdapter.OnClickListener {
        // ItemViewHolder passes 0 for a plain tap and MenuItemClickListener passes the chosen menu
        // item id, so 0 falls through to the else branch.
        override fun onItemClick(item: UnitModel, flag: Int) {
            when (flag) {
                R.id.copyCoordinates -> {
                    // Locale.US keeps the decimal separator a dot, and seven decimals turn a
                    // latitude of 55.75 into "55.7500000".
                    String.format(Locale.US, "%.7f, %.7f", item.position?.latitude, item.position?.longitude)
                        .also { presenter.copyCoordinates(it) }
                }
                // A single-unit report passes the unit id and no group id, while the group menu
                // below does the reverse.
                R.id.itemMakeReport ->
                    presenter.navigateToReports(item.id, null)
                R.id.itemNavigationApps ->
                    presenter.openNavigateApp(item.position?.latitude, item.position?.longitude)
                R.id.itemSendCommand ->
                    (activity as MainActivity).showFullScreen(CommandsListController(longArrayOf(item.id)))
                R.id.itemShareLocation ->
                    presenter.shareLocation(longArrayOf(item.id))
                else -> {
                    // Guards against a double tap opening two unit screens. The flag stays set
                    // until update runs with an attached activity.
                    if (clickProcessing) return
                    clickProcessing = true
                    (activity as MainActivity).showFullScreen(UnitController(item.id, item.name, item))
                }
            }
        }

        // Acts on every unit id of the group. Each branch checks a different item id, so at most
        // one of them runs.
        override fun onMenuItemClick(menuItem: MenuItem, unitsIds: List<Long>, groupId: Long?) {
            if (menuItem.itemId == R.id.itemSendCommand) {
                (activity as MainActivity).showFullScreen(CommandsListController(unitsIds.toLongArray()))
            }
            if (menuItem.itemId == R.id.itemShareLocation) {
                presenter.shareLocation(unitsIds.toLongArray())
            }
            if (menuItem.itemId == R.id.itemMakeReport) {
                presenter.navigateToReports(null, groupId)
            }
        }
    }).apply { setHasStableIds(true) }
    var clickProcessing: Boolean = false
    /**
     * This is only read in showProgressBar, which does nothing while it is false.
     */
    var showProgress: Boolean = true
    var controllerReadyListener: SearchHintReadyListener? = null

    override fun createPresenter() = component.groupsPresenter()

    override fun createViewState() = GroupsState()

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        // Passes true only when the adapter holds no items.
        presenter.loadGroupsItems(groupsAdapter.itemCount == 0)
    }

    override fun onNewViewStateInstance() {
        presenter.loadGroupsItems()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_groups, container, false)
        with(view.recyclerView) {
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // With no animator, rows are not animated when the data is replaced.
            itemAnimator = null
            layoutManager = LinearLayoutManager(context)
            adapter = groupsAdapter
            // Lifts the default limit of five pooled views for view type 0, so those views are
            // kept for reuse instead of being thrown away.
            recycledViewPool.setMaxRecycledViews(0, Integer.MAX_VALUE)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Hides the keyboard on any scroll state change, so the keyboard does not
                    // cover the list while the user scrolls.
                    hideKeyboard()
                }
            })
        }
        return view
    }

    override fun onGroupsLoaded(groupsItems: List<GroupModel>) {
        // The view is dereferenced with !!, so this must only be called while the view exists. The
        // empty-list text shows only when no groups arrive.
        setVisible(groupsItems.isEmpty(), view!!.noGroupsTextView)
        groupsAdapter.setGroupsPresenter(presenter)
        groupsAdapter.setData(groupsItems)
        view?.recyclerView?.invalidate()
        // getSearchHint ignores its argument, so 0 is only a placeholder here.
        controllerReadyListener?.onSearchHintReady(getSearchHint(0))
    }

    override fun showProgressBar(show: Boolean) {
        if (showProgress) {
            setVisible(show, view!!.progressBar)
            // Hides the empty-list text while loading, so it does not show together with the
            // progress bar.
            if (show) view!!.noGroupsTextView.gone()
        }
    }

    override fun showNavigationApps(latitude: Double, longitude: Double) {
        showNavigationApps(activity as? MainActivity, latitude, longitude, 0)
    }

    override fun update(isActive: Boolean) {
        // Clears the double-tap guard once the controller is back on an activity, so a unit screen
        // can open again.
        if (activity != null) clickProcessing = false
        if (isActive) presenter.loadGroupsItems(true)
    }

    override fun filter(query: String) {
        // Android's Filter runs the filtering off the main thread and publishes the results later,
        // so the list updates after this returns.
        groupsAdapter.filter.filter(query)
    }

    override fun getSearchHint(value: Int): String? = activity?.getString(R.string.search_among_groups)

    override fun setSearchHintReadyListener(searchHintReadyListener: SearchHintReadyListener?) {
        controllerReadyListener = searchHintReadyListener
    }
}
