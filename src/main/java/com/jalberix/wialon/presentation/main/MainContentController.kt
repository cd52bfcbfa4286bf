/*
 * Hosts the units list and the groups list, each in its own child router, under one tab layout and
 * one search field. Only the selected container is visible; its child gets update(true) and the
 * other gets update(false). The search query goes to every filterable child, not only the visible
 * one, and the hint comes from the selected list. On attach, the presenter is asked for the stored
 * tab index.
 */
package com.jalberix.wialon.presentation.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.FilterableController
import com.jalberix.wialon.presentation.SearchHintReadyListener
import com.jalberix.wialon.presentation.main.groups.GroupsController
import com.jalberix.wialon.presentation.main.units.UnitsListController
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.views.SearchView

/**
 * The monitoring tab: the units and groups lists under one search field; the chosen list is kept.
 */
class MainContentController : BaseController<MainContentContract.ContractView, MainContentContract.Presenter>(),
    MainContentContract.ContractView, BaseMvpView, SearchHintReadyListener {

    /**
     * Index 0 is units and 1 is groups. selected, the presenter's tab index and the visibility
     * button all follow this order.
     */
    private val containers = listOf(R.id.unitsContainer, R.id.groupsContainer)
    private var selected = 0

    override fun createPresenter() = component.mainContentPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_main_content, container, false)
        containers.forEachIndexed { index, id ->
            val router = getChildRouter(view.findViewById(id))
            // Child routers keep their backstack when the view is recreated, so a root is set only
            // the first time.
            if (!router.hasRootController()) {
                router.setRoot(RouterTransaction.with(if (index == 0) UnitsListController() else GroupsController()))
            }
        }
        view.findViewById<TabLayout>(R.id.tabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                presenter.setMonitoringTab(tab.position)
                // The index is stored before the tab switches.
                selectTab(tab.position)
            }
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        view.findViewById<View>(R.id.visibilityButton).setOnClickListener { presenter.changeVisibility(selected == 0) }
        view.findViewById<SearchView>(R.id.searchView).setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryTextChanged(query: String) = lists().forEach { it.filter(query) }
        })
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.trackScreen()
        presenter.getMonitoringTab()
    }

    /**
     * Takes only each container's root controller; the result is empty when there is no view.
     */
    private fun children(): List<Controller> = containers.mapNotNull { id ->
        view?.let { getChildRouter(it.findViewById(id)).backstack.firstOrNull()?.controller }
    }

    private fun lists() = children().filterIsInstance<FilterableController>()

    override fun selectTab(index: Int) {
        val view = view ?: return
        selected = index
        // When the presenter picks a tab the user did not, select() fires onTabSelected. That
        // stores the index and enters selectTab once more, where the tab is already selected, so
        // it stops there.
        view.findViewById<TabLayout>(R.id.tabLayout).getTabAt(index)?.takeIf { !it.isSelected }?.select()
        containers.forEachIndexed { i, id -> setVisible(i == index, view.findViewById(id)) }
        children().forEachIndexed { i, child -> (child as? BaseMvpView)?.update(i == index) }
        // getOrNull: when there is no filterable child at that index, the hint is left as it was.
        lists().getOrNull(index)?.let {
            it.setSearchHintReadyListener(this)
            onSearchHintReady(it.getSearchHint(0))
        }
    }

    override fun onSearchHintReady(hint: String?) {
        // A null hint clears the field's hint.
        view?.findViewById<SearchView>(R.id.searchView)?.setHint(hint ?: "")
    }

    override fun update(isActive: Boolean) {
        // Becoming active reapplies the last tab, which sets each child's update flag again.
        // Becoming inactive sends update(false) to both children.
        if (isActive) selectTab(selected) else children().forEach { (it as? BaseMvpView)?.update(false) }
    }
}
