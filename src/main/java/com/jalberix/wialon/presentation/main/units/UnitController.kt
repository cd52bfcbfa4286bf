/*
 * Shows one tracked unit on a map, with a sliding panel below it that holds the unit header and a
 * pager of info and history tabs. onCreateView builds the pager, toolbar search, panel listeners
 * and a child router whose root is a tagged BaseMapController. When the map reports ready, the
 * presenter is asked for the unit, and onUnitsLoaded rebuilds every unit marker and centres the
 * map on the active one. History events switch the screen into event mode through showEventOnMap
 * or showSpeedingEventOnMap, which set showUnits to false, and tapping the header or returning to
 * the info tab switches back. update(isActive) starts or stops the presenter's unit notifications,
 * and changeUnit rewrites args so that a controller rebuilt from its Bundle opens the unit chosen
 * last.
 */
package com.jalberix.wialon.presentation.main.units

import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupMenu
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bluelinelabs.conductor.RouterTransaction
import com.bluelinelabs.conductor.changehandler.FadeChangeHandler
import com.google.android.material.tabs.TabLayout
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.Position
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.BaseMvpView
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.commands.CommandsListController
import com.jalberix.wialon.presentation.main.units.history.UnitHistoryController
import com.jalberix.wialon.presentation.main.visibility.ContentVisibilityItem
import com.jalberix.wialon.presentation.map.SearchUnitsOnMapAdapter
import com.jalberix.wialon.presentation.map.base.BaseMapController
import com.jalberix.wialon.presentation.map.base.ClusterController
import com.jalberix.wialon.presentation.map.base.OnMapMovedByGestureListener
import com.jalberix.wialon.presentation.map.base.OnMapReadyListener
import com.jalberix.wialon.presentation.map.base.OnMarkerClickListener
import com.jalberix.wialon.presentation.map.base.clustering.Cluster
import com.jalberix.wialon.presentation.map.base.entities.EventMarker
import com.jalberix.wialon.presentation.map.base.entities.UnitMarker
import com.jalberix.wialon.presentation.model.SimpleUnitModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.OnItemClickListener
import com.jalberix.wialon.presentation.support.getColor
import com.jalberix.wialon.presentation.support.showNavigationApps
import com.jalberix.wialon.presentation.support.showUnitInfoActions
import com.jalberix.wialon.presentation.support.views.SlidingUpLayout
import com.jalberix.wialon.presentation.support.views.SwipeViewPager
import java.util.Locale

/**
 * Map and detail screen for the unit identified by unitId; it also receives map, cluster and
 * history callbacks through the listener interfaces it implements.
 */
