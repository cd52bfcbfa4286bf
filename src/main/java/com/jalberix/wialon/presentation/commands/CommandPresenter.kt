/*
 * Loads a command definition and runs it for a set of units, reporting results to the attached
 * view. getCommand caches the loaded Command in a field. startCommand reads that cache only to add
 * the command type to an analytics event. The event is therefore sent only if an earlier
 * getCommand call has succeeded.
 */
package com.jalberix.wialon.presentation.commands

import com.jalberix.wialon.domain.entities.AnalyticsEvent
import com.jalberix.wialon.domain.interactor.AnalyticsPostEvent
import com.jalberix.wialon.domain.interactor.commands.Command
import com.jalberix.wialon.domain.interactor.commands.ExecuteCommand
import com.jalberix.wialon.domain.interactor.commands.GetCommand
import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import javax.inject.Inject

class CommandPresenter @Inject constructor(
    private val getCommand: GetCommand,
    private val executeCommand: ExecuteCommand,
    private val analyticsPostEvent: AnalyticsPostEvent
) :
    MvpBasePresenter<CommandContract.ContractView>(),
    CommandContract.Presenter {

    /**
     * Null until a getCommand load succeeds. Each later successful load replaces it.
     */
    private var command: Command? = null

    override fun getCommand(unitId: LongArray, commandName: String) {
        getCommand.params(unitId, commandName).execute {
            // The left branch does nothing, so a failed load keeps any previously cached command
            // and leaves the view untouched.
            it.either({}) {
                command = it
                ifViewAttached { view ->
                    view.buildUi(it)
                }
            }
        }
    }

    override fun startCommand(unitId: LongArray, commandName: String, commandParams: String) {
        executeCommand.params(unitId, commandName, commandParams).execute {
            // Each outcome reaches the view only while one is attached. If no view is attached,
            // the result is dropped.
            it.either({
                ifViewAttached {
                    it.showErrorDialog()
                }
            }, {
                ifViewAttached {
                    it.showSuccessDialog()
                }
            })
        }

        // The type is only known once the command has been loaded
        if (command != null) {
            analyticsPostEvent.params(AnalyticsEvent("command_type", "type", command!!.commandType)).execute {}
        }
    }
}
