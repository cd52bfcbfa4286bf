/*
 * Asks the LoadMapSettings use case for the map settings and, on success, passes them with the
 * session to the view if one is attached; a failure result does nothing.
 */
package com.jalberix.wialon.presentation.map.base

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.interactor.LoadMapSettings
import javax.inject.Inject

class BaseMapPresenter @Inject constructor(
    private val loadMapSettings: LoadMapSettings
) : MvpBasePresenter<BaseMapContract.ContractView>(), BaseMapContract.Presenter {

    override fun loadSettings() = loadMapSettings.execute {
        it.either({}) { (settings, session) -> ifViewAttached { view -> view.showSettings(settings, session) } }
    }
}
