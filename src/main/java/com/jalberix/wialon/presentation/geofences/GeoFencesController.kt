/*
 * Shows a user's geofences as a searchable list in a sliding panel over a map that runs in a child
 * router on the map container. The flow is: onCreateView builds the map, the panel and the list.
 * When the map reports ready, the presenter loads geofences, and onGeoFencesLoaded fills the
 * adapter and brings back a saved or pending selection. Selecting an item opens the panel, centres
 * the map on the item and asks for its details, which detailsReady renders as area and perimeter.
 * The shared flags disableUpdate and isRestored gate when map padding changes and loaded results
 * are applied, and when a saved selection is reapplied.
 */
package com.jalberix.wialon.presentation.geofences

import android.app.Activity
import android.os.Bundle
import android.text.Spanned
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bluelinelabs.conductor.RouterTransaction
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.geofences.GeoFenceDetails
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.geofences.geofencedetails.EditDescriptionController
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.OnCameraChangeListener
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.support.MarginChangeListener
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.invisible
import com.jalberix.wialon.presentation.support.setVisible
import com.jalberix.wialon.presentation.support.showYesNoDialog
import com.jalberix.wialon.presentation.support.twoFontFormatted
import com.jalberix.wialon.presentation.support.visible
import com.jalberix.wialon.presentation.support.views.SearchView
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout

import java.util.Locale

class GeoFencesController : BaseViewStateController<GeoFencesContract.ContractView, GeoFencesContract.Presenter, GeoFencesState>(), GeoFencesContract.ContractView, OnMapReadyListener, EditDescriptionController.EditDescriptionListener {

    /**
     * Assigned in initMap, which onCreateView calls before anything else, so every map call made
     * later relies on that order.
     */
    private lateinit var unitMapController: BaseMapController

    /**
     * The camera listener sets this to true and showOnMap resets it; while it stays false, panel
     * margin changes re-centre the map on currentItem.
     */
    private var isMapViewChanged: Boolean = false
    /**
     * The selected geofence; while it is non-null, the map gets a 32dp top padding.
     */
    private var currentItem: GeoFenceWithVisibleState? = null
    /**
     * The last details received; showOnMap reapplies them when their resourceId and geoFenceId
     * match the item being shown.
     */
    var currentDetails: GeoFenceDetails? = null
    /**
     * A pending selection applied by the next onGeoFencesLoaded if it is found in the list, then
     * cleared whether or not it was found.
     */
    var newCurrentItem: GeoFenceWithVisibleState? = null
    var isActive = true
    /**
     * Set on pause, on view-state restore and on deactivation; the next onGeoFencesLoaded
     * reselects the saved item and then clears it.
     */
    private var isRestored = false

    override fun isVisible(visible: Boolean) {
        super.isVisible(visible)
    }

    /**
     * Acts only while a view exists, so isActive is not stored without one. Activating passes the
     * update to the top controller of the map's child router when that controller is a
     * BaseMvpView, and clears disableUpdate. Deactivating sets disableUpdate, which freezes map
     * padding and drops loaded results, and marks the screen for selection restore.
     */
    override fun update(isActive: Boolean) {
        view?.let {
            if (isActive) {
                val childRouter = getChildRouter(it.findViewById(R.id.mapContainer))
                if (childRouter.backstack.isNotEmpty() && childRouter.backstack.last().controller is BaseMvpView) {
                    (childRouter.backstack.last().controller as BaseMvpView).update(isActive)
                }
                disableUpdate = false
            } else {
                isRestored = true
                disableUpdate = true
            }
            this.isActive = isActive
        }
    }

    /**
     * When active, runs update(true) ahead of the superclass attach so that updates are
     * re-enabled, then records the screen view.
     */
    override fun onAttach(view: View) {
        if (isActive) {
            update(true)
        }
        super.onAttach(view)
        presenter.trackScreen()
    }

