/*
 * Has the view select the one template this action holds, with no list lookup or empty check.
 */
package com.jalberix.wialon.presentation.reports

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter

internal class SelectRelevantTemplateAction(private val template: TemplateModel) :
    MvpBasePresenter.ViewAction<ReportsContract.ContractView> {

    override fun run(view: ReportsContract.ContractView) {
        view.selectTemplate(template)
    }
}
