/*
 * Drives one screen that shows, edits or creates a geofence: a form in a sliding panel sits over a
 * map hosted in a child router, and for new geofences and type 3 a circle overlay drawn on screen
 * is turned into a center and a radius. Changes to the name, description, zoom range, color,
 * groups or map position set isEdited, and that flag decides whether the toolbar save button
 * shows. Group membership is chosen in a list mode that swaps places with the form; checkedItems
 * is shared by the controller and its adapter and is turned into a list of changed groups on save.
 * The presenter answers loads and saves through the contract callbacks, and sub-editors pushed on
 * the router report back through the listener interfaces.
 */
package com.jalberix.wialon.presentation.geofences.geofencedetails

import android.annotation.SuppressLint
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.domain.entities.geofences.GeoFencePoint
import com.jalberix.wialon.domain.entities.geofences.GeoFencesGroup
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.geofences.GeoFencesController
import com.jalberix.wialon.presentation.geofences.geofencenotification.GeoFenceNotificationController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.OnCameraChangeListener
import com.jalberix.wialon.presentation.map.base.OnMapClickListener
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.map.base.entities.MapCameraPosition
import com.jalberix.wialon.presentation.support.EditNameController
import com.jalberix.wialon.presentation.support.MarginChangeListener
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.views.OnCheckableClickListener
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon.presentation.support.views.TitleSubtitleView
import kotlinx.android.synthetic.main.controller_geofence_details.view.*
import kotlinx.android.synthetic.main.item_with_checkbox_smaller.view.*
import kotlin.math.roundToLong

/**
 * Both constructors must leave geoFence set, because the val is read throughout; it is null when a
 * new geofence is being created.
 */
