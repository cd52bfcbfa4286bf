/*
 * Asks the injected interactor for parameter messages of the given units and hands the outcome to
 * the attached view.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import com.jalberix.wialon.domain.interactor.GetParametersMessages
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class TriggerTypeParamInMessagePresenter @Inject constructor(
    private val loadParametersMessages: GetParametersMessages
) :
        MvpBasePresenter<TriggerTypeParamInMessageContract.ContractView>(),
        TriggerTypeParamInMessageContract.Presenter {

    override fun loadMessages(unitIds: List<Long>) {
        // The first branch of either handles failure and the second handles success. The messages
        // are converted to a List before being passed on, and ifViewAttached drops results that
        // arrive while no view is attached.
        loadParametersMessages.params(unitIds).execute { it.either(
                { ifViewAttached { it.onFailure() } },
                { messages -> ifViewAttached { it.onMessagesLoaded(messages.toList()) } }
        ) }
    }
}
