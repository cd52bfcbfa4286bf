/*
 * Selects the held template on the view; the template is non-null, so run always calls
 * selectTemplate.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal class SelectTemplateAction(private val template: TemplateModel) :
    MvpBasePresenter.ViewAction<ReportsContract.ContractView> {

    override fun run(view: ReportsContract.ContractView) {
        view.selectTemplate(template)
    }
}
