/*
 * Pairs the unit info view, which shows a unit's info or that there is none, with a presenter that
 * loads and refreshes that info and opens the unit's video screen.
 */
package com.jalberix.wialon.presentation.main.units.info

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.jalberix.wialon.presentation.BaseMvpView

interface UnitInfoContract {

    interface ContractView : BaseMvpView {
        fun showUnitInfo(info: UnitInfoModel)
        fun showNoData()
    }

    interface Presenter : MvpPresenter<ContractView> {
        /** Shows the unit now and refreshes it while the updates run. */
        fun startUpdate(unitId: Long)
        /**
         * Ends the refreshing begun by startUpdate.
         */
        fun stopUpdate()
        /** Follows unitId instead of the unit shown so far. */
        fun changeUnit(unitId: Long)
        /** The unit's video screen. */
        fun showVideo(unitId: Long)
    }
}
