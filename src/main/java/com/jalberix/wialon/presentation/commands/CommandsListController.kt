/*
 * Shows the commands available for a set of unit ids and forwards a tapped row to the presenter.
 * The ids are stored in the controller args so the Bundle constructor can rebuild the controller.
 * Loading starts only for a new view state, and results arrive through updatedCommands into the
 * inner adapter. A row whose command some units lack shows those unit names and an icon that opens
 * a dialog listing them.
 */
package com.jalberix.wialon.presentation.commands

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.visible

class CommandsListController(val unitId: LongArray) :
    BaseViewStateController<CommandsListContract.ContractView,
        CommandsListContract.Presenter,
        CommandsListState>(),
    CommandsListContract.ContractView {

    private val commandsAdapter = CommandsAdapter()

    /**
     * Writing the ids into args lets the Bundle constructor recover them when the controller is
     * recreated.
     */
    init {
        args.putLongArray(ARG_UNIT_ID, unitId)
    }

    /**
     * If the bundle lacks the key, this yields an empty array. The controller still builds and
     * requests commands with no ids.
     */
    constructor(bundle: Bundle) : this(bundle.getLongArray(ARG_UNIT_ID) ?: LongArray(0))

    override fun createPresenter(): CommandsListContract.Presenter {
        return component.commandsListPresenter
    }

    override fun createViewState(): CommandsListState {
        return CommandsListState()
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
    }

    /**
     * Called for a new view state rather than a restored one. This is the only place the list is
     * requested, since the restore callback is empty.
     */
    override fun onNewViewStateInstance() {
        presenter.getCommands(args.getLongArray(ARG_UNIT_ID) ?: LongArray(0))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_commands, container, false)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(view.context)
            adapter = commandsAdapter
        }
        return view
    }

    override fun updatedCommands(commands: List<CommandItemModel>) {
        commandsAdapter.setData(commands)
    }

    fun showCommand(command: CommandItemModel) {
        presenter.showCommand(command.ids, command.name)
    }

    fun showNotSupportedDialog(notSupportedUnits: List<AppUnit>) {
        // FadeChangeHandler(false) keeps the list view in place underneath the dialog when it is
        // pushed.
        router.pushController(
            RouterTransaction.with(NotSupportedDialog(notSupportedUnits))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true))
        )
    }

    /**
     * Appends each unit name to the localized prefix, with ", " between names but not after the
     * last. For example, units A and B give the prefix followed by "A, B". An empty list returns
     * the prefix alone.
     */
    private fun formatList(notAvailableFor: List<AppUnit>): String {
        var list = resources!!.getString(R.string.not_available_for)
        notAvailableFor.forEachIndexed { index, appUnit ->
            list += appUnit.name
            if (index < notAvailableFor.size - 1) {
                list += ", "
            }
        }
        return list
    }

    override fun showSuccessDialog() {
        val message = resources!!.getString(R.string.commands_sent_success)
        showMessageAlert(message)
    }

    override fun showErrorDialog() {
        val message = resources!!.getString(R.string.commands_error_common)
        showErrorAlert(message)
    }

    inner class CommandsAdapter : RecyclerView.Adapter<CommandsAdapter.ViewHolder>() {

        private val commands: MutableList<CommandItemModel> = mutableListOf()

        /**
         * Copies into the adapter's own list, so later changes to the caller's list are not shown
         * until setData is called again.
         */
        fun setData(commands: List<CommandItemModel>) {
            this.commands.clear()
            this.commands.addAll(commands)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(parent._inflate(R.layout.item_command))

        override fun getItemCount(): Int = commands.size

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(commands[position])
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            /**
             * Assigned by bind before the row is shown. The click listener installed in init reads
             * this field, so after a rebind it uses the new item.
             */
            lateinit var command: CommandItemModel

            init {
                v.setOnClickListener { showCommand(command) }
            }

            fun bind(command: CommandItemModel) {
                this.command = command

                // Both views are hidden first because holders are reused. Without this, a row
                // rebound to a command that all units support would still show the previous row's
                // unsupported units.
                v.findViewById<TextView>(R.id.notSupportedForTextView).invisible()
                v.findViewById<AppCompatImageView>(R.id.notSupportedImageView).invisible()
                if (command.notAvailableFor.isNotEmpty()) {
                    v.findViewById<TextView>(R.id.notSupportedForTextView).text = formatList(command.notAvailableFor)
                    v.findViewById<TextView>(R.id.notSupportedForTextView).visible()
                    v.findViewById<AppCompatImageView>(R.id.notSupportedImageView).visible()
                    v.findViewById<AppCompatImageView>(R.id.notSupportedImageView)
                        .setOnClickListener {
                            showNotSupportedDialog(command.notAvailableFor)
                        }
                }

                v.findViewById<TextView>(R.id.commandTextView).text = command.name
                // The arrow is visible only for commands that take parameters.
                if (!command.hasParams) {
                    v.findViewById<AppCompatImageView>(R.id.arrowImageView).invisible()
                } else {
                    v.findViewById<AppCompatImageView>(R.id.arrowImageView).visible()
                }
            }
        }
    }

    companion object {
        private const val ARG_UNIT_ID = ".arg_unit_id"
    }
}