class GeoFenceDetailsController : BaseViewStateController<GeoFenceDetailsContract.ContractView,
        GeoFenceDetailsContract.Presenter,
        GeoFenceDetailsState>,
        GeoFenceDetailsContract.ContractView,
        EditNameController.EditNameListener,
        EditVisibilityController.VisibilityListener,
        OnMapReadyListener,
        GeoFenceNotificationController.NotificationListener,
        EditDescriptionController.EditDescriptionListener {

    companion object {
        /**
         * Bundle keys used so the controller can be rebuilt from its args; only the geofence and
         * the notification flag are stored.
         */
        private const val ARG_GEO_FENCE = ".geo_fence"
        private const val ARG_CAN_CRUD_NOTIFICATION = ".can_crud_notification"
    }

    /**
     * True once any field has changed; it keeps the save button visible and makes
     * onNotificationNeedSave save first instead of just forwarding.
     */
    private var isEdited = false

    private var geoFenceDetails: GeoFenceDetails? = null
    private lateinit var unitMapController: BaseMapController
    /**
     * While false, every camera move asks the presenter to resolve an address into the
     * description; existing geofences set it to true in onCreateView, so only new ones fill in an
     * address automatically.
     */
    private var descriptionEdited = false

    /**
     * Set by map clicks and by camera moves of more than 100 m from the stored center; a smaller
     * move sets it back to false.
     */
    var mapIsTouched = false

    /**
     * Working copies of name and description, seeded from the geofence and sent to the presenter
     * on save; an empty currentName also drives the auto name prompt and cancel().
     */
    private var currentName = ""
    private var currentDescription = ""

    private var minVisibility = EditVisibilityController.MIN_VISIBILITY
    private var maxVisibility = EditVisibilityController.MAX_VISIBILITY

    var ignorePosition = false
    var isBlockedScrollView = true
    /**
     * Ids of the groups ticked for this geofence; GeofenceGroupAdapter.setData rebuilds it from
     * membership, the adapter's check handler edits it, and prepareGroupsToUpdate compares it
     * against each group's geofence ids.
     */
    private var checkedItems = mutableListOf<Long>()
    var groups: List<GeoFencesGroup>? = null
    var previousTitle = ""
    private val geofenceGroupsAdapter = GeofenceGroupAdapter()
    private var geoFenceNotificationController: GeoFenceNotificationController<GeoFenceDetailsController>? = null
    /**
     * Assigned in both constructors, so it stays null only for a create screen.
     */
    val geoFence: GeoFenceWithVisibleState?

    private var currentMeasure = 0

    /**
     * Restore path: reads back only what the other constructor put into args, so isFromLongTapMenu
     * stays false and mapPosition stays null here.
     */
    constructor(args: Bundle) : super(args) {
        geoFence = args.getParcelable(ARG_GEO_FENCE)
        canCrudNotification = args.getBoolean(ARG_CAN_CRUD_NOTIFICATION)
        if (geoFence != null) {
            currentName = geoFence.name
            currentDescription = geoFence.description ?: ""
        }
    }

    /**
     * Property initializers run before a secondary constructor body, so this false default is
     * replaced by the constructors' assignment and not the other way round.
     */
    private var canCrudNotification = false
    private var isFromLongTapMenu = false
    private var mapPosition: MapCameraPosition? = null

    /**
     * The listener becomes the target controller, and later callbacks cast targetController to
     * GeoFencesController to select the saved item.
     */
    constructor(
        listener: GeoFencesController,
        geoFence: GeoFenceWithVisibleState?,
        canCrudNotification: Boolean = false,
        isFromLongTapMenu: Boolean = false,
        mapCameraPosition: MapCameraPosition? = null
    ) {
        this.geoFence = geoFence
        this.isFromLongTapMenu = isFromLongTapMenu
        this.canCrudNotification = canCrudNotification
        this.mapPosition = mapCameraPosition
        setTargetController(listener)
        if (geoFence != null) {
            currentName = geoFence.name
            currentDescription = geoFence.description ?: ""
        }
        // Writes the geofence and notification flag into args so that the Bundle constructor can
        // rebuild this controller after process death.
        args.putParcelable(ARG_GEO_FENCE, geoFence)
        args.putBoolean(ARG_CAN_CRUD_NOTIFICATION, canCrudNotification)
    }

    /**
     * The save button is shown when something changed or when creating (geoFence null), so a new
     * geofence can always be saved.
     */
    private fun setEdited(isEdited: Boolean) {
        this.isEdited = isEdited
        view?.let { view ->
            view.toolbar?.let { toolbar ->
                toolbar.saveButton?.let { saveButton ->
                    setVisible(isEdited || geoFence == null, saveButton)
                }
            }
        }


    }

    /**
     * Swaps the form and the group list; entering the mode points the toolbar back button at a
     * cancel that restores the old ticks and the save button at endGroupsSelection, while leaving
     * it puts back onBackPressed and saveGeoFence.
     */
    private fun toggleGroupSelectMode(isEnabled: Boolean) {
        view?.let { view ->
            view.groupsRecycler?.let { groupsRecycler ->
                groupsRecycler.setVisible(isEnabled)
            }
        }

        view?.let { view ->
            view.scroll?.let { scroll ->
                scroll.setVisible(!isEnabled)
            }
        }

        if (isEnabled) {
            if (checkedItems.isNotEmpty()) {
                // Snapshot taken before the user ticks anything, so cancelling can return to it;
                // setData inside the handler recomputes checkedItems from membership, so the
                // snapshot is written back after it.
                val previouslySelected = checkedItems.toList()
                view?.toolbar?.let { toolbar ->
                    toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            geofenceGroupsAdapter.setData(groups ?: emptyList())
                            checkedItems = previouslySelected.toMutableList()
                            toggleGroupSelectMode(false)
                        }
                    })
                }
            } else {
                view?.toolbar?.let { toolbar ->
                    toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // With nothing ticked on entry, cancelling reloads the list and then
                            // clears any ticks made in the meantime.
                            geofenceGroupsAdapter.setData(groups ?: emptyList())
                            checkedItems.clear()
                            toggleGroupSelectMode(false)
                        }
                    })
                }
            }

            view?.counterTextView?.let { counterTextView ->
                counterTextView.setVisible(checkedItems.isNotEmpty())
            }
            view?.counterTextView?.let { counterTextView ->
                counterTextView.text = "${checkedItems.size}"

            }

            // In select mode the save button is always shown, even when nothing has been edited,
            // and confirms the selection.
            view?.saveButton?.let { saveButton ->
                saveButton.visibility = View.VISIBLE
                saveButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        endGroupsSelection()
                    }
                })
            }
            // The current title is kept so that leaving select mode can restore it.
            previousTitle = view?.toolbar?.title?.toString() ?: ""
            view?.toolbar?.title = activity!!.getString(R.string.select_groups)
        } else {
            // Leaving the mode copies the tick count into the group row's counter, whether the
            // mode was confirmed or cancelled.
            view?.toolbar?.let { toolbar ->
                toolbar.title = previousTitle
            }
            view?.counterTextView?.let { counterTextView ->
                counterTextView.setVisible(false)
            }
            view?.groupTextView?.let { multiSelect ->
                multiSelect.findViewById<TextView>(R.id.selectedGeoGroupsCounterTextView)?.let { countTextView ->
                    countTextView.text = "${checkedItems.size}"
                }
            }
            view?.toolbar?.let { toolbar ->
                toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        activity?.onBackPressed()
                    }
                })
            }
            // setEdited is called with the current flag only to reapply the visibility of the save
            // button, which select mode had forced visible.
            view?.saveButton?.let { saveButton ->
                setEdited(isEdited)
                saveButton.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        saveGeoFence()
                    }
                })
            }
        }
    }

    /**
     * Confirming a selection counts as an edit even if the ticks did not change.
     */
    private fun endGroupsSelection() {
        setEdited(true)
        updateGroupsItemView()
        toggleGroupSelectMode(false)
    }

    /**
     * Refreshes the group row from groups and checkedItems; the row is hidden when there are no
     * groups, and the subtitle lists the ticked group names sorted and joined with ", ", e.g.
     * ticked "Beta" and "Alpha" give "Alpha, Beta".
     */
    private fun updateGroupsItemView() {
        view?.let { view ->
            view.groupTextView.isVisible = !groups.isNullOrEmpty()
            view.groupTextView.selectedGeoGroupsCounterTextView.text = "${checkedItems.size}"
            if (view.counterTextView.isVisible) {
                this@GeoFenceDetailsController.view?.counterTextView?.let { counterTextView ->
                    counterTextView.text = "${checkedItems.size}"
                }
            }
            if (checkedItems.isNotEmpty()) {
                view.groupTextView.setSubtitle(groups
                        ?.filter { group -> checkedItems.any { it == group.geoFencesGroupId } }
                        ?.sortedBy { it.name }
                        ?.joinToString(
                                separator = ", ",
                                transform = { it.name }
                        ) ?: "")
            } else {
                view.groupTextView.setSubtitle(activity!!.getString(R.string.not_selected))
            }
            // A null or empty groups list also forces the form back into view, so select mode
            // cannot stay open with nothing to pick.
            if (groups?.isEmpty() ?: true) {
                toggleGroupSelectMode(false)
            }
        }
    }

    override fun createViewState(): GeoFenceDetailsState {
        return GeoFenceDetailsState()
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewViewStateInstance() {
        // For an existing geofence the details are requested; the answer arrives in detailsReady.
        if (geoFence != null) {
            presenter.loadGeoFenceDetails(geoFence)
        }
        // A new geofence with no name yet opens the name editor at once; cancelling it with the
        // name still empty closes this screen through cancel().
        if (geoFence == null && currentName.isEmpty()) {
            editName()
        }
        update(true)
    }

    @SuppressLint("MissingSuperCall")
    override fun onViewStateInstanceRestored(isViewStateRetained: Boolean) {
        if (geoFence != null) {
            presenter.loadGeoFenceDetails(geoFence)
        }
        update(true)
    }

    override fun createPresenter(): GeoFenceDetailsPresenter {
        return component.geoFenceDetailsPresenter
    }

    /**
     * Called when the notification screen needs the geofence stored; an unedited existing geofence
     * is passed on as is, otherwise it is saved with isFromNotification true so the result goes
     * back to that screen.
     */
    override fun onNotificationNeedSave() {
        if (!isEdited && geoFence != null) {
            geoFenceNotificationController?.geoFenceUpdated(geoFence)
            (targetController as GeoFencesController).selectNewItem(geoFence)
            router.popController(this)
        } else {
            saveGeoFence(true)
        }
    }

    /**
     * Presenter success callback for an update; on the normal path the alert's callback selects
     * the item in the list and pops, while the notification path skips the alert.
     */
    override fun geoFenceUpdated(geoFenceWithVisibleState: GeoFenceWithVisibleState, isFromNotification: Boolean) {
        if (!isFromNotification) {
            (activity as MainActivity).showFullScreenAlert(
                    resources!!.getString(R.string.successfully_updated),
                    R.color.green
            ) {
                (targetController as GeoFencesController).selectNewItem(geoFenceWithVisibleState)
                router.popController(this)
            }
        } else {
            // The notification controller receives the saved geofence before this screen is
            // popped.
            geoFenceNotificationController?.geoFenceUpdated(geoFenceWithVisibleState)
            (targetController as GeoFencesController).selectNewItem(geoFenceWithVisibleState)
            router.popController(this)
        }
    }

    /**
     * Forwards the active state to the controller on top of the map's child router, if it is a
     * BaseMvpView.
     */
    override fun update(isViewActive: Boolean) {
        view?.let { view ->
            val router = this.getChildRouter(view.mapContainer!!)

            if (router.backstack.isNotEmpty()) {
                if (router.backstack.last().controller is BaseMvpView) {
                    (router.backstack.last().controller as BaseMvpView).update(isViewActive)
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility", "MissingSuperCall")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        // The layout is inflated with attachToRoot false, since Conductor attaches the returned
        // view itself.
        return container._inflate(R.layout.controller_geofence_details, false).apply {
            groupsRecycler.setHasFixedSize(true)
            groupsRecycler.layoutManager = LinearLayoutManager(context)
            groupsRecycler.adapter = geofenceGroupsAdapter
            groupsRecycler.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboard()
                }
            })
            toolbar.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    activity?.onBackPressed()
                }
            })
            toolbar.saveButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    saveGeoFence()
                }
            })
            setVisible(isEdited || geoFence == null, toolbar.saveButton)

            // Whenever the panel's bounds change, its height becomes the map's bottom padding, and
            // the circle overlay's padding too when it is in use, so centering ignores the covered
            // part.
            slidingUpPanel.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    if (oldLeft != left || oldRight != right || oldTop != top || oldBottom != bottom) {
                        // E.g. a panel from top 1200 to bottom 1800 gives 600 px of bottom
                        // padding.
                        val height = bottom - top
                        unitMapController.setMapPadding(0, 0, 0, height, true)
                        if (geoFence == null || geoFence.type == 3) {
                            circleGeofence.setPadding(0, 0, 0, height)
                        }
                    }
                }
            })
            // Closing the panel scrolls the form back to the top and sets isBlockedScrollView; any
            // other state clears that flag.
            slidingUpLayout.setMerginChangeListener(object : MarginChangeListener {
                override fun onTopMarginChanged(topMargin: Int, state: SlidingUpLayout.State) {
                    if (state == SlidingUpLayout.State.Closed) {
                        isBlockedScrollView = true
                        scroll.fullScroll(ScrollView.FOCUS_UP)
                    } else {
                        isBlockedScrollView = false
                    }
                }
            })

            // The circle overlay takes every chosen color so it matches the selector.
            colorSelector.setOnColorChangedListener(object : OnColorChangedListener {
                override fun colorChanged(color: Int) {
                    if (color != colorSelector?.currentColor) {
                        setEdited(true)
                    }
                    circleGeofence.setColor(color)
                }
            })

            // A new geofence starts with the blue color and the full default zoom range shown.
            if (geoFence == null) {
                colorSelector.selectColor(getColor(context, R.color.color_selector_blue))
                setMinMaxVisibility(EditVisibilityController.MIN_VISIBILITY, EditVisibilityController.MAX_VISIBILITY, visibilityTextView)
            }

            slidingUpLayout.addHeader(header)

            // Closed height is twice the title/subtitle row height less 20 dp; e.g. a 60 px row
            // with 20 dp as 40 px gives 80 px.
            slidingUpLayout.setMinClosedHeight(activity!!.resources.getDimension(R.dimen.title_subtitle_view_height).toInt() * 2 - 20f.dpToPx())
            slidingUpLayout.setOpenedStatePercent(0.4f)
            slidingUpLayout.setUnusedState(SlidingUpLayout.State.FullyOpened)

            // The layout is requested again after the view is attached, so the panel measures with
            // its header and limits in place.
            post { slidingUpLayout.requestLayout() }
            if (geoFence != null) {
                toolbar.title = geoFence.name
                nameTextView.setSubtitle(geoFence.name)
                descriptionTextView.setSubtitle(if (geoFence.description.isNullOrBlank()) (resources?.getString(R.string.none) ?: "") else geoFence.description)
                setVisible(geoFence.type == 3, circleGeofence)

                // Existing geofences already carry a description, so camera moves must not
                // overwrite it with a resolved address.
                descriptionEdited = true
            }
            visibilityTextView?.let { visibilityTextView ->
                visibilityTextView.setSubtitleImage(R.drawable.ic_edit_gray_12dp)
            }
            visibilityTextView?.let { visibilityTextView ->
                visibilityTextView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        editVisibility()
                    }
                })
            }
            groupTextView?.let { groupTextView ->
                groupTextView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        toggleGroupSelectMode(true)
                    }
                })
            }
            nameTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    editName()
                }
            })
            descriptionTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    editDescription()
                }
            })
            // The notification row is hidden without permission, and the click handler checks the
            // flag again before pushing.
            if (!canCrudNotification) notificationTextView.gone()
            notificationTextView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(p0: View?) {
                    if (canCrudNotification) {
                        // The controller is kept in a field so the save callbacks can report the
                        // result to it.
                        geoFenceNotificationController = GeoFenceNotificationController(geoFence, this@GeoFenceDetailsController)
                        router.pushController(RouterTransaction.with(geoFenceNotificationController!!)
                                .pushChangeHandler(FadeChangeHandler(false))
                                .popChangeHandler(FadeChangeHandler(true)))
                    }
                }
            })

            // setPopsLastView(false) keeps the map as the last view of the child router; the root
            // is created once and found again by its tag when the view is rebuilt.
            val mapRouter = this@GeoFenceDetailsController.getChildRouter(mapContainer!!).setPopsLastView(false)
            if (!mapRouter.hasRootController()) {
                mapRouter.setRoot(RouterTransaction.with(BaseMapController(false, true)).tag("UnitMapController"))
            }
            unitMapController = mapRouter.getControllerWithTag("UnitMapController") as BaseMapController
            mapRouter.rebindIfNeeded()
            unitMapController.setOnMapReadyListener(this@GeoFenceDetailsController)
            unitMapController.setForceShowGeoFences(true)
            // Camera moves feed two things: address lookup for the description, and edit detection
            // for existing geofences with a stored center.
            unitMapController.setCameraChangeListener(object : OnCameraChangeListener {
                override fun onCameraChangeListener(latitude: Double, longitude: Double, zoom: Float, rotation: Float) {
                    if (!descriptionEdited) {
                        presenter.resolveAddress(latitude, longitude)
                    }
                    if (geoFence?.centerY != null && geoFence.centerX != null) {
                        val newLocation = Location("")
                        newLocation.latitude = latitude
                        newLocation.longitude = longitude

                        val oldLocation = Location("")
                        oldLocation.latitude = geoFence.centerY!!
                        oldLocation.longitude = geoFence.centerX!!

                        // Location.distanceTo gives meters; e.g. a move of 150 m marks the
                        // geofence edited, while 80 m only clears mapIsTouched.
                        if (newLocation.distanceTo(oldLocation).roundToLong() > 100) {
                            setEdited(true)
                            mapIsTouched = true
                        } else {
                            mapIsTouched = false
                        }
                    }
                }
            })
            unitMapController.setOnMapClickListener(object : OnMapClickListener {
                override fun onMapClick() {
                    mapIsTouched = true
                }
            })
            groupTextView.selectedGeoGroupsCounterTextView.visibility = View.VISIBLE
        }
    }

    /**
     * Presenter result of resolveAddress; the address becomes both the shown and the saved
     * description.
     */
    override fun updateDescription(address: String) {
        view?.let { view ->
            view.descriptionTextView?.let { descriptionTextView ->
                descriptionTextView.setSubtitle(address)
            }
        }
        currentDescription = address
    }

    /**
     * Each attach asks for the resource's measure, used for the radius units in
     * getCircleGeoFencePoint, and for the resource's groups; when creating, a null resourceId is
     * passed.
     */
    override fun onAttach(view: View) {
        presenter.getResourceMeasure(geoFence?.resourceId)

        if (geoFence != null && currentName.isEmpty()) {
            super.onAttach(view)
        }
        presenter.getGroups(geoFence?.resourceId)
    }

    override fun onResourceMeasureLoaded(measure: Int) {
        currentMeasure = measure
    }

    /**
     * Nothing is sent when the circle cannot be read from the screen, because
     * getCircleGeoFencePoint then returns null.
     */
    private fun createGeoFence(isFromNotification: Boolean = false) {
        val point = getCircleGeoFencePoint()
        if (point != null) {
            presenter.createGeoFence(currentName,
                    currentDescription,
                    minVisibility,
                    maxVisibility,
                    view?.colorSelector?.currentColor,
                    point,
                    isFromNotification,
                    prepareGroupsToUpdate()
            )
        }
    }

    /**
     * Presenter success callback for a create; when opened from the long-tap menu the list
     * selection is skipped, but the screen is still popped.
     */
    override fun geoFenceCreated(geoFenceWithVisibleState: GeoFenceWithVisibleState, isFromNotification: Boolean) {
        if (!isFromNotification) {
            (activity as MainActivity).showFullScreenAlert(resources!!.getString(R.string.successfully_created), R.color.green) {
                if (!isFromLongTapMenu) {
                    (targetController as GeoFencesController).selectNewItem(geoFenceWithVisibleState)
                }
                router.popController(this)
            }
        } else {
            geoFenceNotificationController?.geoFenceUpdated(geoFenceWithVisibleState)
            if (!isFromLongTapMenu) {
                (targetController as GeoFencesController).selectNewItem(geoFenceWithVisibleState)
            }
            router.popController(this)
        }
    }

    /**
     * Updates when the details have loaded, creates when there is no geofence; an existing
     * geofence whose details have not arrived yet is not saved.
     */
    private fun saveGeoFence(isFromNotification: Boolean = false) {
        if (geoFenceDetails != null) {
            val point = getCircleGeoFencePoint()
            // For type 3 the radius read from the overlay replaces wParam before the update is
            // sent.
            if (geoFenceDetails!!.type == 3 && point != null) {
                geoFenceDetails!!.wParam = point.radius
            }
            presenter.updateGeoFence(geoFenceDetails!!,
                    currentName,
                    currentDescription,
                    minVisibility,
                    maxVisibility,
                    geoFence!!.type!!,
                    geoFence!!.icon,
                    view?.colorSelector?.currentColor,
                    point,
                    isFromNotification,
                    prepareGroupsToUpdate()
            )
            presenter.postAnalyticsEvent("path_geofences_edit")
        } else if (geoFence == null) {
            createGeoFence(isFromNotification)
            presenter.postAnalyticsEvent("path_geofences_new")
        }
    }

    /**
     * Returns only the groups whose membership must change: with the geofence id 5, a group
     * holding 5 that is unticked comes back without 5, a group lacking 5 that is ticked comes back
     * with 5, and others are left out; edits go to the copy() results and to new lists from
     * toMutableList().
     */
    private fun prepareGroupsToUpdate(): List<GeoFencesGroup> {
        val result = mutableListOf<GeoFencesGroup>()

        groups?.map { it.copy() }?.let { groups ->
            for (group in groups) {
                if (group.geoFences?.firstOrNull { it == geoFence?.id } != null) {
                    if (checkedItems.none { it == group.geoFencesGroupId }) {
                        group.geoFences = group.geoFences?.toMutableList()?.also { geoFenceIds ->
                            geoFence?.let {
                                geoFenceIds.remove(it.id)
                            }
                        }
                        result.add(group)
                    }
                }

                // This check sees the list the first check may have just changed, but a group that
                // lost the id is unticked, so it is not added a second time.
                if (group.geoFences?.firstOrNull { it == geoFence?.id } == null) {
                    if (checkedItems.any { it == group.geoFencesGroupId }) {
                        group.geoFences = group.geoFences?.toMutableList()?.also { geoFenceIds ->
                            geoFenceIds.add(geoFence?.id ?: -1)
                        }
                        result.add(group)
                    }
                }
            }
        }
        return result
    }

    /**
     * Reads the overlay's center and edge points on screen, converts both to map coordinates and
     * uses their distance as the radius; it returns null when the views or the conversion are not
     * available, and it needs unitMapController to exist.
     */
    private fun getCircleGeoFencePoint(): GeoFencePoint? {
        var point: GeoFencePoint? = null

        if (geoFence == null || geoFence!!.type == 3) {
            val centerPoint = view?.circleGeofence?.centerPoint
            val circlePoint = view?.circleGeofence?.circlePoint

            if (centerPoint != null && circlePoint != null) {
                val centerLatLng = unitMapController.fromScreenLocation(centerPoint.x, centerPoint.y.toInt())
                val circleLatLng = unitMapController.fromScreenLocation(circlePoint.x, circlePoint.y.toInt())
                if (centerLatLng != null && circleLatLng != null) {
                    val centerLocation = Location("")
                    centerLocation.latitude = centerLatLng.latitude
                    centerLocation.longitude = centerLatLng.longitude
                    val circleLocation = Location("")
                    circleLocation.latitude = circleLatLng.latitude
                    circleLocation.longitude = circleLatLng.longitude
                    var radius = centerLocation.distanceTo(circleLocation)
                    // Radius is sent in feet unless the resource uses measure 0 or 3
                    if (currentMeasure != 0 && currentMeasure != 3) {
                        // E.g. 100 m becomes 328.084 and is rounded to 328.
                        radius *= 3.28084f
                    }
                    point = GeoFencePoint(centerLatLng.longitude, centerLatLng.latitude, radius.roundToLong())
                }
            }
        }
        return point
    }

    /**
     * Fits the map to the geofence's bounds; type 3 uses the overlay's minPadding so the circle
     * fits, while other types use 36 dp.
     */
    private fun showOnMap(item: GeoFenceWithVisibleState) {
        if (geoFence == null || geoFence.type == 3) {
            view?.circleGeofence?.let { circleGeofence ->
                circleGeofence.setPadding(0, 0, 0, view!!.slidingUpPanel!!.bottom - view!!.slidingUpPanel!!.top)
            }
        }

        if (item.minX != null && item.minY != null && item.maxX != null && item.maxY != null) {
            if (item.type == 3) {
                unitMapController.centerOn(item.minX!!, item.minY!!, item.maxX!!, item.maxY!!, view!!.circleGeofence.minPadding)
            } else {
                unitMapController.centerOn(item.minX!!, item.minY!!, item.maxX!!, item.maxY!!, 36f.dpToPx())
            }
        }
    }

    /**
     * On the notification path a null result is handed back and this screen is popped; otherwise
     * only an error alert shows and editing can continue.
     */
    override fun onFailure(isFromNotification: Boolean) {
        if (!isFromNotification) {
            (activity as MainActivity).showFullScreenAlert(resources!!.getString(R.string.geofence_update_error), R.color.red) {}
        } else {
            geoFenceNotificationController?.geoFenceUpdated(null)
            router.popController(this)
        }
    }

    /**
     * Keeps the loaded details for saveGeoFence, applies the zoom range with defaults for missing
     * values, and sets the color on the selector and, for type 3, on the overlay.
     */
    override fun detailsReady(geo: GeoFenceDetails) {
        geoFenceDetails = geo
        val min = geo.minVisibleZoom ?: EditVisibilityController.MIN_VISIBILITY
        val max = geo.maxVisibleZoom ?: EditVisibilityController.MAX_VISIBILITY
        setMinMaxVisibility(min, max, view?.visibilityTextView)
        // E.g. a stored 0x3366CC becomes 0xFF3366CC.
        view?.colorSelector?.let { colorSelector ->
            // Stored color has no alpha channel, make it opaque
            colorSelector.selectColor(geo.color!! or 0xff000000.toInt())
        }
        if (geoFence?.type == 3) {
            view?.circleGeofence?.let { circleGeoFence ->
                circleGeoFence.setColor(geo.color!!)
            }
        }
        // Groups embedded in the details are shown at once through the same path as the
        // presenter's group result.
        geo.groupsForThisGeofence?.let { groups ->
            showGroups(groups)
        }
    }

    /**
     * Stores the groups, reloads the adapter, which also resets checkedItems from membership, and
     * refreshes the group row.
     */
    override fun showGroups(groups: List<GeoFencesGroup>) {
        this.groups = groups
        geofenceGroupsAdapter.setData(groups)
        updateGroupsItemView()
    }

    /**
     * Padding is set from the panel's current height; a panel not yet laid out gives 0.
     */
    override fun onMapReady() {
        unitMapController.setMapEnable(true)
        unitMapController.setShowNavButton(true)
        unitMapController.setShowCurrentUnitAddress(false)
        val bottom = view?.slidingUpPanel?.bottom ?: 0
        val top = view?.slidingUpPanel?.top ?: 0
        unitMapController.setMapPadding(0, 0, 0, bottom - top)
        geoFence?.let { geofence ->
            showOnMap(geofence)
        }
        // A passed camera position is applied after showOnMap, so it overrides the fit to the
        // geofence.
        mapPosition?.let { mapPosition ->
            unitMapController.setCameraPosition(mapPosition)
        }
    }

    override fun nameChanged(newName: String) {
        // Once set, the edited flag stays set; a rename to the same text does not set it.
        setEdited(isEdited || currentName != newName)
        currentName = newName
        view?.let { view ->
            view.nameTextView?.let { nameTextView ->
                nameTextView.setSubtitle(newName)
            }
        }
    }

    override fun visibilityChanged(min: Int, max: Int) {
        setEdited(true)
        setMinMaxVisibility(min, max, view?.visibilityTextView)
    }

    /**
     * Stores the range used on save and shows it as "min-max", e.g. 3 and 17 give "3-17".
     */
    private fun setMinMaxVisibility(min: Int, max: Int, visibilityTextView: TitleSubtitleView?) {
        minVisibility = min
        maxVisibility = max
        visibilityTextView?.setSubtitle("$min-$max")
    }

    /**
     * Only closes the screen when there is still no name, such as a new geofence whose first name
     * prompt was cancelled.
     */
    override fun cancel() {
        if (currentName.isEmpty()) {
            router.popController(this)
        }
    }

    /**
     * Any description result counts as an edit and stops automatic address filling.
     */
    override fun descriptionChanged(newDescription: String) {
        currentDescription = newDescription
        // A blank description shows the "none" string but is stored as typed.
        val description = if (newDescription.isBlank()) resources?.getString(R.string.none)
                ?: "" else newDescription
        view?.let { view ->
            view.descriptionTextView?.let { descriptionTextView ->
                descriptionTextView.setSubtitle(description)
            }
        }
        descriptionEdited = true
        setEdited(true)
    }

    /**
     * Each editor is pushed with fade transitions and reports back through this controller's
     * listener methods.
     */
    private fun editVisibility() {
        router.pushController(RouterTransaction.with(EditVisibilityController(minVisibility, maxVisibility, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    private fun editDescription() {
        router.pushController(RouterTransaction.with(EditDescriptionController(currentName, currentDescription, this, true))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    private fun editName() {
        router.pushController(RouterTransaction.with(EditNameController(currentName, this))
                .pushChangeHandler(FadeChangeHandler(false))
                .popChangeHandler(FadeChangeHandler(true)))
    }

    /**
     * Shows all groups sorted by name with a checkbox each; tick state lives in the outer
     * checkedItems, not in the adapter.
     */
    inner class GeofenceGroupAdapter : RecyclerView.Adapter<GeofenceGroupAdapter.ViewHolder>() {

        private val items = mutableListOf<GeoFencesGroup>()
        private var shownItems = listOf<GeoFencesGroup>()
        private val itemCheckedListener = OnItemCheckedListener()

        /**
         * Loading data replaces checkedItems with the groups that already hold this geofence,
         * which discards any unsaved ticks; for a new geofence no group matches.
         */
        fun setData(items: List<GeoFencesGroup>) {
            val sorted = items.sortedBy { it.name }

            val memberGroups = sorted.filter { group ->
                group.geoFences?.any { it == geoFence?.id } ?: false
            }

            checkedItems = memberGroups.map {
                it.geoFencesGroupId
            }.toMutableList()

            this.items.clear()
            this.items.addAll(sorted)
            this.shownItems = sorted
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_with_checkbox_smaller, false))
        }

        /**
         * shownItems is the same sorted list as items, and both the count and the positions come
         * from it.
         */
        override fun getItemCount(): Int {
            return shownItems.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(shownItems[position])
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            lateinit var item: GeoFencesGroup

            init {
                v.checkableLayout.setOnCheckableClickListener(CheckableClickListener())
            }

            fun bind(item: GeoFencesGroup) {
                this.item = item

                v.unitNameTextView.text = item.name
                // The check state is read from checkedItems at bind time, so recycled rows show
                // the current ticks.
                v.checkableLayout.isChecked = checkedItems.contains(item.geoFencesGroupId)
            }

            private inner class CheckableClickListener : OnCheckableClickListener {
                override fun onCheckableClick(checkable: Checkable, isChecked: Boolean) {
                    // adapterPosition is passed on to index shownItems.
                    itemCheckedListener.onItemChecked(adapterPosition, isChecked)
                }

            }
        }

        /**
         * Adds or removes the group id for a tick change and updates the toolbar counter, which is
         * hidden when the count drops to zero.
         */
        inner class OnItemCheckedListener {
            fun onItemChecked(position: Int, isChecked: Boolean) {
                val item = shownItems[position]
                if (isChecked) {
                    checkedItems.add(item.geoFencesGroupId)
                } else {
                    checkedItems.remove(item.geoFencesGroupId)
                }
                view?.counterTextView?.let { counterTextView ->
                    counterTextView.visibility = if (checkedItems.isNotEmpty()) View.VISIBLE else View.GONE
                    counterTextView.text = "${checkedItems.size}"
                }
            }
        }
    }
}
