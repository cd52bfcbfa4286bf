/*
 * Hosts the tab bar shown after login and swaps the screen under it in one child router, tagging
 * each root controller with its tab id. On attach it asks the presenter for the menu only if no
 * tabs exist yet. showMenu rebuilds the tabs and preselects selectedId, which fires showTab. Other
 * code can jump to a tab with selectTab, or use openAt to set the first tab and a pending param
 * before the menu appears. Badges, the expiration alert and the rate-me and survey dialogs
 * requested by the presenter are shown here.
 */
package com.jalberix.wialon.presentation.root

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AlertDialog
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.interactor.root.GetNavigationMenu
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.LocalExpirationAlertController
import com.jalberix.wialon.presentation.main.MainContentController
import com.jalberix.wialon.presentation.dashboard.DashboardController
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.geofences.GeoFencesController
import com.jalberix.wialon.presentation.model.NavigationMenuItemModel
import com.jalberix.wialon.presentation.notifications.NotificationsController
import com.jalberix.wialon.presentation.reports.ReportsController
import com.jalberix.wialon.presentation.settings.SettingsController

/**
 * The screen after login: a tab bar over the app's top screens, each shown in one child router.
 */
class RootController : BaseController<RootContract.ContractView, RootContract.Presenter>(), RootContract.ContractView {

    /**
     * A tab's screen, handed what another screen opens it with.
     */
    interface RootChild {
        /**
         * Called only on a screen that is already shown; a new screen gets the param through its
         * constructor instead.
         */
        fun applyParam(param: Any?)
    }

    /**
     * This is the tab to select when the menu is built. It is updated by openAt and by every shown
     * tab, so a rebuilt menu keeps the current tab.
     */
    private var selectedId = GetNavigationMenu.MONITORING

