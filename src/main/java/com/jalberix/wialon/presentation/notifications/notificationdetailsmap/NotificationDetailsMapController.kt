/*
 * Shows one notification's location on a map, with its details in a bottom sheet. The constructor
 * values are written into args so that Conductor can rebuild the controller through the Bundle
 * constructor. onCreateView fills the text fields, hosts a BaseMapController in a child router
 * under the tag "BASE_MAP1", and wires up the bottom sheet and the copy gestures. The progress bar
 * is shown when the push transition ends and hidden in onMapReady, which also places and centres
 * the event marker at lat/lon. update passes the active flag on to the top controller of the child
 * router.
 */
package com.jalberix.wialon.presentation.notifications.notificationdetailsmap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.bluelinelabs.conductor.ControllerChangeHandler
import com.bluelinelabs.conductor.ControllerChangeType
import com.bluelinelabs.conductor.RouterTransaction
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.jalberix.wialon.R
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.ClusterController
import com.jalberix.wialon.presentation.map.base.OnMapClickListener
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.map.base.OnMarkerClickListener
import com.jalberix.wialon.presentation.map.base.entities.EventMarker
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.linkifyPhonesAndUrls
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.IconImageView

class NotificationDetailsMapController(private val unitId: Long,
                                       private val unitName: String?,
                                       private val lat: Double,
                                       private val lon: Double,
                                       private var notificationName: String?,
                                       private var text: String?,
                                       private val formattedTime: String?,
                                       private val iconUrl: String?) :
    BaseViewStateController<NotificationDetailsMapContract.ContractView, NotificationDetailsMapContract.Presenter, NotificationDetailsMapState>(),
    NotificationDetailsMapContract.ContractView,
    OnMapReadyListener,
    OnMarkerClickListener,
    OnMapClickListener,
    ClusterController.ClusterListener {

    /**
     * Assigned in onCreateView, so onMapReady and the bottom sheet click handler depend on the
     * view having been created first.
     */
    private lateinit var notificationMapController: BaseMapController
    /**
     * Stays null until onMapReady runs, so tapping the sheet before the map is ready does nothing.
     */
    private var notificationMarker: EventMarker? = null

    /**
     * True when the message fits in three lines or fewer. In that case the drag handle is hidden
     * and onSlide skips dimming the background.
     */
    var bottomSheetSmall = false

    /**
     * These keys must match the ones read by the Bundle constructor, or a recreated controller
     * loses its values.
     */
    init {
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        args.putDouble("lat", lat)
        args.putDouble("lon", lon)
        args.putString("notificationName", notificationName)
        args.putString("text", text)
        args.putString("formattedTime", formattedTime)
        args.putString("iconUrl", iconUrl)
    }

    /**
     * Bundle getLong and getDouble return 0 for a missing key, and getString returns null, so a
     * Bundle without these keys gives a zero position and empty texts.
     */
    constructor(args: Bundle) : this(
        unitId = args.getLong("UnitId"),
        unitName = args.getString("UnitName"),
        lat = args.getDouble("lat"),
        lon = args.getDouble("lon"),
        notificationName = args.getString("notificationName"),
        text = args.getString("text"),
        formattedTime = args.getString("formattedTime"),
        iconUrl = args.getString("iconUrl")
    )

    override fun isVisible(isVisible: Boolean) = super.isVisible(isVisible)

    override fun createViewState() = NotificationDetailsMapState()

    override fun createPresenter() = component.notificationDetailsMapPresenter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val view = container._inflate(R.layout.controller_notification_details_map)
        view.findViewById<Toolbar>(R.id.toolbar)
            .setNavigationOnClickListener { activity?.onBackPressed() }
        view.findViewById<TextView>(R.id.messageTextView)
            .text = text
        view.findViewById<TextView>(R.id.timeTextView)
            .text = formattedTime
        view.findViewById<TextView>(R.id.notificationTypeTextView)
            .text = notificationName
        view.findViewById<TextView>(R.id.titleTextView)
            .text = unitName
        view.findViewById<IconImageView>(R.id.notificationImageView)
            .setIconUrl(iconUrl)

        view.findViewById<Toolbar>(R.id.toolbar).title = notificationName
        view.findViewById<TextView>(R.id.messageTextView).linkifyPhonesAndUrls()

        // Posting waits until the TextView has been laid out, because lineCount is 0 before layout
        // and every message would then count as small.
        view.findViewById<TextView>(R.id.messageTextView).post {
            bottomSheetSmall = view.findViewById<TextView>(R.id.messageTextView).lineCount <= 3
            if (bottomSheetSmall) view.findViewById<ImageView>(R.id.handle).invisible()
        }

        // The child router keeps its last controller instead of popping it, and the root check
        // stops a second map being pushed when the view is recreated over a restored router.
        val childRouter = getChildRouter(view.findViewById<FrameLayout>(R.id.mapContainer)!!)
            .setPopsLastView(false)
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(RouterTransaction.with(BaseMapController(true)).tag("BASE_MAP1"))
        }
        // Looking the map up by tag finds it whether it was just set as root or restored with the
        // router.
        notificationMapController = childRouter.getControllerWithTag("BASE_MAP1") as BaseMapController
        notificationMapController.setOnMarkerClickListener(this)
        notificationMapController.setOnMapClickListener(this)
        notificationMapController.setOnMapReadyListener(this)

        // Set by a long press on the message; the text is copied once the finger is lifted
        var isLongClick = false

        view.findViewById<ConstraintLayout>(R.id.bottomSheet).run {
            setOnClickListener {
                notificationMarker?.let { notificationMapController.centerOnEventMarker(it) }
            }
            // A long press on the sheet area outside the message copies the text and notification
            // name straight away and consumes the event.
            setOnLongClickListener {
                copyToClipBoard(text, notificationName)
                true
            }
            findViewById<NestedScrollView>(R.id.contentsScrollView)
                .findViewById<LinearLayout>(R.id.linear)
                .findViewById<TextView>(R.id.messageTextView)
                .setOnLongClickListener {
                    // Only records the long press and consumes it. The copy waits for ACTION_UP in
                    // the touch listener below.
                    isLongClick = true
                    true
                }
            findViewById<NestedScrollView>(R.id.contentsScrollView)
                .findViewById<LinearLayout>(R.id.linear)
                .findViewById<TextView>(R.id.messageTextView)
                .setOnTouchListener { v, event ->
                    if (event.action == MotionEvent.ACTION_UP && isLongClick) {
                        // Copies once per long press, then clears the flag and consumes the
                        // ACTION_UP, so the lifted finger does not also act as a click on a link.
                        copyToClipBoard(text, notificationName)
                        isLongClick = false
                        return@setOnTouchListener true
                    }
                    // Resets on each new gesture so that a flag left over from an earlier gesture
                    // cannot trigger a copy. Other events go to the view's own handling so that
                    // scrolling and links keep working.
                    if (event.action == MotionEvent.ACTION_DOWN) isLongClick = false
                    v.onTouchEvent(event)
                }
        }

        // Tapping the dimmed background collapses the sheet.
        view.findViewById<View>(R.id.clickableBackground).setOnClickListener {
            BottomSheetBehavior.from(view.findViewById<ConstraintLayout>(R.id.bottomSheet)).state =
                BottomSheetBehavior.STATE_COLLAPSED
        }
        BottomSheetBehavior.from(view.findViewById<ConstraintLayout>(R.id.bottomSheet)).setBottomSheetCallback(
            object : BottomSheetBehavior.BottomSheetCallback() {
                override fun onStateChanged(bottomSheet: View, newState: Int) = Unit

                // slideOffset is 0 when collapsed, so the background is removed and taps reach the
                // map. Between 0 and 1 its alpha follows the offset, for example a sheet halfway
                // open gives alpha 0.5.
                override fun onSlide(bottomSheet: View, slideOffset: Float) {
                    if (bottomSheetSmall) return
                    val clickableBackground = view.findViewById<View>(R.id.clickableBackground)
                    if (slideOffset == 0f) clickableBackground.gone()
                    else {
                        clickableBackground.visible()
                        clickableBackground.alpha = slideOffset

                    }
                }
            })
        return view
    }

    /**
     * Passes the flag only when the child router's backstack is not empty and its last controller
     * is a BaseMvpView; otherwise nothing happens.
     */
    override fun update(isActive: Boolean) {
        view?.findViewById<FrameLayout>(R.id.mapContainer)?.let { frameLayout ->
            getChildRouter(frameLayout)?.let { router ->
                if (router.backstack.isNotEmpty() &&
                    router.backstack.last()?.controller is BaseMvpView) {
                    (router.backstack.last().controller as BaseMvpView)
                        .update(isActive)
                }
            }
        }
    }

    override fun onNewViewStateInstance() = Unit

    override fun onRestored() = Unit

    override fun onChangeEnded(
        changeHandler: ControllerChangeHandler,
        changeType: ControllerChangeType
    ) {
        super.onChangeEnded(changeHandler, changeType)
        // Only a push entry shows the progress bar. onMapReady hides it once the marker has been
        // placed.
        if (changeType == ControllerChangeType.PUSH_ENTER) {
            showProgressBar(true)
        }
    }

    fun showProgressBar(show: Boolean) {
        // Uses view!!, so it must only be called while the view exists.
        setVisible(show, view!!.findViewById<FrameLayout>(R.id.progressBar))
    }

    override fun onMapReady() {
        // Adds bottom padding converted from dp to pixels before the marker is centred, so
        // centring takes the padding into account.
        notificationMapController.setMapPadding(0,0,0, dpToPx(152f))
        notificationMapController.setMapEnable(true)
        notificationMapController.setShowCurrentUnitAddress(false)
        notificationMapController.setShowNavButton(true)
        // The marker is built from a UnitEvent with a Point at the notification's lat and lon and
        // the STATE_REGISTERED_EVENT type. If createEventMarker returns null, nothing is added or
        // centred and only the progress bar is hidden.
        notificationMarker = notificationMapController.createEventMarker(
            UnitEvent(
                from = Point(null, lat, lon),
                type = Event.STATE_REGISTERED_EVENT
            )
        )
        notificationMarker?.also { eventMarker ->
            notificationMapController.addEventMarker(eventMarker)
            notificationMapController.centerOnEventMarker(eventMarker)
        }
        showProgressBar(false)
    }

    /**
     * Marker clicks, map clicks and cluster unit selection are all ignored on this screen.
     */
    override fun onMarkerClick(data: Any?) = Unit

    override fun onMapClick() = Unit

    override fun unitSelected(unitId: Long?, unitName: String) = Unit
}
