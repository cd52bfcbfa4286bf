/*
 * Shows one command's parameter form for a set of units and sends it through the presenter. When
 * the view is attached and no fields exist yet, it asks the presenter for the command, and the
 * presenter answers with buildUi. buildUi fills the fields layout and records each field with its
 * input in inputs. The send button validates every input and calls startCommand only if all of
 * them pass. A success dialog then closes the screen, while an error dialog leaves it open.
 */
package com.jalberix.wialon.presentation.commands

import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.interactor.commands.Command
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.mapper.toPresentation
import com.jalberix.wialon.presentation.support._inflate

/**
 * A command's parameters screen: a text box for each field of its template, a choice for a field
 * with choices; sends them as one JSON object by the fields' labels.
 */
class CommandController(args: Bundle) :
    BaseController<CommandContract.ContractView, CommandContract.Presenter>(args),
    CommandContract.ContractView {

    /**
     * Stores the ids and the name in the args Bundle, which the getters below read back, so both
     * survive the controller being re-created from its args.
     */
    constructor(unitIds: LongArray, commandName: String) : this(Bundle().apply {
        putLongArray(ARG_UNIT_IDS, unitIds)
        putString(ARG_NAME, commandName)
    })

    /**
     * A missing argument reads as an empty array or an empty name, never null.
     */
    private val unitIds get() = args.getLongArray(ARG_UNIT_IDS) ?: LongArray(0)
    private val commandName get() = args.getString(ARG_NAME).orEmpty()

    /** The fields shown, with their input views. */
    private val inputs = mutableListOf<Pair<Field, View>>()

    override fun createPresenter(): CommandContract.Presenter = component.commandPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_command)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            title = commandName
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        view.findViewById<View>(R.id.sendButton).setOnClickListener { send() }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Fetches only while no form is built, so attaching a view that still holds its fields
        // keeps what the user typed.
        if (inputs.isEmpty()) presenter.getCommand(unitIds, commandName)
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Clearing here drops the references to the destroyed inputs, so the next onAttach fetches
        // the command again.
        inputs.clear()
    }

    override fun buildUi(command: Command) {
        val layout = view?.findViewById<LinearLayout>(R.id.fieldsLayout) ?: return
        // Both are cleared first, so calling buildUi again replaces the form instead of adding a
        // second copy of every field.
        layout.removeAllViews()
        inputs.clear()
        command.template?.fields.orEmpty().map { it.toPresentation() }.forEach { field ->
            layout.addView(TextView(layout.context).apply { text = field.title ?: field.label })
            // A field with a value gets a Spinner of the strings in that JSON array; a field
            // without one gets a text box.
            val choices = field.value?.let { Gson().fromJson(it, Array<String>::class.java) }
            val input = if (choices != null) Spinner(layout.context).apply {
                adapter = ArrayAdapter(layout.context, android.R.layout.simple_spinner_item, choices)
                // A default that is not among the choices gives indexOf -1, which is coerced to 0:
                // with choices [a, b] and default c, a is selected.
                setSelection(choices.indexOf(field.defaultValue).coerceAtLeast(0))
            } else EditText(layout.context).apply {
                setText(field.defaultValue)
                // Assigning filters replaces any filters the EditText had, so the length limit
                // becomes its only filter.
                field.maxLength?.let { filters = arrayOf(InputFilter.LengthFilter(it)) }
            }
            layout.addView(input)
            inputs.add(field to input)
        }
    }

    /** Each text is checked first: a required one must be given, a number kept between min and max. */
    private fun send() {
        val params = JsonObject()
        var valid = true
        inputs.forEach { (field, input) ->
            val text = if (input is Spinner) input.selectedItem.toString() else (input as EditText).text.toString()
            val number = text.toDoubleOrNull()
            // When a bound is missing, min ?: number and max ?: number fall back to the value
            // itself, so that bound can never fail. With min 1 and max 10, the text 12 fails and
            // abc fails because it is not a number. An empty text fails only when the field is
            // required.
            if (text.isEmpty() && field.required ||
                text.isNotEmpty() && (field.min != null || field.max != null) &&
                (number == null || number < (field.min ?: number) || number > (field.max ?: number))) {
                (input as? EditText)?.error = resources!!.getString(R.string.command_field_invalid)
                valid = false
            }
            // Every field is added, valid or not; the object is sent only when no field failed.
            params.addProperty(field.label, text)
        }
        if (valid) presenter.startCommand(unitIds, commandName, params.toString())
    }

    override fun showSuccessDialog() {
        showMessageAlert(resources!!.getString(R.string.commands_sent_success))
        // Closes this screen after a success and returns to whatever the router showed before it.
        router.popController(this)
    }

    override fun showErrorDialog() {
        showErrorAlert(resources!!.getString(R.string.commands_error_common))
    }

    companion object {
        private const val ARG_UNIT_IDS = ".arg_unit_ids"
        private const val ARG_NAME = ".arg_command_name"
    }
}
