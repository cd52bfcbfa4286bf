/*
 * Presenter that requests a locator link covering the given units for a duration. It hands the
 * view either the token or, on failure, an empty string. It also posts one analytics event per
 * request that has at least one unit, whatever the outcome of the link request.
 */
package com.jalberix.wialon.presentation.main

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.CreateLocatorUrl
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class ShareLocationPresenter @Inject constructor(
        private val locatorUrlCreator: CreateLocatorUrl,
        private val analyticsPostEvent: AnalyticsPostEvent) :
        MvpBasePresenter<ShareLocationContract.ContractView>(), ShareLocationContract.Presenter {

    override fun createLocatorUrl(time: Long, ids: LongArray) {
        val type = "type"
        val typeValue = "SHARE_LOCATION"
        val groupMenu = "group_menu"
        val unitMenu = "unit_menu"

        locatorUrlCreator.params(time, ids).execute { it.either(
                { ifViewAttached { view -> view.onLocatorUrlCreated("") } },
                { token -> ifViewAttached { view -> view.onLocatorUrlCreated(token) } }
        )}

        // One id counts as a unit-menu share, and two or more as a group-menu share.
        if (ids.isNotEmpty()) {
            val name = if (ids.size == 1) unitMenu else groupMenu
            analyticsPostEvent.params(AnalyticsEvent(name, type, typeValue)).execute { }
        }
    }
}
