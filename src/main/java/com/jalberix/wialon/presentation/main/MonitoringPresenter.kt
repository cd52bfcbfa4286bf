package com.jalberix.wialon.presentation.main

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.domain.event.Event
import com.jalberix.wialon.domain.event.EventSubscriber
import com.jalberix.wialon.presentation.AppNavigator

/**
 * What the units and groups lists share: their reload on the server's changes and the actions of
 * a unit or group.
 */
abstract class MonitoringPresenter<V : MvpView>(
    private val subscriber: EventSubscriber,
    protected val navigator: AppNavigator
) : MvpBasePresenter<V>() {

    private var subscription: String? = null

    /** Shows the list as it is now. */
    protected abstract fun reload()

    override fun attachView(view: V) {
        super.attachView(view)
        subscription = subscriber.subscribe(Event.UNIT_UPDATE) { reload() }
    }

    override fun detachView() {
        super.detachView()
        subscription?.let { subscriber.unsubscribe(it) }
    }

    fun navigateToReports(unitId: Long?, groupId: Long?) = navigator.showReports(listOf(unitId, groupId))

    fun shareLocation(unitsIds: LongArray) = navigator.showShareLocation(unitsIds)
}
