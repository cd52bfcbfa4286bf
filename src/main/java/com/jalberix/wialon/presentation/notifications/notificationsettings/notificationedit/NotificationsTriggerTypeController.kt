/*
 * Conductor screen that lists notification trigger types and lets the user pick one. The choice is
 * kept in selectedType and in the args bundle, so a controller rebuilt through the Bundle
 * constructor starts with the same check mark. A tap in the adapter updates selectedType, reports
 * the type to the target controller through TypeListener and rebinds every row so only the chosen
 * one shows its check. The type parameter makes the listener both a Controller and a TypeListener,
 * which lets it be stored as the target controller and later cast back.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.notifications.getNameForType
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.visible

class NotificationsTriggerTypeController<T> : BaseViewStateController<NotificationsTriggerTypeContract.ContractView, NotificationsTriggerTypeContract.Presenter, NotificationsTriggerTypeState>, NotificationsTriggerTypeContract.ContractView where T : Controller, T : NotificationsTriggerTypeController.TypeListener {


    var selectedType: NotificationType? = null
    private val triggerTypeAdapter: TriggerTypeAdapter = TriggerTypeAdapter()

    constructor(args: Bundle) : super(args) {
        // Used when Conductor recreates the controller from its args; reads the key written by the
        // other constructor.
        selectedType = NotificationType.fromString(args.getString(SELECTED_TYPE))
    }

    constructor(selectedType: NotificationType?, listener: T) : super() {
        this.selectedType = selectedType
        if (selectedType != null) {
            // A null type is not written, so the Bundle constructor then reads no string for this
            // key.
            args.putString(SELECTED_TYPE, selectedType.type)
        }
        // Held as the Conductor target controller instead of a field; onItemChecked casts it back
        // to TypeListener.
        targetController = listener
    }


    override fun createViewState(): NotificationsTriggerTypeState {
        return NotificationsTriggerTypeState()
    }

    override fun createPresenter(): NotificationsTriggerTypePresenter {
        return component.notificationsTriggerTypePresenter
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {

        val view = container._inflate(R.layout.controller_notifications_trigger_type)

        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
        view.findViewById<RecyclerView>(R.id.recyclerView).run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(view.context)
            adapter = triggerTypeAdapter
        }

        return view
    }

    override fun onNewViewStateInstance() {

    }

    override fun onRestored() {

    }


    inner class TriggerTypeAdapter : RecyclerView.Adapter<NotificationsTriggerTypeController<T>.TriggerTypeAdapter.ViewHolder>() {

        /**
         * The four choices, shown in this fixed order: SOS, geofences, speed, parameter in
         * message.
         */
        private val triggerType = mutableListOf(NotificationType.SOS, NotificationType.GEOFENCES, NotificationType.SPEED, NotificationType.PARAMETER_IN_MESSAGE)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_template))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(triggerType[position])
        }

        override fun getItemCount(): Int {
            return triggerType.size
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {
            lateinit var currentType: NotificationType

            init {
                // Set once per holder; the listener reads currentType at click time, so a recycled
                // holder reports the type from its latest bind.
                v.setOnClickListener { onItemChecked(currentType) }
            }

            fun bind(type: NotificationType) {
                currentType = type
                // activity!! throws if the controller has no activity while binding.
                v.findViewById<TextView>(R.id.templateTextView).text = getNameForType(activity!!.applicationContext, type)

                // Identity comparison: a row shows the check only when its type is the same
                // instance as selectedType, and a null selection checks no row.
                if (type === selectedType) {
                    v.findViewById<AppCompatImageView>(R.id.checkImageView).visible()
                } else {
                    v.findViewById<AppCompatImageView>(R.id.checkImageView).invisible()
                }
            }
        }

        fun onItemChecked(type: NotificationType) {

            selectedType = type
            (targetController as TypeListener).typeChanged(type)
            // Rebinds all rows so the previous check hides and the new one appears.
            notifyDataSetChanged()
        }


    }


    interface TypeListener {
        fun typeChanged(type: NotificationType)
    }

    companion object {
        private const val SELECTED_TYPE = "selectedType"
    }

}
