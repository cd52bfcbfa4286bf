/*
 * Selects the head of the given template list on the view; the list must be non-empty when run is
 * called.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal class SelectFirstTemplateAction(private val bindTemplates: List<TemplateModel>) :
    MvpBasePresenter.ViewAction<ReportsContract.ContractView> {

    override fun run(view: ReportsContract.ContractView) {
        view.selectTemplate(bindTemplates.first())
    }
}
