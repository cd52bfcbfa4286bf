/*
 * Presenter that connects the main content view to the stored monitoring tab, screen analytics and
 * the app navigator, mostly by forwarding each call to an injected interactor. The tab lookup
 * reaches the view only through ifViewAttached, so its result is dropped if no view is attached by
 * then.
 */
package com.jalberix.wialon.presentation.main

import com.jalberix.wialon.domain.interactor.AnalyticsTrackScreen
import com.jalberix.wialon.domain.interactor.monitoring.GetMonitoringTab
import com.jalberix.wialon.domain.interactor.monitoring.SetMonitoringTab
import com.jalberix.wialon.presentation.AppNavigator
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class MainContentPresenter @Inject constructor(
        private val getMonitoringTab: GetMonitoringTab,
        private val setMonitoringTab: SetMonitoringTab,
        private val appNavigator: AppNavigator,
        private val analyticsTrackScreen: AnalyticsTrackScreen
) : MvpBasePresenter<MainContentContract.ContractView>(), MainContentContract.Presenter {

    override fun trackScreen() {
        // The empty callback discards the tracking result.
        analyticsTrackScreen.params("path_unit_list").execute { }
    }

    override fun setMonitoringTab(index: Int) {
        // Runs with no callback, so the outcome of saving the tab is never observed here.
        setMonitoringTab.params(index).execute()
    }

    override fun getMonitoringTab() {
        // Both branches skip the view update when no view is attached.
        getMonitoringTab.execute { either ->
            either.either(
                    // on failure fall back to the first tab
                    { ifViewAttached { view -> view.selectTab(0) } },
                    { index -> ifViewAttached { view -> view.selectTab(index) } }
            )
        }
    }

    override fun attachView(view: MainContentContract.ContractView) {
        super.attachView(view)
    }

    override fun changeVisibility(isUnitTab: Boolean) {
        appNavigator.changeVisibility(isUnitTab)
    }

    override fun stopUpdate() {
        // not implemented
    }
}
