/*
 * Base for the units and groups presenters. Once attached, every UNIT_UPDATE event makes the
 * subclass reload. Report and share actions go straight to the navigator.
 */
package com.jalberix.wialon.presentation.main

import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.BaseMvpPresenter

/**
 * What the units and groups lists share: their reload on the server's changes and the actions of
 * a unit or group.
 */
abstract class MonitoringPresenter<V : MvpView>(
    subscriber: EventSubscriber,
    protected val navigator: AppNavigator
) : BaseMvpPresenter<V>(subscriber) {

    /** Shows the list as it is now. */
    protected abstract fun reload()

    override fun onAttach() = subscribe(Event.UNIT_UPDATE) { reload() }

    /**
     * Both ids go to the navigator as a two-item list, and either may be null.
     */
    fun navigateToReports(unitId: Long?, groupId: Long?) = navigator.showReports(listOf(unitId, groupId))

    fun shareLocation(unitsIds: LongArray) = navigator.showShareLocation(unitsIds)
}
