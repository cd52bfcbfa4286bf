/*
 * The contract lets the presenter show a unit or report that there is none. loadUnit runs
 * listenUnitLocation for the id. In its callback it reads the current video unit from
 * getVideoUnitForMap and maps it to a UnitModel, ignoring the value the callback receives.
 */
package com.jalberix.wialon.presentation.video

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.domain.interactor.GetVideoUnitForMap
import com.jalberix.wialon.domain.interactor.video.ListenUnitLocation
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.UnitModel
import javax.inject.Inject

interface UnitVideoContract {
    interface ContractView : MvpView {
        fun showUnit(unit: UnitModel)

        fun showNoUnit()
    }
}

/** Makes the unit the video screens' unit and shows it. */
class UnitVideoPresenter @Inject constructor(
    private val listenUnitLocation: ListenUnitLocation,
    private val getVideoUnitForMap: GetVideoUnitForMap
) : MvpBasePresenter<UnitVideoContract.ContractView>() {

    fun loadUnit(unitId: Long) {
        listenUnitLocation.params(unitId, true).execute {
            val unit = getVideoUnitForMap.getVideoUnitForMap()?.toPresentation()
            // A result that arrives after the view detached is dropped.
            ifViewAttached { view -> if (unit != null) view.showUnit(unit) else view.showNoUnit() }
        }
    }
}
