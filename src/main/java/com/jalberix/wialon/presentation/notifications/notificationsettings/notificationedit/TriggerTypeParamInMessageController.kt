/*
 * Parses the parameters JSON from the arguments once into a mutable object, loads the message
 * parameters of the given units on every attach, and marks the selected one in the list. A tap
 * sets selected and pushes TriggerTypeParamInMessage with this controller as its listener. That
 * screen calls parameterChanged, which writes five fields into the same object, pops the range
 * screen and passes the whole object as text to the target controller. Fields of the original JSON
 * other than those five are kept.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.BaseController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible

/**
 * The parameters of the units' messages: a tap picks one and opens its range; the range done, the
 * trigger's parameters (param, kind 0, lower_bound, upper_bound, type 0 in range or 1 out of it)
 * go to the listener.
 */
class TriggerTypeParamInMessageController<T> :
    BaseController<TriggerTypeParamInMessageContract.ContractView, TriggerTypeParamInMessageContract.Presenter>,
    TriggerTypeParamInMessageContract.ContractView, TriggerTypeParamInMessage.MessageParameterListener
        where T : Controller, T : TriggerParameterListnerer {

    // Missing, malformed or non-object JSON gives an empty object instead of an exception.
    private val params = runCatching { JsonParser.parseString(args.getString(PARAMS)).asJsonObject }.getOrDefault(JsonObject())
    // Starts at the stored parameter, so the current one is marked when the list first shows.
    private var selected: String? = params["param"]?.asString
    private var parameters = listOf<String>()
    private val parametersAdapter = ParametersAdapter()

    constructor(args: Bundle) : super(args)

    // The listener becomes the target controller; unit ids and the JSON go into the arguments that
    // the bundle constructor reads again.
    constructor(unitsIds: List<Long>, params: String, listener: T) : super(Bundle().apply {
        putLongArray(UNITS, unitsIds.toLongArray())
        putString(PARAMS, params)
    }) {
        targetController = listener
    }

    override fun createPresenter() = component.triggerTypeParamInMessagePresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_notifications_trigger_type)
        view.findViewById<Toolbar>(R.id.toolbar).apply {
            setTitle(R.string.notification_parameter)
            setNavigationOnClickListener { activity?.onBackPressed() }
        }
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = parametersAdapter
        }
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Throws if the arguments lack unit ids, which the second constructor puts there.
        presenter.loadMessages(args.getLongArray(UNITS)!!.toList())
    }

    override fun onMessagesLoaded(messages: List<String>) {
        parameters = messages
        parametersAdapter.notifyDataSetChanged()
    }

    override fun onFailure() = showMessageAlert(resources!!.getString(R.string.notification_parameters_error))

    /** The range of the parameter the trigger has, or 0 to 100 in range for another one. */
    private fun editRange(parameter: String) {
        // Compared with the stored param, which parameterChanged updates, so reopening a confirmed
        // parameter shows its new range. With param "speed", bounds 10 and 50 and type "1",
        // tapping speed opens 10 to 50 out of range; tapping another opens 0 to 100 in range.
        val same = parameter == params["param"]?.asString
        selected = parameter
        router.pushController(RouterTransaction.with(TriggerTypeParamInMessage(
            if (same) params["lower_bound"]?.asDouble ?: 0.0 else 0.0,
            if (same) params["upper_bound"]?.asDouble ?: 100.0 else 100.0,
            !same || params["type"]?.asString == "0", this)
        ).pushChangeHandler(FadeChangeHandler(false)).popChangeHandler(FadeChangeHandler(true)))
    }

    override fun parameterChanged(lowValue: Double, highValue: Double, isInRange: Boolean) {
        params.addProperty("param", selected)
        params.addProperty("kind", 0)
        params.addProperty("lower_bound", lowValue)
        params.addProperty("upper_bound", highValue)
        // Stored as a number; asString reads it back as "0" or "1", which editRange compares with.
        params.addProperty("type", if (isInRange) 0 else 1)
        // Pops the range screen on top, leaving this list, before the target hears of the change.
        router.popCurrentController()
        (targetController as TriggerParameterListnerer).parametersChanged(params.toString())
    }

    inner class ParametersAdapter : RecyclerView.Adapter<ParametersAdapter.ViewHolder>() {

        override fun getItemCount() = parameters.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent._inflate(R.layout.item_template))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(parameters[position])

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
            fun bind(parameter: String) {
                v.findViewById<TextView>(R.id.templateTextView).text = parameter
                // The check mark follows selected, which a tap changes before any range is
                // confirmed.
                setVisible(parameter == selected, v.findViewById(R.id.checkImageView))
                v.setOnClickListener { editRange(parameter) }
            }
        }
    }

    companion object {
        private const val UNITS = "unitsIds"
        private const val PARAMS = "params"
    }
}