    /**
     * Created along with the controller rather than the view, so the same adapter is bound again
     * when the view is recreated.
     */
    private val itemsAdapter = GeoFencesListAdapter()

    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        isRestored = true
    }

    /**
     * Callback from the description editor; sends the item back to the presenter's edit flow with
     * the current notification-access flag.
     */
    override fun geoFenceUpdated(item: GeoFenceWithVisibleState) {
        presenter.editGeoFence(this, item, isHasAccessToRedactNotification)
    }

    override fun descriptionChanged(currentDescription: String) {

    }

    /**
     * The stored item is matched by id and resourceId in the next loaded list; see
     * onGeoFencesLoaded.
     */
    fun selectNewItem(item: GeoFenceWithVisibleState) {
        newCurrentItem = item
    }

    override fun onNewViewStateInstance() {

    }

    override fun onActivityPaused(activity: Activity) {
        super.onActivityPaused(activity)
        isRestored = true
    }

    /**
     * initMap runs first so unitMapController is assigned before the panel's layout listeners can
     * call it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = container._inflate(R.layout.controller_geofences)
        initMap(view)
        initSlidingPanel(view)

        // Kept in a field because selectItem scrolls through it.
        linearLayoutManager = LinearLayoutManager(view.context)

        with(view.findViewById<RecyclerView>(R.id.geofencesRecyclerView)) {
            setHasFixedSize(true)
            layoutManager = linearLayoutManager
            adapter = itemsAdapter

            // Any change in scroll state, including the start of a drag, hides the keyboard.
            this.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    hideKeyboard()
                }
            })
        }

        view.findViewById<ImageButton>(R.id.addGeofencesButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onGeoFenceAddClick()
            }
        })

        view.findViewById<SearchView>(R.id.searchView).setOnSearchQueryListener(object : SearchView.OnSearchQueryListener {
            override fun onQueryTextChanged(query: String) {
                // Filtering is delegated to the adapter's Filter, so the search only narrows the
                // displayed rows.
                itemsAdapter.filter.filter(query)
            }
        })

        itemsAdapter.setItemClickListener(object : GeoFencesListAdapter.OnGeoFenceClickListener {
            override fun onEditGeoFence(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                presenter.editGeoFence(this@GeoFencesController, item, isHasAccessToRedactNotification)
            }

            override fun onCopyGeoFence(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                // The localized copy postfix string is passed to the presenter along with the
                // item.
                presenter.copyGeoFence(item, isHasAccessToRedactNotification, resources!!
                        .getString(R.string.copy_postfix))
            }

            override fun onChangeVisibilityGeoFence(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                // The progress overlay is shown while the visibility change is in flight; the
                // third argument flips the item's current visibility.
                setVisible(true, view.findViewById<FrameLayout>(R.id.progressBar))
                presenter.makeGeoFenceVisible(item, false, !item.isVisible)
            }

            override fun onCreateGeoFenceNotification(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                presenter.createGeoFenceNotification(item)
            }

            override fun onDeleteGeoFence(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                // Deletion happens only after the dialog's confirm action; the presenter later
                // reports back through itemDeleted or onFailureDelete.
                showYesNoDialog(activity, activity?.getString(R.string.really_delete_geofence), null,
                        { presenter.deleteGeoFence(item) })
            }

            override fun onItemClick(item: GeoFenceWithVisibleState, position: Int) {
                hideKeyboard()
                selectItem(item, position)
            }

            override fun onDetailedClick(item: GeoFenceWithVisibleState) {
                hideKeyboard()
                // A null description is sent as an empty string, and a resource missing from
                // resourcesWithAccess counts as no edit access.
                presenter.showDescription(item.name, if (item.description == null) "" else item.description!!, this@GeoFencesController, item.resourceId, item.id, resourcesWithAccess[item.resourceId] ?: false)
            }
        })

        // The area/perimeter block stays hidden until an item is selected or details arrive.
        view.findViewById<ConstraintLayout>(R.id.areaContainer)?.gone()

        // needUpdate starts true, so the first layout pass calls update(true) exactly once; later
        // passes do nothing because the flag is then false.
        view.viewTreeObserver.addOnGlobalLayoutListener(object : android.view.ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (needUpdate) {
                    update(true)
                    needUpdate = false
                }
            }
        })

        return view
    }

    /**
     * Clears the selection only when the deleted item matches currentItem by both id and
     * resourceId. It then resets the saved view state and the adapter highlight to -1 so that a
     * restore does not reselect the item.
     */
    override fun itemDeleted(item: GeoFenceWithVisibleState) {
        if (currentItem != null && currentItem?.id == item.id && currentItem?.resourceId == item.resourceId) {
            currentItem = null
            view?.findViewById<ConstraintLayout>(R.id.areaContainer)?.gone()
            viewState?.selectedPosition = -1
            viewState?.currentItem = null
            itemsAdapter.selectItem(-1)
        }
    }

    override fun onFailureDelete() {
        (activity as MainActivity).showFullScreenAlert(resources!!.getString(R.string.geofence_update_error), R.color.red, {})
    }

    override fun onFailureCopy() {
        (activity as MainActivity).showFullScreenAlert(resources!!.getString(R.string.geofence_copy_error), R.color.red, {})
    }

    /**
     * Highlights the row and scrolls it to the top of the list, then puts the item on the map. A
     * hidden item is first made visible through the presenter behind the progress overlay; a
     * visible item is centred after a 100 ms post. Details are requested in both cases, and the
     * non-null view asserted on the hidden-item path throws if the view is gone.
     */
    fun selectItem(item: GeoFenceWithVisibleState, position: Int) {
        view?.findViewById<ConstraintLayout>(R.id.areaContainer)?.visible()
        currentItem = item
        view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.setInitialState(SlidingUpLayout.State.Opened)
        viewState?.selectedPosition = position
        viewState?.currentItem = item
        itemsAdapter.selectItem(position)
        linearLayoutManager.scrollToPositionWithOffset(position, 0)
        if (!item.isVisible) {
            setVisible(true, view!!.findViewById<FrameLayout>(R.id.progressBar))
            presenter.makeGeoFenceVisible(item)
        } else {
            view?.postDelayed({ showOnMap(item) }, 100)
        }
        presenter.loadGeoFenceDetails(item)
    }

    /**
     * Keeps the map's bottom padding equal to the part of the screen the panel covers, so that
     * centring on an item leaves it visible above the panel.
     */
    private fun initSlidingPanel(view: View) {
        view.findViewById<ConstraintLayout>(R.id.slidingUpPanel).addOnLayoutChangeListener({ _, left, top, right, bottom,
                                                                                             oldLeft, oldTop, oldRight, oldBottom ->
            run {
                // Reacts only to real bounds changes, since layout listeners also fire on
                // unchanged passes.
                if (oldLeft != left || oldRight != right || oldTop != top || oldBottom != bottom) {
                    // Skipped while disableUpdate is set. The bottom padding is the panel height:
                    // for example, top 400 and bottom 1200 give 800 px.
                    if (view.findViewById<FrameLayout>(R.id.mapContainer).layoutParams != null && !disableUpdate) {
                        Log.e("---", "addOnLayoutChangeListener")
                        unitMapController.setMapPadding(0,
                                if (currentItem != null) 32f.dpToPx() else 0,
                                0, bottom - top)
                    }
                }
            }
        })

        // During a drag, the bottom padding is the panel bottom minus the current top margin: for
        // example, 1800 − 900 gives 900 px.
        view.findViewById<SlidingUpLayout>(R.id.slidingUpLayout).setMerginChangeListener(object : MarginChangeListener {
            override fun onTopMarginChanged(topMargin: Int, state: SlidingUpLayout.State) {
                view.findViewById<FrameLayout>(R.id.mapContainer).run {
                    if (layoutParams != null && !disableUpdate) {
                        Log.e("---", "onTopMarginChanged")
                        unitMapController.setMapPadding(0,
                                if (currentItem != null) 32f.dpToPx() else 0,
                                0, view.findViewById<ConstraintLayout>(R.id.slidingUpPanel).bottom - topMargin)
                        // Re-centres on the selected item after each margin change unless the user
                        // has moved the camera since the last showOnMap.
                        if (!isMapViewChanged && currentItem != null) {
                            showOnMap(currentItem!!)
                        }
                    }
                }
            }
        })

        view.findViewById<SlidingUpLayout>(R.id.slidingUpLayout).setOpenedStatePercent(0.5f)
        view.findViewById<SlidingUpLayout>(R.id.slidingUpLayout).addHeader(view.findViewById(R.id.handle))
        view.findViewById<SlidingUpLayout>(R.id.slidingUpLayout).setUnusedState(SlidingUpLayout.State.Closed)
        // The panel starts fully opened; selectItem and restore later switch it to Opened or
        // FullyOpened.
        view.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.setInitialState(SlidingUpLayout.State.FullyOpened)
    }

    override fun createViewState(): GeoFencesState {
        return GeoFencesState()
    }

    override fun createPresenter(): GeoFencesPresenter {
        return component.geoFencesPresenter
    }

    /**
     * A map controller is created and tagged only when the router has no root, so a retained map
     * is reused when the view is recreated. The tag lookup then finds it either way; the cast
     * throws if another controller type holds that tag. The listeners are set again on each call.
     */
    private fun initMap(view: View) {
        val childRouter = getChildRouter(view.findViewById(R.id.mapContainer)).setPopsLastView(false)
        if (!childRouter.hasRootController()) {
            childRouter.setRoot(RouterTransaction.with(BaseMapController(false, true)).tag("UnitMapController"))
        }
        unitMapController = childRouter.getControllerWithTag("UnitMapController") as BaseMapController
        childRouter.rebindIfNeeded()
        unitMapController.setForceShowGeoFences(true)
        unitMapController.setOnMapReadyListener(this)
        unitMapController.setCameraChangeListener(object : OnCameraChangeListener {
            override fun onCameraChangeListener(latitude: Double, longitude: Double, zoom: Float, bearing: Float) {
                isMapViewChanged = true
            }
        })
    }

    /**
     * Shows either the progress overlay or the list, never both; the view must exist.
     */
    fun showProgressBar(show: Boolean) {
        setVisible(show, view!!.findViewById<FrameLayout>(R.id.progressBar))
        setVisible(!show, view!!.findViewById<RecyclerView>(R.id.geofencesRecyclerView))
    }

    private fun onGeoFenceAddClick() {
        presenter.createGeoFence(this, isHasAccessToRedactNotification)
    }

    /**
     * Defaults to true until the presenter calls notificationAccessDenied; it is forwarded to the
     * edit and create flows.
     */
    var isHasAccessToRedactNotification = true

    /**
     * Emptying the map makes onDetailedClick pass false for every resource. invisible() keeps the
     * button's layout space.
     */
    override fun accessDenied() {
        resourcesWithAccess = emptyMap()
        view?.findViewById<ImageButton>(R.id.addGeofencesButton)?.invisible()
    }

    /**
     * Keyed by resource id; a value of true means geofences of that resource may be edited.
     */
    var resourcesWithAccess: Map<Long, Boolean> = mutableMapOf()

    /**
     * An empty map is treated as denial, so the add button is shown and then immediately hidden
     * again.
     */
    override fun hasAccess(resourcesWithAccess: Map<Long, Boolean>) {
        this.resourcesWithAccess = resourcesWithAccess
        itemsAdapter.setHasAccessToRedactGeoFences(resourcesWithAccess)
        view?.findViewById<ImageButton>(R.id.addGeofencesButton)?.visible()

        if (resourcesWithAccess.isEmpty()) {
            accessDenied()
        }
    }

    override fun hasNotificationAccess() {
        itemsAdapter.setHasAccessToRedactNotification(true)
        isHasAccessToRedactNotification = true
    }

    override fun notificationAccessDenied() {
        itemsAdapter.setHasAccessToRedactNotification(false)
        isHasAccessToRedactNotification = false
    }

    private lateinit var linearLayoutManager: LinearLayoutManager

    /**
     * Centres only when all four bounds are present, with a 38dp inset. It also resets
     * isMapViewChanged so that panel drags re-centre again.
     */
    override fun showOnMap(item: GeoFenceWithVisibleState) {
        currentItem = item
        isMapViewChanged = false
        if (item.minX != null && item.minY != null && item.maxX != null && item.maxY != null) {
            unitMapController.centerOn(item.minX!!, item.minY!!, item.maxX!!, item.maxY!!, 38f.dpToPx())
        }
        if (currentDetails != null && item.resourceId == currentDetails!!.resourceId && item.id == currentDetails!!.geoFenceId) {
            detailsReady(currentDetails!!)
        }
    }

    /**
     * Loading starts only once the map is ready. The initial bottom padding is the panel height,
     * or 0 without a view.
     */
    override fun onMapReady() {
        unitMapController.setMapEnable(true)
        unitMapController.setShowNavButton(true)
        unitMapController.setShowCurrentUnitAddress(false)
        unitMapController.setMapPadding(0, 0, 0, (view?.findViewById<ConstraintLayout>(R.id.slidingUpPanel)?.bottom
                ?: 0) - (view?.findViewById<ConstraintLayout>(R.id.slidingUpPanel)?.top ?: 0))
        showProgressBar(true)
        presenter.loadGeoFences()
    }

    /**
     * Refreshes only the map's geofence layer; the list is left unchanged.
     */
    override fun reloadGeoFences() {
        unitMapController.updateGeoFencesLayer()
    }

    override fun onRestored(position: Int) {

    }

    /**
     * Cached so that showOnMap can re-render the details for the same item later.
     */
    override fun detailsReady(geoFence: GeoFenceDetails) {
        currentDetails = geoFence
        view?.findViewById<ConstraintLayout>(R.id.areaContainer)?.visible()
        view?.findViewById<TextView>(R.id.areaTextView)?.text = getFormattedArea(geoFence.area, geoFence.measure)
        view?.findViewById<TextView>(R.id.perimeterTextView)?.text = getFormattedPerimeter(
                geoFence.perimeter, geoFence.measure)
    }

    /**
     * The unit text doubles as a format pattern: the decimals chosen from the integer part, then
     * the unit string, filled with the converted value. In metric, 15000 becomes 1.5 ha and shows
     * as "1.500 ha". Otherwise the raw value above 25000 is divided by 27,878,400: for example,
     * 30,000,000 shows as "1.076" mi2, while 20000 stays in ft2 as "20000".
     */
    private fun getFormattedArea(geoFenceArea: Double?, measure: Int): Spanned {
        var area: Double
        var unit: String
        // measures 0 and 3 are shown in metric units
        val isMetric = measure == 0 || measure == 3

        area = (geoFenceArea ?: 0.0) / 10000.0
        unit = getNumberFormat(area.toInt()) + " " + resources!!.getString(R.string.ha)
        if (!isMetric) {
            area = (geoFenceArea ?: 0.0)
            if (area > 25000) {
                area /= (5280 * 5280)
                unit = getNumberFormat(area.toInt()) + " " + resources!!.getString(R.string.mi2)
            } else {
                unit = getNumberFormat(area.toInt()) + " " + resources!!.getString(R.string.ft2)
            }
        }
        return view!!.context.twoFontFormatted(String.format(Locale.getDefault(), unit, area),
                R.style.Roboto16spMediumWhite, R.style.Roboto13spWhite)
    }

    /**
     * In metric, 2500 becomes "2.500 km" and 800 stays "800.000 m". Otherwise values above 5000
     * are divided by 5280 (10560 shows as "2.000 mi"), and smaller values stay in ft (3000 shows
     * as "3000 ft").
     */
    private fun getFormattedPerimeter(geoFencePerimeter: Double?, measure: Int): Spanned {
        var perimeter = geoFencePerimeter ?: 0.0
        var unit = getNumberFormat(perimeter.toInt()) + " " + resources!!.getString(R.string.m)
        // measures 0 and 3 are shown in metric units
        val isMetric = measure == 0 || measure == 3
        if (isMetric) {
            if (perimeter > 1000) {
                perimeter /= 1000.0
                unit = getNumberFormat(perimeter.toInt()) + " " + resources!!.getString(R.string.km)
            }
        } else {
            if (perimeter > 5000) {
                perimeter /= (5280.0)
                unit = getNumberFormat(perimeter.toInt()) + " " + resources!!.getString(R.string.mi)
            } else {
                unit = getNumberFormat(perimeter.toInt()) + " " + resources!!.getString(R.string.ft)
            }
        }
        return view!!.context.twoFontFormatted(String.format(Locale.getDefault(), unit, perimeter),
                R.style.Roboto16spMediumWhite, R.style.Roboto13spWhite)
    }

    /**
     * Switches to the empty state: the hint is built with a count of 0, and the panel and map are
     * hidden.
     */
    override fun onFailure() {
        showProgressBar(false)
        view?.findViewById<SearchView>(R.id.searchView)?.setHint(getSearchHint(0) ?: "")
        view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.gone()
        view?.findViewById<FrameLayout>(R.id.mapContainer)?.gone()
        view?.findViewById<TextView>(R.id.noGeofencesFoundTextView)?.visible()
    }

    override fun onFailureChangeVisibility() {
        showProgressBar(false)
        (activity as MainActivity).showFullScreenAlert(resources!!.getString(R.string.geofence_update_visibility_error), R.color.red, {})
    }

    /**
     * Falls back to the empty state only when nothing was loaded earlier, so an existing list
     * stays on screen after a failed reload.
     */
    override fun onFailureLoadGeoFences() {
        showProgressBar(false)
        if (itemsAdapter.itemCount == 0) {
            onFailure()
        }
    }

    /**
     * Returns at once while updates are disabled, before any view change or progress hiding.
     */
    override fun onGeoFencesLoaded(geoFences: List<GeoFenceWithVisibleState>) {
        if (disableUpdate) {
            return
        }
        if (geoFences.isNotEmpty()) {
            itemsAdapter.setData(geoFences)
            if (currentItem != null) {
                // True when the selected geofence no longer appears in the new list by id and
                // resourceId; itemDeleted then clears it.
                val remove =  !(geoFences.isEmpty() || geoFences.find { it.id == currentItem!!.id && it.resourceId == currentItem!!.resourceId } != null)
                if (remove) {
                    itemDeleted(currentItem!!)
                }
            }
            view?.findViewById<SearchView>(R.id.searchView)?.setHint(getSearchHint(geoFences.size) ?: "")
            view?.findViewById<TextView>(R.id.noGeofencesFoundTextView)?.gone()
            view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.visible()
            view?.findViewById<FrameLayout>(R.id.mapContainer)?.visible()
        } else {
            view?.findViewById<SearchView>(R.id.searchView)?.setHint(getSearchHint(0) ?: "")
            view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.gone()
            view?.findViewById<FrameLayout>(R.id.mapContainer)?.gone()
            view?.findViewById<TextView>(R.id.noGeofencesFoundTextView)?.visible()
            view?.findViewById<ConstraintLayout>(R.id.areaContainer)?.gone()
        }

        // Reselects the saved item at its saved position; with nothing saved, the panel is fully
        // opened instead.
        if (isRestored) {
            if (viewState?.currentItem != null && viewState?.selectedPosition != null) {
                selectItem(viewState!!.currentItem!!, viewState!!.selectedPosition!!)
            } else {
                view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.setInitialState(SlidingUpLayout.State.FullyOpened)
            }

            isRestored = false
        }

        if (newCurrentItem != null) {
            if (geoFences.isNotEmpty()) {
                // indexOfLast picks the last row with the same id and resourceId; no match leaves
                // the selection unchanged.
                val index = geoFences.indexOfLast { it.id == newCurrentItem!!.id && it.resourceId == newCurrentItem!!.resourceId }
                if (index >= 0) {
                    selectItem(newCurrentItem!!, index)
                }
            }
            newCurrentItem = null
        }

        showProgressBar(false)
    }

    /**
     * Returns null when detached from an activity; every caller substitutes an empty string.
     */
    private fun getSearchHint(geoFencesCount: Int): String? {
        var searchHint: String? = null
        if (activity != null) {
            searchHint = String.format(activity!!.getResources().getString(R.string.search_among_geo_fences), geoFencesCount)
        }

        return searchHint
    }

    /**
     * An integer part of 1000 or more gets no decimals; anything smaller, including negative
     * values, gets three.
     */
    private fun getNumberFormat(i: Int): String {
        return if(i >= 1000) "%.0f" else "%.3f"
    }

    private var needUpdate: Boolean = true

    /**
     * Starts true, so map padding updates are skipped and loaded results are dropped until
     * update(true) runs from onAttach or the first layout pass.
     */
    private var disableUpdate: Boolean = true
}
