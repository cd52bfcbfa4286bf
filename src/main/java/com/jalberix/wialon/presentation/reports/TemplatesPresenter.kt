/*
 * Fetches report templates through GetReportTemplates and passes them to the view mapped for
 * presentation, or reports a failure. Either reply is delivered only if a view is attached when
 * the result arrives.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.interactor.reports.GetReportTemplates
import com.jalberix.wialon.presentation.mapper.toPresentation
import javax.inject.Inject

class TemplatesPresenter @Inject constructor(private val getTemplates: GetReportTemplates) :
    MvpBasePresenter<TemplatesContract.ContractView>(), TemplatesContract.Presenter {

    /**
     * orEmpty turns a null mapping into an empty list, so the view always receives a list.
     */
    override fun loadTemplates() = getTemplates.execute {
        it.either({ ifViewAttached { view -> view.onFailure() } }) { templates ->
            ifViewAttached { view -> view.onTemplatesLoaded(templates.toPresentation().orEmpty()) }
        }
    }
}