class UnitController(private var unitId: Long,
                     private var unitName: String?,
                     private var unit: UnitModel?) : BaseViewStateController<UnitContract.ContractView, UnitContract.Presenter, UnitState>(), UnitContract.ContractView, OnMapReadyListener, OnMarkerClickListener, OnMapMovedByGestureListener, ClusterController.ClusterListener, UnitHistoryController.HistoryListener {
    companion object {
        /**
         * Page indices of the ViewPager; currentTab is compared against them.
         */
        const val TAB_INFO = 0
        const val TAB_HISTORY = 1
    }

    /**
     * Copies the constructor values into args under the keys the Bundle constructor reads, so a
     * recreated controller starts with the same unit.
     */
    init {
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        args.putParcelable("unit", unit)
    }

    /**
     * Used when the controller is recreated from saved args; a missing "UnitId" key reads as 0
     * through Bundle.getLong.
     */
    constructor(args: Bundle) : this(args.getLong("UnitId"), args.getString("UnitName"), args.getParcelable("unit"))

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Runs on every attach, not only on the first one.
        presenter.trackScreen()
    }

    /**
     * Assigned in onCreateView, and every map call in this class depends on it, so no callback may
     * run before the view is created.
     */
    private lateinit var unitMapController: BaseMapController
    /**
     * Stays false until the first onMapReady; until then onUnitsLoaded keeps the unit data but
     * skips all marker work.
     */
    private var isMapReady = false
    /**
     * Marker whose id equals unitId from the latest onUnitsLoaded; it is null when no marker was
     * created for that unit.
     */
    private var activeMarker: UnitMarker? = null
    /**
     * Created only when null, so the same pager adapter and its pages outlive view recreation.
     */
    private var adapter: PagerAdapter? = null
    /** Units found by name from the toolbar's search; a tap switches to that unit. */
    private val searchAdapter = SearchUnitsOnMapAdapter(object : OnItemClickListener<ContentVisibilityItem> {
        override fun onItemClick(item: ContentVisibilityItem, v: View, position: Int) {
            // Clears and collapses the search field before switching, so the filtered list does
            // not stay open over the map.
            searchView()?.apply { setQuery("", false); isIconified = true }
            changeUnit(item.id, item.name)
        }
    })

    /**
     * Kept in step by onPageSelected; drives the history-gesture logic and the tab saved by
     * handleBack.
     */
    var currentTab = 0
    private var currentEventMarker: EventMarker? = null
    /**
     * Marker for a speeding event, shown together with its parent trip's marker in
     * currentEventMarker.
     */
    private var currentSpeedingEventMarker: EventMarker? = null
    var currentEvent: UnitEvent? = null
    /**
     * Set on view-state restore so that the next selectTab call runs update(true) exactly once.
     */
    var isControllerRestored = false

    /**
     * Both flags are refreshed from the units list in onUnitsLoaded and decide which actions
     * showMenu offers.
     */
    private var isUnitHasCommand = false
    private var isUnitHasReportTemplates = false
    /**
     * Null until the first onUpdateUnit; while null, showMenu shows nothing and onUnitsLoaded adds
     * markers instead of updating them.
     */
    private var unitModel: UnitModel? = null

    /**
     * True once the user pans the map on the history tab; it stops the panel layout listener from
     * re-centring on the event, and it is cleared when a new event is shown or the info tab is
     * selected.
     */
    private var historyMapMovedByGesture = false

    /**
     * True means unit mode (the map follows the active marker) and false means event mode (the map
     * follows the event markers).
     */
    var showUnits: Boolean = true
        set(value) {
            field = value
            // Returning to unit mode resets the selection on every page; each pager page must
            // implement UnitChangeable.
            if (field) adapter?.pages?.forEach { (it.value as UnitChangeable).resetSelection() }
        }

    /**
     * Passed to centerOnUnitMarker and cleared after the first centring, so only the first
     * centring after a unit change or a header tap uses the first-zoom behaviour.
     */
    var firstZoom: Boolean = true
    /**
     * Lets the zoom-to-all-units fallback in onUnitsLoaded run at most once per controller.
     */
    private var isFirstZoomZoomForEmptyUnit = true

    override fun createPresenter() = component.unitPresenter
    override fun createViewState() = UnitState()
    /**
     * Restored instances ask for the saved tab as well; the flag makes the following selectTab
     * restart updates.
     */
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        presenter.getUnitInfoTab()
        isControllerRestored = true
    }

    override fun onNewViewStateInstance() = presenter.getUnitInfoTab()

    /**
     * First forwards the active state to the top controller of the map's child router when it is a
     * BaseMvpView, then pauses or resumes this screen's own updates.
     */
    override fun update(isActive: Boolean) {
        view?.let { view ->
            with(view) {
                getChildRouter(findViewById(R.id.mapContainer)).also {
                    if (!it.backstack.isEmpty())
                        if (it.backstack.last().controller is BaseMvpView)
                            (it.backstack.last().controller as BaseMvpView).update(isActive)
                }
            }
        }
        activity?.let {
            if (isActive) {
                adapter?.updateCurrent(currentTab)
                // Reads the id from args, which changeUnit keeps equal to unitId.
                presenter.receiveUnitsUpdateNotification(args.getLong("UnitId"))
            } else {
                adapter?.stopUpdate()
                presenter.disableUnitsUpdateNotification()
            }
        }
    }

    override fun onMapMovedByGesture() {
        // Only panning on the history tab is recorded; gestures on the info tab leave the flag
        // unchanged.
        if (currentTab == UnitController.TAB_HISTORY && !historyMapMovedByGesture) historyMapMovedByGesture = true
    }

    /**
     * openState is an ordinal index into SlidingUpLayout.State; applying it is posted so that it
     * runs after the pending layout pass.
     */
    override fun selectTab(tab: Int, openState: Int) {
        view?.findViewById<SwipeViewPager>(R.id.viewPager)?.currentItem = tab
        view?.post {
            this@UnitController.view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.let {
                it.setInitialState(SlidingUpLayout.State.values()[openState])
            }
            changeUpDownArrowColor(view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.state)
        }
        // Completes the restore started in onViewStateInstanceRestored by restarting updates once.
        if (isControllerRestored) {
            update(true)
            isControllerRestored = false
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parentContainer: ViewGroup, savedViewState: Bundle?): View {
        return inflater.inflate(R.layout.controller_unit, parentContainer, false).also { root ->
            if (adapter == null) adapter = PagerAdapter(this@UnitController).apply { setMaxPagesToStateSave(2) }
            root.findViewById<Toolbar>(R.id.toolbar).inflateMenu(R.menu.unit_tabbar_info_menu)
            root.findViewById<RecyclerView>(R.id.searchOnMapRecyclerView).adapter = searchAdapter
            (root.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.searchOnMap).actionView as SearchView).setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?) = false
                // Each keystroke refilters the search list; returning true marks the change as
                // handled.
                override fun onQueryTextChange(newText: String?) = true.also { searchAdapter.filter?.filter(newText) }
            })
            initViewPager(root)
            root.findViewById<Toolbar>(R.id.toolbar).title = unitName
            root.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
            // Every toolbar menu item leads to the presenter's report check, which answers through
            // showMenu.
            root.findViewById<Toolbar>(R.id.toolbar).setOnMenuItemClickListener {
                presenter.checkReportAndShowMenu()
                true
            }

            // setPopsLastView(false) stops the map root from being popped off the child router;
            // the root map is created only when the router has none, so recreating the view reuses
            // the existing map controller.
            getChildRouter(root.findViewById(R.id.mapContainer)).setPopsLastView(false).let {
                if (!it.hasRootController())
                    it.setRoot(RouterTransaction.with(BaseMapController(false)).tag("UnitMapController"))

                // The tag given in setRoot is the only way this lookup finds the map, so the two
                // strings must match.
                unitMapController = it.getControllerWithTag("UnitMapController") as BaseMapController
                it.rebindIfNeeded()
            }

            unitMapController.apply {
                setOnMapReadyListener(this@UnitController)
                setOnMarkerClickListener(this@UnitController)
                setOnMapMovedByGestureListener(this@UnitController)
            }

            root.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)
                    .addHeader(root.findViewById(R.id.unitView))

            // Whenever the panel's bounds change, the map's bottom padding is set to the panel
            // height, e.g. top 1200 and bottom 1800 give a padding of 600, and the map is then
            // re-centred for the current mode.
            root.findViewById<ConstraintLayout>(R.id.slidingUpPanel)
                    .addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                            if (oldLeft != left || oldTop != top || oldRight != right || oldBottom != bottom) {
                                unitMapController.setMapPadding(0, 0, 0, bottom - top)

                                changeUpDownArrowColor(view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.state)

                                if (showUnits) activeMarker?.let {
                                    unitMapController.centerOnUnitMarker(it, firstZoom)
                                    if (firstZoom) firstZoom = false
                                } else if (!(currentTab == UnitController.TAB_HISTORY && historyMapMovedByGesture)) centerOnEvent()
                            }
                        }
                    })

            // A tap on the header collapses a fully opened panel and centres on the unit with
            // first zoom; in event mode it first switches back to unit mode and refreshes.
            root.findViewById<UnitView>(R.id.unitView).setOnClickListener {
                openSlidePanelIfNeeded()
                firstZoom = true
                if (showUnits) activeMarker?.let {
                    unitMapController.centerOnUnitMarker(it, firstZoom)
                    if (firstZoom) firstZoom = false
                } else {
                    showUnits = true
                    update(true)
                }
            }

            // Moves the panel one State ordinal down, and ordinal 0 is the lower bound.
            root.findViewById<ImageView>(R.id.down).setOnClickListener {
                val downArrowPosition = view!!.findViewById<SlidingUpLayout>(R.id.slidingUpLayout).state.ordinal
                val newPosition = downArrowPosition - 1
                if (newPosition >= 0) view!!.findViewById<SlidingUpLayout>(R.id.slidingUpLayout).state = SlidingUpLayout.State.values()[newPosition]
            }

            // Moves the panel one State ordinal up, and ordinal 2 is the upper bound.
            root.findViewById<ImageView>(R.id.up).setOnClickListener {
                val upArrowPosition = view!!.findViewById<SlidingUpLayout>(R.id.slidingUpLayout).state.ordinal
                val newPosition = upArrowPosition + 1
                if (newPosition <= 2) view!!.findViewById<SlidingUpLayout>(R.id.slidingUpLayout).state = SlidingUpLayout.State.values()[newPosition]
            }

            // Fills the header from the model passed in at construction, before any presenter data
            // arrives.
            unit?.let { updateUnitView(root.findViewById(R.id.unitView), it) }
        }
    }

    /**
     * Grays the arrow that cannot move further: down when Closed, up when FullyOpened, and both
     * black when Opened.
     */
    private fun changeUpDownArrowColor(state: SlidingUpLayout.State?) {
        state?.let {
            when (state) {
                SlidingUpLayout.State.Opened -> {
                    view!!.findViewById<ImageView>(R.id.down).setColorFilter(getColor(view!!.context, R.color.black))
                    view!!.findViewById<ImageView>(R.id.up).setColorFilter(getColor(view!!.context, R.color.black))
                }
                SlidingUpLayout.State.Closed -> {
                    view!!.findViewById<ImageView>(R.id.down).setColorFilter(getColor(view!!.context, R.color.gray))
                    view!!.findViewById<ImageView>(R.id.up).setColorFilter(getColor(view!!.context, R.color.black))
                }
                SlidingUpLayout.State.FullyOpened -> {
                    view!!.findViewById<ImageView>(R.id.down).setColorFilter(getColor(view!!.context, R.color.black))
                    view!!.findViewById<ImageView>(R.id.up).setColorFilter(getColor(view!!.context, R.color.gray))
                }
            }
        }
    }

    private fun searchView() = view?.findViewById<Toolbar>(R.id.toolbar)?.menu?.findItem(R.id.searchOnMap)?.actionView as SearchView?

    override fun onUnitsLoaded(units: List<UnitModel>) {
        // Refills the search list and reapplies the current query so the visible results stay
        // filtered after each refresh; the unit's own details are requested again on every load.
        searchAdapter.setUnitData(units)
        searchAdapter.filter?.filter(searchView()?.query)
        presenter.getUnit(this.unitId)
        // In unit mode, event and speeding markers are removed before the unit markers are
        // redrawn.
        if (showUnits) {
            currentEventMarker?.let {
                unitMapController.removeEventMarker(it)
                currentEventMarker = null
            }

            removeSpeedingMarkerIfNeeded()

            units.find { it.id == unitId }?.let {
                isUnitHasCommand = it.hasCommands
                isUnitHasReportTemplates = it.hasReportTemplates
            }

            // Any exception from the marker calls is reported to the presenter instead of being
            // thrown.
            if (isMapReady) try {
                // Units for which createUnitMarker returns null are dropped, so this list can be
                // shorter than units.
                units.mapNotNull { unitMapController.createUnitMarker(it, it.id == unitId) }.apply {
                    find { it.id == unitId }?.let { it.isActive = true }

                    // The first load, while unitModel is still null, adds the markers; later loads
                    // update them.
                    if (unitModel == null) unitMapController.addUnitMarkers(this)
                    else unitMapController.updateUnitMarkers(this)

                    activeMarker = find { it.id == unitId }
                    activeMarker?.let {
                        unitMapController.centerOnUnitMarker(it, firstZoom)
                        if (firstZoom) firstZoom = false
                    } ?: if (units.size > 1 && isFirstZoomZoomForEmptyUnit && isMapReady) {
                        isFirstZoomZoomForEmptyUnit = false
                        unitMapController.centerOnUnitMarkers(this)
                    } else if (units.size == 1) unitMapController.centerOnGreenwich()
                }
            } catch (e: Exception) {
                presenter.mapCrashEvent(e.message)
            }
        }
    }

    /**
     * Searches for the unit view inside the given view; findViewById also matches the view itself,
     * so passing the UnitView works.
     */
    private fun updateUnitView(view: UnitView?, unit: UnitModel) {
        view?.let { it.findViewById<UnitView>(R.id.unitView)?.setUnitModel(unit) }
    }

    override fun onUpdateUnit(unitmodel: UnitModel) {
        this.unitModel = unitmodel
        // unitModel was set on the line above, so the non-null assertion holds.
        view?.findViewById<UnitView>(R.id.unitView)?.let { updateUnitView(it, unitModel!!) }
    }

    override fun onMapReady() {
        // The padding is the panel height, or 0 while the view or panel is missing.
        val padding = this@UnitController.view?.findViewById<ConstraintLayout>(R.id.slidingUpPanel)?.height ?: 0
        unitMapController.setMapPadding(0, 0, 0, padding)
        unitMapController.setMapEnable(true)
        unitMapController.setShowNavButton(true)
        // Centres with first zoom only on the first ready call, when a marker exists from earlier
        // data.
        if (!isMapReady) activeMarker?.let { unitMapController.centerOnUnitMarker(it, true) }
        unitMapController.setShowCurrentUnitAddress(false)
        isMapReady = true
        // Asks for fresh unit data once the map can show markers.
        presenter.updateUnit(unitId)
    }

    private fun initViewPager(root: View) {
        root.findViewById<SwipeViewPager>(R.id.viewPager).apply {
            adapter = this@UnitController.adapter
            root.findViewById<SwipeViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {}
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}

                // Records the tab, saves it with an open state of 1 (the same default that
                // handleBack uses), and refreshes the pages.
                override fun onPageSelected(position: Int) {
                    currentTab = position
                    // Returning to the info tab forgets any earlier panning on the history map.
                    if (currentTab == TAB_INFO) historyMapMovedByGesture = false
                    presenter.setUnitInfoTab(position, 1)

                    this@UnitController.adapter?.updateCurrent(position)
                    root.findViewById<SwipeViewPager>(R.id.viewPager)?.adapter?.notifyDataSetChanged()

                    // Returning to the info tab also leaves event mode.
                    if (position == TAB_INFO && !showUnits) {
                        showUnits = true
                        update(true)
                    }
                }
            })
            root.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(root.findViewById<SwipeViewPager>(R.id.viewPager))
        }
    }

    override fun showMenu(isReportExecuting: Boolean) {
        // No menu appears until onUpdateUnit has supplied a model.
        if (unitModel == null) return
        // Reports are offered only when templates exist and no report is running; the
        // position-based items depend on a known position.
        showUnitInfoActions(view!!.findViewById(R.id.toolbar), isUnitHasCommand, isUnitHasReportTemplates && !isReportExecuting, unitModel?.position != null,
                PopupMenu.OnMenuItemClickListener {
                    if (it.itemId == R.id.itemSendCommand) {
                        (activity!! as MainActivity).showFullScreen(CommandsListController(longArrayOf(unitId)))
                        update(false)
                    }
                    // Locale.US keeps the decimal point a dot; seven decimals give text such as
                    // "52.1234567, 13.7654321".
                    if (it.itemId == R.id.copyCoordinates) presenter.copyCoordinates("%.7f, %.7f".format(Locale.US, unitModel?.position?.latitude, unitModel?.position?.longitude))
                    if (it.itemId == R.id.itemShareLocation) presenter.shareLocation(longArrayOf(unitId))
                    if (it.itemId == R.id.itemNavigationApps) presenter.openNavigateApp(unitModel?.position?.latitude, unitModel?.position?.longitude)

                    if (it.itemId == R.id.itemMakeReport) presenter.navigateToReports(listOf(unitId, null))
                    return@OnMenuItemClickListener true
                })
    }

    override fun showNavigationApps(latitude: Double, longitude: Double) {
        (activity as? MainActivity).showNavigationApps(latitude, longitude, 0)
    }

    private fun removeSpeedingMarkerIfNeeded() {
        currentSpeedingEventMarker?.let {
            unitMapController.removeEventMarker(it)
            currentSpeedingEventMarker = null
        }
    }

    /**
     * Enters event mode, replaces any event and speeding markers with one marker for this event,
     * and centres on it after a delay.
     */
    override fun showEventOnMap(event: UnitEvent) {
        historyMapMovedByGesture = false
        var isSlidePanelOpened = openSlidePanelIfNeeded()

        currentEvent = event
        showUnits = false
        currentEventMarker?.let {
            unitMapController.removeEventMarker(it)
            currentEventMarker = null
        }

        removeSpeedingMarkerIfNeeded()

        // Only events whose type is greater than -2 get a marker; others just clear the map of
        // event markers.
        if (event.type > -2) {
            currentEventMarker = unitMapController.createEventMarker(event)
            currentEventMarker?.let {
                unitMapController.addEventMarker(it)
                // Waits 500 ms when the panel had to collapse from fully opened, so the centring
                // comes after the panel moves; otherwise it waits 1 ms.
                Handler().postDelayed({ currentEventMarker?.let { unitMapController.centerOnEventMarker(it) } }, if (isSlidePanelOpened) 500 else 1)
            }
        }
    }

    /**
     * Shows the parent trip first through showEventOnMap, then adds the speeding marker on top;
     * event must not be null.
     */
    override fun showSpeedingEventOnMap(event: UnitEvent?, parentTrip: UnitEvent?) {
        historyMapMovedByGesture = false
        var isSlidePanelOpened = openSlidePanelIfNeeded()
        removeSpeedingMarkerIfNeeded()
        parentTrip?.apply { showEventOnMap(this) }

        if (event!!.type > -2) {
            currentSpeedingEventMarker = unitMapController.createEventMarker(event)
            currentSpeedingEventMarker?.let {
                unitMapController.addEventMarker(it)
                Handler().postDelayed({ currentSpeedingEventMarker?.let { unitMapController.centerOnEventMarker(it) } }, if (isSlidePanelOpened) 500 else 1)
            }
        }
    }

    private fun centerOnEvent() {
        // Centring prefers the speeding marker and falls back to the plain event marker.
        currentSpeedingEventMarker?.let { unitMapController.centerOnEventMarker(it) } ?: currentEventMarker?.let { unitMapController.centerOnEventMarker(it) }
    }

    /**
     * Returns true only when it collapsed a fully opened panel to Opened, which callers use to
     * lengthen their centring delay.
     */
    private fun openSlidePanelIfNeeded(): Boolean {
        val slideState = view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.state
        if (slideState == SlidingUpLayout.State.FullyOpened) {
            view!!.findViewById<SlidingUpLayout>(R.id.slidingUpLayout).setInitialState(SlidingUpLayout.State.Opened)
            return true
        } else return false
    }

    override fun handleBack(): Boolean {
        // Saves the tab and panel state ordinal for the next opening, with 1 as the default when
        // there is no view.
        presenter.setUnitInfoTab(currentTab, view?.findViewById<SlidingUpLayout>(R.id.slidingUpLayout)?.state?.ordinal ?: 1)
        currentEventMarker?.let {
            unitMapController.removeEventMarker(it)
            currentEventMarker = null
        }
        return super.handleBack()
    }

    /**
     * A cluster opens a name-sorted list of its units above the map, while a single unit marker
     * switches to that unit.
     */
    override fun onMarkerClick(data: Any?) {
        if (data is Cluster<*>) {

            val items = arrayListOf<SimpleUnitModel>()
            data.items.forEach {
                val unit = it as UnitMarker
                items.add(SimpleUnitModel(unit.id, unit.name, unit.iconUrl))
            }

            // Leave enough map above the cluster list, but no less than the sliding panel
            val itemHeight = resources!!.getDimension(R.dimen.default_list_item_height)
            // Keeps at least min_visible_map_height of map above the list, e.g. a view of 2000
            // with 600 kept leaves 1400; at 100 per row that is 14 rows, so 3 units shrink it to
            // 300, and a panel of 500 raises it to 500.
            var height = view!!.height - resources!!.getDimension(R.dimen.min_visible_map_height).toInt()
            val countRows = height / itemHeight
            if (countRows > data.items.size) height -= ((countRows - data.items.size) * itemHeight).toInt()
            val padding = this@UnitController.view?.findViewById<ConstraintLayout>(R.id.slidingUpPanel)?.height ?: 0
            if (padding > height) height = padding

            unitMapController.setMapPadding(0, 0, 0, height)
            // Centres on the first unit of the cluster without first zoom.
            unitMapController.centerOnUnitMarker(data.items[0] as UnitMarker, false)


            // ClusterController reports the chosen unit back through unitSelected.
            router.pushController(RouterTransaction.with(ClusterController(items.sortedWith(Comparator { first, second -> compareValues(first.name, second.name) }).toTypedArray(), this@UnitController))
                    .pushChangeHandler(FadeChangeHandler(false))
                    .popChangeHandler(FadeChangeHandler(true)))
        } else if (data is UnitMarker) {
            changeUnit(data.id, data.name)
        }
    }

    /**
     * Puts back the panel-height padding that the cluster list replaced, then switches when an id
     * is given.
     */
    override fun unitSelected(unitId: Long?, unitName: String) {
        val padding = this@UnitController.view?.findViewById<ConstraintLayout>(R.id.slidingUpPanel)?.height ?: 0
        unitMapController.setMapPadding(0, 0, 0, padding)

        unitId?.let { id -> changeUnit(id, unitName) }
    }

    /**
     * Switches the whole screen to another unit: args are updated for recreation, the title and
     * every page follow, first zoom is re-armed, and update(true) subscribes to the new unit's
     * notifications.
     */
    private fun changeUnit(unitId: Long, unitName: String?) {
        args.putLong("UnitId", unitId)
        args.putString("UnitName", unitName)
        firstZoom = true
        this.unitId = unitId
        this.unitName = unitName
        view?.findViewById<Toolbar>(R.id.toolbar)?.title = unitName
        adapter?.pages?.forEach { (it.value as UnitChangeable).changeUnit(unitId, unitName) }
        update(true)
    }

    /**
     * Track positions are ignored on this screen.
     */
    override fun trackLoaded(it: List<Position>) {}
}
