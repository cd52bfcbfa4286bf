/*
 * Lists notification templates with an enable switch on each row and sends every user change to
 * the settings presenter. On each attach it tracks the screen, passes the app label, package name
 * and device model to checkPushes, and asks for data. The presenter answers with templates,
 * geofences, the measure system and access rights, and each answer rebinds all rows. Row binding
 * reads only templates, geofences and canEdit, so these answers may arrive in any order. A
 * switch's local flag changes only once the presenter confirms it through
 * setNotificationTemplatesEnabled.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationDomainEntity.Companion.FLAG_DISABLED
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible

/**
 * The notification templates of the user's resources, each with its hint and an on/off switch; a
 * tap opens its editor. With access, new ones are added (an SOS template with a plain name).
 */
class NotificationSettingsController :
    BaseViewStateController<NotificationSettingsContract.ContractView, NotificationSettingsContract.Presenter, NotificationSettingsState>(),
    NotificationSettingsContract.ContractView {

    /**
     * Replaced whole by setNotificationTemplates. The measure and flag updates change these
     * objects in place.
     */
    private var templates = listOf<NotificationsTemplatesItemModel>()
    /**
     * Read by each row's hint. It stays empty until loaded, and a null answer also counts as
     * empty.
     */
    private var geoFences = listOf<GeoFenceDomainEntity>()
    /**
     * Controls whether the switches are enabled and whether the add button shows. It stays false
     * until the presenter reports access.
     */
    private var canEdit = false
    /**
     * Created with the controller rather than with the view, so answers that arrive without a view
     * can still update it, and a recreated view reuses it.
     */
    private val templatesAdapter = TemplatesAdapter()

    override fun createPresenter() = component.notificationSettingsPresenter()

    override fun createViewState() = NotificationSettingsState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_notification_settings)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
        view.findViewById<View>(R.id.addTemplateButton).setOnClickListener {
            // The new template gets a placeholder name and text from resources, no items, the SOS
            // control and "{}" as its parameters. The presenter answers with notificationCreated.
            presenter.createNewTemplate(NotificationsTemplatesItemModel(name = resources!!.getString(R.string.new_notification),
                text = resources!!.getString(R.string.new_notification_text), items = listOf(), controlType = NotificationType.SOS, controlParameters = "{}"))
        }
        view.findViewById<RecyclerView>(R.id.templatesRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = templatesAdapter
        }
        return view
    }

    /**
     * Runs on every attach rather than once per view state, so returning to this screen always
     * reloads its data.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        presenter.trackScreen()
        // activity is not null while the controller is attached; its label, package name and model
        // are read from it here.
        presenter.checkPushes(activity!!.applicationInfo.loadLabel(activity!!.packageManager).toString(), activity!!.packageName, Build.MODEL)
        presenter.loadData()
    }

    /**
     * Nothing needs restoring, because onAttach loads everything again.
     */
    override fun onNewViewStateInstance() {}

    override fun onRestored() {}

    override fun update(isActive: Boolean) {}

    override fun onMeasureLoaded(measure: Int) {
        // Sets the measure on the templates loaded so far and rebinds. Templates loaded later keep
        // the measure they came with.
        templates.forEach { it.userMeasureSystem = measure }
        templatesAdapter.notifyDataSetChanged()
    }

    override fun onGeoFencesLoaded(geoFenceDomainEntities: List<GeoFenceDomainEntity>?) {
        geoFences = geoFenceDomainEntities.orEmpty()
        templatesAdapter.notifyDataSetChanged()
    }

    /**
     * After a template is created, the whole list is fetched again.
     */
    override fun notificationCreated() = presenter.getNotificationsTemplates()

    override fun setNotificationTemplates(notificationTemplateModel: List<NotificationsTemplatesItemModel>?) {
        templates = notificationTemplateModel.orEmpty()
        // The view may be gone when the answer arrives; the list is still stored, and the adapter
        // shows it once a view exists.
        view?.let {
            setVisible(false, it.findViewById(R.id.templatesProgressBar))
            setVisible(templates.isEmpty(), it.findViewById(R.id.noTemplatesTextView))
        }
        templatesAdapter.notifyDataSetChanged()
    }

    override fun accessDenied() = setAccess(false)

    override fun hasAccess() = setAccess(true)

    /**
     * Handles both access answers: it stores the flag, shows or hides the add button, and rebinds
     * so the switches follow.
     */
    private fun setAccess(canEdit: Boolean) {
        this.canEdit = canEdit
        view?.let { setVisible(canEdit, it.findViewById(R.id.addTemplateButton)) }
        templatesAdapter.notifyDataSetChanged()
    }

    override fun setNotificationTemplatesEnabled(isEnabled: Boolean, notificationId: Long, resourceId: Long) {
        // Every template with this id changes, and resourceId plays no part. Enabling clears just
        // the FLAG_DISABLED bit (flags and its inverse), and disabling sets it (flags or the bit),
        // so all other bits stay.
        templates.filter { it.id == notificationId }.forEach { it.flags = if (isEnabled) it.flags and FLAG_DISABLED.inv() else it.flags or FLAG_DISABLED }
        templatesAdapter.notifyDataSetChanged()
    }

    inner class TemplatesAdapter : RecyclerView.Adapter<TemplatesAdapter.ViewHolder>() {

        override fun getItemCount() = templates.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent._inflate(R.layout.item_notification_template))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(templates[position])

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            fun bind(template: NotificationsTemplatesItemModel) {
                v.findViewById<TextView>(R.id.templateNameTextView).text = template.name
                v.findViewById<TextView>(R.id.templateHintTextView).text = template.getHint(v.context, geoFences)
                v.findViewById<SwitchCompat>(R.id.templateSwitch).apply {
                    // The old listener is removed before isChecked is set, so rebinding a recycled
                    // row does not report a change the user never made.
                    setOnCheckedChangeListener(null)
                    // The switch is on when the disabled bit is clear.
                    isChecked = template.flags and FLAG_DISABLED == 0
                    isEnabled = canEdit
                    // A flip only asks the presenter. The template's flag and the switch follow
                    // once setNotificationTemplatesEnabled rebinds the rows.
                    setOnCheckedChangeListener { _, checked -> presenter.setNotificationEnable(template, checked) }
                }
                // A tap opens the editor whether or not the user can edit.
                v.setOnClickListener { presenter.showEditScreen(template) }
            }
        }
    }
}
