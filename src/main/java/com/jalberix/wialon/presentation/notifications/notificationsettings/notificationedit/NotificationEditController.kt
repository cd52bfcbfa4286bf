/*
 * Edits one notification template in place: its name, units, trigger type and trigger parameters.
 * Tapping a row pushes a child controller with fade transitions. The child reports back through
 * the listener callbacks (nameChanged, itemChanged, typeChanged, parametersChanged), which change
 * the shared notificationsTemplatesItemModel and refresh the matching hint text. Done hands the
 * whole model to the presenter's update, and notificationUpdated or notificationDeleted then pops
 * this screen. Geofences are requested through update(true) so that the trigger-settings hint can
 * use them.
 */
package com.jalberix.wialon.presentation.notifications.notificationsettings.notificationedit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import com.bluelinelabs.conductor.Controller
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.NotificationType
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.model.ItemModel
import com.jalberix.wialon.presentation.notifications.NotificationsTemplatesItemModel
import com.jalberix.wialon.presentation.notifications.getNameForType
import com.jalberix.wialon.presentation.support.EditNameController
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.setVisible

class NotificationEditController : BaseViewStateController<NotificationEditContract.ContractView,
        NotificationEditContract.Presenter,
        NotificationEditState>,
        EditNameController.EditNameListener,
        SelectUnitsController.ItemsListener,
        NotificationsTriggerTypeController.TypeListener,
        TriggerParameterListnerer,
        NotificationEditContract.ContractView {


    companion object {
        /**
         * parametersChanged uses this tag to pop back to this screen in one step, past both the
         * type picker and the settings screen above it.
         */
        const val TAG = "NotificationEditController"
    }

    /**
     * Set only by typeChanged when the type really changes, and cleared by parametersChanged.
     * While it is set, two controllers sit above this one, so a single pop would not be enough.
     */
    private var isInEditTypeMode: Boolean = false
    /**
     * Every listener callback changes this one instance in place, and update and delete receive
     * this same instance.
     */
    private var notificationsTemplatesItemModel: NotificationsTemplatesItemModel
    /**
     * Holds the last list from onGeofencesLoaded, so that parametersChanged can rebuild the
     * settings hint. It stays empty until the presenter delivers geofences.
     */
    private var geoFenceDomainEntities: List<GeoFenceDomainEntity> = emptyList()

    constructor(notificationsTemplatesItemModel: NotificationsTemplatesItemModel) : super() {
        this.notificationsTemplatesItemModel = notificationsTemplatesItemModel
        // The model is kept in args so that the Bundle constructor can rebuild this controller
        // when Conductor restores it.
        args.putParcelable("notificationsTemplatesItemModel", this.notificationsTemplatesItemModel)
    }

    /**
     * The key must be present; if it is missing, !! throws during restore.
     */
    constructor(args: Bundle) : this(args.getParcelable<NotificationsTemplatesItemModel>("notificationsTemplatesItemModel")!!)

    override fun createPresenter(): NotificationEditContract.Presenter {
        return component.getNotificationEditPresenter()
    }

    override fun onNewViewStateInstance() {}

    override fun createViewState(): NotificationEditState {
        return NotificationEditState()
    }

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {}


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // Every hint is filled from the current model each time the view is created, so edits made
        // while the view was detached still appear.
        val view = container._inflate(R.layout.controller_notification_edit)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }

        view.findViewById<TextView>(R.id.nameHint).text = notificationsTemplatesItemModel.name
        view.findViewById<TextView>(R.id.unitsHint).text = formatItemsName(notificationsTemplatesItemModel.items)

        view.findViewById<FrameLayout>(R.id.name).setOnClickListener {
            editName(notificationsTemplatesItemModel.name)
        }
        view.findViewById<FrameLayout>(R.id.units).setOnClickListener {
            editItems(notificationsTemplatesItemModel.items)
        }

        // When controlType is null, the trigger-type hint keeps its layout default.
        notificationsTemplatesItemModel.controlType?.let {
            view.findViewById<TextView>(R.id.triggerTypeHint).text =
                getNameForType(activity!!.applicationContext, notificationsTemplatesItemModel.controlType!!)
        }

        // SOS has no trigger parameters, so its settings row starts hidden. typeChanged toggles
        // the row again later.
        if (notificationsTemplatesItemModel.controlType == NotificationType.SOS) {
            setVisible(false, view.findViewById<ConstraintLayout>(R.id.settingsTriggerType))
        }
        view.findViewById<ConstraintLayout>(R.id.settingsTriggerType).setOnClickListener { editTriggerTypeSettings() }
        view.findViewById<FrameLayout>(R.id.triggerType).setOnClickListener {
            router.pushController(RouterTransaction.with(NotificationsTriggerTypeController(notificationsTemplatesItemModel.controlType, this))
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true)))
        }

        // The result returns through notificationUpdated, or through onFailure(false).
        view.findViewById<ImageView>(R.id.editDone).setOnClickListener {
            presenter.update(notificationsTemplatesItemModel)
            presenter.postAnalyticsEvent("path_notifications_edit")
        }
        view.findViewById<FrameLayout>(R.id.delete).setOnClickListener {
            router.pushController(RouterTransaction.with(DeleteNotificationTemplateController.newInstance(notificationsTemplatesItemModel))
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true)))
        }

        return view
    }

    /**
     * Geofences are requested only when the flag is true; false does nothing.
     */
    override fun update(isActive: Boolean) {
        if (isActive)
            presenter.loadGeofences()
    }

    override fun onGeofencesLoaded(geoFenceDomainEntities: List<GeoFenceDomainEntity>) {
        this.geoFenceDomainEntities = geoFenceDomainEntities
        // view can be null when the result arrives after detach. The list is cached anyway, so
        // later hints can use it.
        view?.findViewById<TextView>(R.id.settingsTriggerTypeHint)?.let {
            it.text = notificationsTemplatesItemModel.getHint(activity!!, geoFenceDomainEntities)
        }
    }

    /**
     * Joins the names with ", ". For example, items A, B, C give "A, B, C", one item gives its
     * bare name, and an empty list gives "".
     */
    private fun formatItemsName(items: List<ItemModel>): String {
        var unitsText = ""
        items.forEachIndexed { index, item ->
            unitsText += item.name
            if (index < items.size - 1) {
                unitsText += ", "
            }
        }
        return unitsText
    }

    override fun notificationDeleted() {
        router.popCurrentController()
    }

    /**
     * A failed save or delete keeps the editor open, and tells the user so.
     */
    override fun onFailure(isDelete: Boolean) = showMessageAlert(
        resources!!.getString(if (isDelete) R.string.notification_delete_error else R.string.notification_update_error))

    /**
     * Only PARAMETER_IN_MESSAGE, SPEED, SPEED_GIS and GEOFENCES have a settings screen. For any
     * other type, controller stays null and tapping the row does nothing.
     */
    private fun editTriggerTypeSettings() {
        var controller: Controller? = null
        when (notificationsTemplatesItemModel.controlType) {
            NotificationType.PARAMETER_IN_MESSAGE -> {
                // Groups expand into their unitsIds and single units add their own id. For
                // example, a group holding 1 and 2 plus unit 5 gives [1, 2, 5]; duplicates are not
                // removed.
                val unitsIds: MutableList<Long> = mutableListOf()
                notificationsTemplatesItemModel.items.forEach { item ->
                    if (item.isGroup) {
                        unitsIds.addAll(item.unitsIds)
                    } else {
                        unitsIds.add(item.id)
                    }
                }
                controller = TriggerTypeParamInMessageController(unitsIds, notificationsTemplatesItemModel.controlParameters, this)
            }
            // The speed screen gets the type code and the user's measure system along with the raw
            // parameters.
            NotificationType.SPEED, NotificationType.SPEED_GIS ->
                controller = TriggerTypeSpeed(notificationsTemplatesItemModel.controlType!!.type,
                    notificationsTemplatesItemModel.controlParameters,
                    notificationsTemplatesItemModel.userMeasureSystem
                    , this)
            NotificationType.GEOFENCES -> {
                controller = TriggerTypeGeoFenceController(notificationsTemplatesItemModel.controlParameters, this)
            }
            else -> {}
        }

        controller?.let {
            router.pushController(RouterTransaction.with(it)
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
        }
    }

    private fun editName(currentName: String) {
        router.pushController(RouterTransaction.with(EditNameController(currentName, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    private fun editItems(currentItems: List<ItemModel>) {
        // The first argument is true when the list is empty or its first item is not a group, so a
        // saved group selection reopens in group mode. Only the first item is checked.
        router.pushController(RouterTransaction.with(SelectUnitsController(currentItems.isEmpty() || !currentItems[0].isGroup, currentItems, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    override fun nameChanged(currentName: String) {
        notificationsTemplatesItemModel.name = currentName

        view?.findViewById<TextView>(R.id.nameHint)?.let {
            it.text = notificationsTemplatesItemModel.name
        }
    }

    /**
     * In edit-type mode, the picker and the settings screen are both on the stack, so the code
     * pops to TAG. Otherwise only the settings screen is above this one.
     */
    override fun parametersChanged(parameters: String) {
        notificationsTemplatesItemModel.controlParameters = parameters
        if (isInEditTypeMode) {
            isInEditTypeMode = false
            router.popToTag(TAG)
        } else
            router.popCurrentController()

        // The hint is rebuilt with the cached geofences, which may still be empty if loading has
        // not finished.
        view?.findViewById<TextView>(R.id.settingsTriggerTypeHint)?.let {
            it.text = notificationsTemplatesItemModel.getHint(activity!!, geoFenceDomainEntities)
        }
    }

    /**
     * The model and hint are updated before the selection screen is popped.
     */
    override fun itemChanged(selectedItems: List<ItemModel> ) {
        notificationsTemplatesItemModel.items = selectedItems
        view?.findViewById<TextView>(R.id.unitsHint)?.let {
            it.text = formatItemsName(notificationsTemplatesItemModel.items)
        }

        router.popCurrentController()
    }

    /**
     * A new type makes the old parameters meaningless, so they reset to "{}". SOS has none, so its
     * picker closes at once. Other types stay in edit-type mode until parametersChanged; from the
     * picker, their settings screen opens over it.
     */
    override fun typeChanged(type: NotificationType) {
        if (notificationsTemplatesItemModel.controlType != type) {
            isInEditTypeMode = true
            notificationsTemplatesItemModel.controlType = type
            notificationsTemplatesItemModel.controlParameters = "{}"

            if (type == NotificationType.SOS)
                router.popCurrentController()
            else if (router.backstack.last().controller is NotificationsTriggerTypeController<*>)
                editTriggerTypeSettings()
        } else {
            // An unchanged type leaves the parameters and edit-type mode untouched.
            notificationsTemplatesItemModel.controlType = type
        }

        // Both branches end here: the type hint is refreshed and the settings row is shown for
        // every type except SOS. The view must be attached, or view!! throws.
        view!!.findViewById<TextView>(R.id.triggerTypeHint).text = getNameForType(activity!!.applicationContext, notificationsTemplatesItemModel.controlType!!)
        setVisible(notificationsTemplatesItemModel.controlType != NotificationType.SOS, view!!.findViewById<ConstraintLayout>(R.id.settingsTriggerType))
    }

    override fun onRestored() {

    }

    /**
     * Called after a successful save; the editor closes and its edits are already in the shared
     * model.
     */
    override fun notificationUpdated() {
        router.popCurrentController()
    }
}
