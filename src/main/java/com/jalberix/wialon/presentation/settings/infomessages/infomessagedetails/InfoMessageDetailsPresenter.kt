/*
 * When the view attaches, fetches the server time with its zone, passes it to the view, then asks
 * the view to render. Both calls happen only if the view is still attached when the result
 * arrives.
 */
package com.jalberix.wialon.presentation.settings.infomessages.infomessagedetails

import com.jalberix.wialon.domain.interactor.GetServerTimeWithZone
import com.jalberix.wialon.presentation.settings.infomessages.infomessagedetails.InfoMessageDetailsContract.ContractView
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

import javax.inject.Inject

class InfoMessageDetailsPresenter @Inject constructor(
        private val getServerTimeWithZone: GetServerTimeWithZone
) : MvpBasePresenter<ContractView>(), InfoMessageDetailsContract.Presenter {

    override fun onAttach() {

        // A failed result is ignored, so the view is never rendered in that case.
        getServerTimeWithZone.execute { either ->
            either.either({ }) { time ->
                ifViewAttached {
                    // Must come before showMessage, which reads the stored server time.
                    it.setServerTime(time)
                    it.showMessage()
                }
            }
        }
    }

    override fun detachView() {
        super.detachView()
    }

    override fun attachView(view: ContractView) {
        super.attachView(view)
    }
}
