/*
 * Declares the full-screen live stream's view and presenter. The presenter saves the per-camera
 * map toggle and pushes unit updates to the view, and the view state restores nothing.
 */
package com.jalberix.wialon.presentation.video.unitvideo.livestream

import com.hannesdorfmann.mosby3.mvp.MvpPresenter
import com.hannesdorfmann.mosby3.mvp.MvpView
import com.hannesdorfmann.mosby3.mvp.viewstate.ViewState
import com.jalberix.wialon.presentation.model.UnitModel

interface StreamingFullScreenContract {
    interface ContractView : MvpView {
        fun onUpdateUnit(unitModel: UnitModel)
    }

    interface Presenter : MvpPresenter<ContractView> {
        /**
         * Saved as that camera's choice for later full-screen opens.
         */
        fun saveMapSettingForCamera(isMapVisible: Boolean, unitId: Long, channelId: Int)

        /**
         * Sends the unit at once and again on each update.
         */
        fun subscribeToEvents(unitId: Long)
    }
}

class StreamingFullScreenState : ViewState<StreamingFullScreenContract.ContractView> {
    /**
     * Nothing is restored here; the unit arrives again through subscribeToEvents.
     */
    override fun apply(view: StreamingFullScreenContract.ContractView, retained: Boolean) {}
}
