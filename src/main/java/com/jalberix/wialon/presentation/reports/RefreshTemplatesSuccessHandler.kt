/*
 * Stores refreshed templates on the presenter and, while a view is attached, refetches server time
 * with no unit or group when the list is empty or no refreshed template has the selected
 * template's name.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.entities.reports.Template
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal class RefreshTemplatesSuccessHandler(private val handler: RefreshTemplatesHandler) :
    Function1<List<Template>, Unit> {

    override fun invoke(templates: List<Template>) {
        handler.presenter.ifViewAttached(object : MvpBasePresenter.ViewAction<ReportsContract.ContractView> {
            override fun run(view: ReportsContract.ContractView) {

                if (templates.isEmpty()) {
                    // An empty list still replaces the previous templates.
                    handler.presenter.reportTemplates = arrayListOf()
                    handler.presenter.getServerTime(null, null)
                } else {
                    handler.presenter.reportTemplates = templates.toPresentation()
                    // The previous selection is matched by name only.
                    val foundTemplate = handler.presenter.reportTemplates?.firstOrNull {
                        it.name == handler.presenter.templateSelected?.name
                    }
                    // Example: with selected name "Trips" and refreshed names "Fuel" and "Trips",
                    // a match is found, so no refetch happens here.
                    if (foundTemplate == null) {
                        handler.presenter.getServerTime(null, null)
                    }
                }
            }
        })
    }
}
