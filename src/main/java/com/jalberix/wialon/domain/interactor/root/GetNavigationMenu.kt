/*
 * Builds the root screen's tab list from fixed constants, in the order of the list in run. Only
 * the reports entry depends on the session, through SessionRepository.hasService.
 */
package com.jalberix.wialon.domain.interactor.root

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.menu.NavigationMenuItem
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

/**
 * The root screen's tabs in their order; reports need the user's report templates service.
 */
class GetNavigationMenu @Inject constructor(private val sessionRepository: SessionRepository) :
    ResultUseCase<List<NavigationMenuItem>>() {

    override suspend fun run() = right(listOf(MONITORING, DASHBOARD, GEOFENCES, NOTIFICATIONS, REPORTS, SETTINGS).map {
        // Each item gets its constant twice, then true, then a flag that is false only for
        // SETTINGS. The last flag is false only for REPORTS when the session lacks the
        // reporttemplates service.
        NavigationMenuItem(it, it, true, it != SETTINGS, it != REPORTS || sessionRepository.hasService("reporttemplates"))
    })

    companion object {
        // These values serve both as the tabs' order in run's list and as the values each item
        // carries.
        const val MONITORING = 0
        const val DASHBOARD = 1
        const val GEOFENCES = 2
        const val NOTIFICATIONS = 3
        const val REPORTS = 4
        const val SETTINGS = 5
    }
}
