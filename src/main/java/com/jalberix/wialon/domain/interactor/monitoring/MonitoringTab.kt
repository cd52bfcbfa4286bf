/*
 * Thin use cases over AppSettingsRepository that store which monitoring tab, and which unit-screen
 * tab and panel state, were chosen last. Setters keep their arguments in fields through params and
 * write them when run. Getters just wrap the stored value in a right result.
 */
package com.jalberix.wialon.domain.interactor.monitoring

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.AppSettingsRepository
import javax.inject.Inject

/** The monitoring tab (units or groups) chosen last. */
class GetMonitoringTab @Inject constructor(private val appSettings: AppSettingsRepository) : ResultUseCase<Int>() {

    override suspend fun run() = right(appSettings.getMonitoringTab())
}

/**
 * Stores the index that GetMonitoringTab reads back. Without params, a run writes index 0.
 */
class SetMonitoringTab @Inject constructor(private val appSettings: AppSettingsRepository) : UseCase() {

    private var index = 0

    fun params(index: Int): SetMonitoringTab {
        this.index = index
        return this
    }

    /**
     * The repository setter returns Unit, so the result carries nothing but success.
     */
    override suspend fun run() = right(appSettings.setMonitoringTab(index))
}

/** The unit screen's tab and panel state chosen last. */
class GetUnitInfoTab @Inject constructor(private val appSettings: AppSettingsRepository) : ResultUseCase<Pair<Int, Int>>() {

    override suspend fun run() = right(appSettings.getUnitInfoTab())
}

/**
 * Writes the pair that GetUnitInfoTab returns, with tab first and panelState second.
 */
class SetUnitInfoTab @Inject constructor(private val appSettings: AppSettingsRepository) : UseCase() {

    private var tab = 0
    /**
     * Defaults used when params is not called before a run: tab 0 with panel state 1 would then be
     * written.
     */
    private var panelState = 1

    fun params(tab: Int, panelState: Int): SetUnitInfoTab {
        this.tab = tab
        this.panelState = panelState
        return this
    }

    override suspend fun run() = right(appSettings.setUnitInfoTab(tab, panelState))
}
