/*
 * Pairs the map view, which takes the user's map settings and the session, with a presenter that
 * loads them.
 */
package com.jalberix.wialon.presentation.map.base

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.domain.entities.MapSession
import com.jalberix.wialon.domain.entities.Settings
import com.jalberix.wialon.presentation.BaseMvpView

interface BaseMapContract {

    interface ContractView : BaseMvpView {
        /**
         * The session supplies the base URL, session id and user id that the layers need.
         */
        fun showSettings(settings: Settings, session: MapSession)
    }

    interface Presenter : MvpPresenter<ContractView> {
        fun loadSettings()
    }
}
