/*
 * Puts a fetched server time on the attached view, then asks the presenter to load all data for
 * the held unit and group ids; with no view attached, nothing runs, getAll included.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.entities.ServerTime
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal class GetServerTimeSuccessHandler(private val handler: GetServerTimeHandler) :
    Function1<ServerTime, Unit> {

    override fun invoke(time: ServerTime) {
        handler.presenter.ifViewAttached(object :
            MvpBasePresenter.ViewAction<ReportsContract.ContractView> {
            override fun run(view: ReportsContract.ContractView) {
                view.setServerTime(time)

                // Progress appears only when not restoring.
                if (!handler.isRestored) {
                    view.showProgress()
                }

                handler.presenter.getAll(handler.unitId, handler.groupId, handler.isRestored)
            }
        })
    }
}