    override fun createPresenter() = component.rootPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_root, container, false)
        view.findViewById<TabLayout>(R.id.rootTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // The tag is the menu item id set in showMenu. Passing a null param lets a pending
            // param from openAt be used.
            override fun onTabSelected(tab: TabLayout.Tab) = showTab(tab.tag as Int, null)
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.trackScreen()
        // Only a freshly inflated view has no tabs, so reattaching the same view does not reload
        // the menu or repeat the start requests.
        if (tabs().tabCount == 0) presenter.onStart()
    }

    /**
     * Throws if it is called while there is no view.
     */
    private fun tabs() = view!!.findViewById<TabLayout>(R.id.rootTabLayout)

    /**
     * Searches the tabs by tag and returns null when the id is not in the menu, for example for a
     * hidden or unavailable item.
     */
    private fun tabWith(id: Int) = (0 until tabs().tabCount).map { tabs().getTabAt(it)!! }.firstOrNull { it.tag == id }

    override fun showMenu(items: List<NavigationMenuItemModel>) {
        // Titles are indexed by item id, so the root_tabs array must follow the GetNavigationMenu
        // id values: id 2 takes titles[2].
        val titles = resources!!.getStringArray(R.array.root_tabs)
        tabs().removeAllTabs()
        // Items are filtered to visible and available ones, then ordered by position. Adding the
        // tab that matches selectedId as selected triggers onTabSelected, so the content appears
        // as soon as the menu is built.
        items.filter { it.isVisible && it.isAvailable }.sortedBy { it.position }.forEach {
            tabs().addTab(tabs().newTab().setText(titles[it.id]).setTag(it.id), it.id == selectedId)
        }
    }

    /**
     * Selects a tab and hands its screen the param.
     */
    fun selectTab(id: Int, param: Any? = null) {
        // An id with no tab drops the call, param included.
        val tab = tabWith(id) ?: return
        // A tab that is already selected gets no onTabSelected from select(), so it is shown
        // directly. Otherwise the param is parked and select() fires onTabSelected, whose showTab
        // picks it up from pendingParam.
        if (tab.isSelected) showTab(id, param) else {
            openAt(id, param)
            tab.select()
        }
    }

    /**
     * Holds the param waiting for the next showTab; showTab clears it whether or not it was used.
     */
    private var pendingParam: Any? = null

    /** The tab, and its param, that the menu selects when it first shows. */
    fun openAt(id: Int, param: Any?) {
        // Example: openAt(REPORTS, x) before the menu exists leads showMenu to select REPORTS, and
        // its showTab builds ReportsController(x).
        selectedId = id
        pendingParam = param
    }

    private fun showTab(id: Int, param: Any?) {
        selectedId = id
        presenter.onTabSelected(id)
        // All tabs share one container, so this router holds only the current tab's controller,
        // tagged with the tab id as a string.
        val router = getChildRouter(view!!.findViewById<FrameLayout>(R.id.tabContainer))
        val current = router.backstack.lastOrNull()?.controller
        // The shown controller is reused when its tag matches the id: selecting REPORTS while
        // REPORTS is shown reuses it. Selecting another tab builds a new controller with param, or
        // pendingParam when param is null.
        val controller = if (current != null && router.backstack.last().tag() == "$id") current else tabController(id, param ?: pendingParam)
        // On a switch the old screen is marked inactive before setRoot replaces it. An id with no
        // controller clears the container instead.
        if (controller !== current) {
            (current as? BaseMvpView)?.update(false)
            if (controller == null) router.setBackstack(emptyList(), null)
            else router.setRoot(RouterTransaction.with(controller).tag("$id"))
        }
        (controller as? BaseMvpView)?.update(true)
        // Only a reused screen needs applyParam, because a new one already received the param in
        // tabController.
        if (controller === current) (controller as? RootChild)?.applyParam(param ?: pendingParam)
        // The param is cleared even when unused, so a parked param cannot reach a later tab.
        pendingParam = null
    }

    /**
     * A new tab's screen is made with the param; one already shown gets it by applyParam.
     */
    private fun tabController(id: Int, param: Any?): Controller? = when (id) {
        GetNavigationMenu.MONITORING -> MainContentController()
        GetNavigationMenu.DASHBOARD -> DashboardController()
        // Only a GeoFenceWithVisibleState param is applied; any other param is ignored here.
        GetNavigationMenu.GEOFENCES -> GeoFencesController().apply { (param as? GeoFenceWithVisibleState)?.let { selectNewItem(it) } }
        GetNavigationMenu.SETTINGS -> SettingsController()
        GetNavigationMenu.REPORTS -> ReportsController(param)
        // A param that is not a String becomes null.
        GetNavigationMenu.NOTIFICATIONS -> NotificationsController(param as? String)
        else -> null
    }

    private fun badge(id: Int, isShown: Boolean) {
        val tab = tabWith(id) ?: return
        // orCreateBadge is read only so that a badge gets attached. A missing tab is skipped by
        // the early return.
        if (isShown) tab.orCreateBadge else tab.removeBadge()
    }

    override fun showSettingsBadge() = badge(GetNavigationMenu.SETTINGS, true)
    override fun hideSettingsBadge() = badge(GetNavigationMenu.SETTINGS, false)
    override fun showNotificationsBadge() = badge(GetNavigationMenu.NOTIFICATIONS, true)
    override fun hideNotificationsBadge() = badge(GetNavigationMenu.NOTIFICATIONS, false)
    override fun showReportsBadge() = badge(GetNavigationMenu.REPORTS, true)
    override fun hideReportsBadge() = badge(GetNavigationMenu.REPORTS, false)

    override fun showLocalExpirationAlert(daysLeft: Int) {
        // The alert is pushed on the outer router above the tab bar and tagged with TAG.
        // FadeChangeHandler(false) leaves the root view in place beneath it.
        router.pushController(RouterTransaction.with(
            LocalExpirationAlertController(resources!!.getString(R.string.local_expiration_alert, daysLeft))
        ).tag(LocalExpirationAlertController.TAG)
            .pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true)))
    }

    override fun showRateMeDialog() {
        AlertDialog.Builder(activity!!)
            .setMessage(R.string.rate_me)
            .setPositiveButton(R.string.rate) { _, _ ->
                presenter.onRateMeAnswered(false)
                // The answer is recorded before the store page for this app's package is opened
                // through a market URI.
                activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${activity?.packageName}")))
            }
            .setNeutralButton(R.string.later) { _, _ -> presenter.onRateMeAnswered(true) }
            .setNegativeButton(R.string.never) { _, _ -> presenter.onRateMeAnswered(false) }
            .show()
    }

    override fun showSurveyDialog() {
        AlertDialog.Builder(activity!!)
            .setMessage(R.string.survey)
            .setPositiveButton(R.string.take_survey) { _, _ ->
                presenter.onSurveyAnswered(false)
                // Same flow as the rate-me dialog, but it opens the survey address held in
                // resources.
                activity?.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(activity?.getString(R.string.survey_url))))
            }
            .setNeutralButton(R.string.later) { _, _ -> presenter.onSurveyAnswered(true) }
            .setNegativeButton(R.string.never) { _, _ -> presenter.onSurveyAnswered(false) }
            .show()
    }
}
