/*
 * loadUnits maps the domain units to UnitModels for the view, and a failure shows an empty list
 * rather than an error. save sends one unit's camera triples and shows an error only when that
 * fails.
 */
package com.jalberix.wialon.presentation.video.settings

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.jalberix.wialon.domain.interactor.video.GetVideoUnits
import com.jalberix.wialon.domain.interactor.video.SaveCameras
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.model.UnitModel
import javax.inject.Inject

interface VideoSettingsContract {
    interface ContractView : MvpView {
        fun showUnits(units: List<UnitModel>)

        fun showSaveError()
    }
}

/** The cameras of the units that have some; their names and flags are kept on the server. */
class VideoSettingsPresenter @Inject constructor(
    private val getVideoUnits: GetVideoUnits,
    private val saveCameras: SaveCameras
) : MvpBasePresenter<VideoSettingsContract.ContractView>() {

    fun loadUnits() {
        getVideoUnits.execute {
            // A failed load looks the same as no units with cameras.
            it.either({ ifViewAttached { view -> view.showUnits(emptyList()) } }) { units ->
                val models = units.map { unit -> unit.toPresentation() }
                ifViewAttached { view -> view.showUnits(models) }
            }
        }
    }

    fun save(unitId: Long, cameras: List<Triple<Int, Int, String>>) {
        saveCameras.params(unitId, cameras).execute {
            // Success needs no view update.
            it.either({ ifViewAttached { view -> view.showSaveError() } }) {}
        }
    }
}
