/*
 * Turns the commands of a set of units into list rows and runs one when it is picked. getCommands
 * must come first, because it keeps the rows. showCommand looks up the picked name among those
 * rows to choose between opening the parameters screen and sending with empty parameters.
 */
package com.jalberix.wialon.presentation.commands

import com.hannesdorfmann.mosby3.mvp.MvpBasePresenter
import com.jalberix.wialon.domain.interactor.commands.ExecuteCommand
import com.jalberix.wialon.domain.interactor.commands.GetCommands
import com.jalberix.wialon.presentation.AppNavigator
import javax.inject.Inject

class CommandsListPresenter @Inject constructor(
    private val getCommands: GetCommands,
    private val executeCommand: ExecuteCommand,
    private val appNavigator: AppNavigator
) : MvpBasePresenter<CommandsListContract.ContractView>(), CommandsListContract.Presenter {

    private var commands = emptyList<CommandItemModel>()

    /** One row for each command name, in the units' order; a failed load shows nothing. */
    override fun getCommands(unitIds: LongArray) {
        getCommands.params(unitIds).execute {
            it.either({}) { units ->
                commands = units.values.flatten().map { it.name }.distinct().map { name ->
                    val (taking, lacking) = units.entries.partition { (_, commands) -> commands.any { it.name == name } }
                    // taking is never empty, since the name came from some unit's list; hasParams
                    // follows the first taking unit's template.
                    val command = taking.first().value.first { it.name == name }
                    CommandItemModel(taking.map { it.key.id }.toLongArray(), name, lacking.map { it.key },
                        command.template?.fields.orEmpty().isNotEmpty())
                }
                ifViewAttached { view -> view.updatedCommands(commands) }
            }
        }
    }

    override fun showCommand(ids: LongArray, name: String) {
        if (commands.first { it.name == name }.hasParams) {
            appNavigator.showCommand(ids, name)
            return
        }
        executeCommand.params(ids, name, "").execute {
            it.either({ ifViewAttached { view -> view.showErrorDialog() } }, { ifViewAttached { view -> view.showSuccessDialog() } })
        }
    }
}
