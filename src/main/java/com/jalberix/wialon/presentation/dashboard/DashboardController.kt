/*
 * Shows a dashboard screen with a two-column grid of unit-status cards and a short vertical list
 * of geofences, each paired with the units it counts. When the view is created, both adapters are
 * filled with placeholder rows, so the shimmer layout has content before the presenter answers.
 * The presenter then pushes real data through showUnitsStatuses, showZonesWithUnits or
 * showNoZones, and each of these replaces an adapter's list wholesale. Lifecycle hooks such as
 * attach, view-state creation or restore, and update are forwarded to the presenter, which drives
 * loading and screen tracking.
 */
package com.jalberix.wialon.presentation.dashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.interactor.dashboard.UnitStatus
import com.jalberix.wialon.presentation.BaseViewStateController
import com.jalberix.wialon.presentation.dashboard.DashboardContract.ContractView
import com.jalberix.wialon.presentation.dashboard.DashboardContract.Presenter
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.dpToPx
import com.jalberix.wialon.presentation.support.gone
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.toStringWithLocale
import com.jalberix.wialon.presentation.support.visible
import kotlinx.android.synthetic.main.controller_dashboard_new.view.*
import kotlinx.android.synthetic.main.item_dashboard_card.view.*
import kotlinx.android.synthetic.main.item_dashboard_geofence.view.*

class DashboardController :
    BaseViewStateController<ContractView, Presenter, DashboardState>(),
    ContractView {

    // A single decoration instance is kept for the controller's lifetime, so every grid setup
    // removes it before adding it and it is applied only once.
    private val itemDecoration = GridSpacingItemDecoration(2, 12f.dpToPx(), false)
    // These are null until onCreateView builds them, and the show* methods use safe calls, so data
    // pushed before the view exists is dropped.
    private var statesAdapter: StatesAdapter? = null
    private var geoFencesAdapter: GeoFencesAdapter? = null

    // Attaching counts as becoming visible, so every attach reports the screen to the presenter's
    // tracking.
    override fun onAttach(view: View) {
        super.onAttach(view)
        isVisible(true)
    }

    override fun isVisible(isVisible: Boolean) {
        if (isVisible) {
            presenter.trackScreen()
        }
    }

    // Fresh skeleton adapters are built on every view creation, so a recreated view starts from
    // placeholders rather than the last data shown.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_dashboard_new, container, false)

        initGeoFencesSkeleton()
        initStatesSkeleton()

        view.geofencesRecycler.apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = geoFencesAdapter
            ViewCompat.setNestedScrollingEnabled(this, false)
        }
        view.dashboardItemsRecycler.apply {
            layoutManager = GridLayoutManager(activity, 2)
            adapter = statesAdapter
            ViewCompat.setNestedScrollingEnabled(this, false)
            // A view created again reuses the same decoration object; removing it first stops the
            // spacing from being added twice.
            removeItemDecoration(itemDecoration)
            addItemDecoration(itemDecoration)
        }
        return view
    }

    override fun hideZonesShimmer() {
        view?.shimmerViewContainerFences?.hideShimmer()
    }

    override fun hideStatusShimmer() {
        view?.shimmerViewContainer?.hideShimmer()
    }

    // Placeholder rows shown while the real geofences are loading
    private fun initGeoFencesSkeleton() {
        geoFencesAdapter = GeoFencesAdapter()
        val emptyGeoFence = GeoFenceWithVisibleState.getEmptyInstance()
        // The geofence adapter keeps at most 3 entries, so only 3 of these 6 placeholders are
        // displayed. Their unit lists are empty, so bind leaves each row in its stub look.
        geoFencesAdapter!!.setData(
            listOf(
                Pair(emptyGeoFence, ArrayList<UnitModel>()),
                Pair(emptyGeoFence, ArrayList<UnitModel>()),
                Pair(emptyGeoFence, ArrayList<UnitModel>()),
                Pair(emptyGeoFence, ArrayList<UnitModel>()),
                Pair(emptyGeoFence, ArrayList<UnitModel>()),
                Pair(emptyGeoFence, ArrayList<UnitModel>())
            )
        )
    }

    // Placeholder cards (no status) shown while the real statuses are loading
    private fun initStatesSkeleton() {
        statesAdapter = StatesAdapter()
        // All 8 entries have a null status, which makes StatesAdapter's bind return early and
        // leave each card showing its stubs.
        statesAdapter!!.setData(
            listOf(
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList()),
                Pair(null, emptyList())
            )
        )
    }

    override fun showZonesWithUnits(zones: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>) {
        // The listener captures this exact zones list, including entries beyond the 3 rows shown,
        // and each call replaces the previous listener.
        view?.geofencesButton?.setOnClickListener {
            presenter.onGeoFenceSeeAllClicked(zones)
        }
        geoFencesAdapter?.setData(zones)
    }

    override fun showUnitsStatuses(states: List<Pair<UnitStatus?, List<UnitModel>>>) {
        statesAdapter?.setData(states)
    }

    override fun showNoZones() {
        // An empty list leaves zero rows, which also removes the placeholders.
        geoFencesAdapter?.setData(listOf())
    }

    override fun onNewViewStateInstance() {
        presenter.onNewViewStateCreated()
    }

    override fun update(isActive: Boolean) {
        presenter.onControllerUpdate(isActive)
    }

    // This repeats the recycler setup from onCreateView against the current view and is used after
    // a view state is restored. Both calls are null-safe, so nothing happens when no view is
    // attached.
    private fun initRecyclers() {
        view?.geofencesRecycler?.apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
            adapter = geoFencesAdapter
            ViewCompat.setNestedScrollingEnabled(this, false)
        }
        view?.dashboardItemsRecycler?.apply {
            layoutManager = GridLayoutManager(activity, 2)
            adapter = statesAdapter
            ViewCompat.setNestedScrollingEnabled(this, false)
            removeItemDecoration(itemDecoration)
            addItemDecoration(itemDecoration)
        }
    }

    // After a restore the presenter is asked to reload exactly as it is for a new view state, so
    // restored data is rebuilt rather than reused.
    override fun onViewStateInstanceRestored(instanceStateRetained: Boolean) {
        initRecyclers()
        presenter.onNewViewStateCreated()
    }

    override fun createViewState(): DashboardState = DashboardState()

    override fun createPresenter(): Presenter = component.dashboardPresenter()

    override fun toggleLoader(show: Boolean) {}

    inner class StatesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = ArrayList<Pair<UnitStatus?, List<UnitModel>>>()

        /**
         * The backing list is copied, so later changes to the caller's list do not reach the
         * adapter until the next setData call.
         */
        fun setData(items: List<Pair<UnitStatus?, List<UnitModel>>>) {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_dashboard_card))
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ViewHolder) holder.bind(items[position])
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            lateinit var item: Pair<UnitStatus?, List<UnitModel>>

            /**
             * A null status keeps the card in its placeholder state. Because nothing is reset
             * first, a recycled holder that showed real data before keeps that content.
             */
            fun bind(item: Pair<UnitStatus?, List<UnitModel>>) {
                if (item.first == null) {
                    return
                }
                this.item = item

                // The key icons are hidden first so that a recycled holder drops them; only
                // STATIONARY_IGNITION_ON shows them again.
                v.keyIcon.gone()
                v.keyIconWhiteCircle.gone()
                val (title, drawable, color) = when (item.first) {
                    UnitStatus.ONLINE -> Triple(v.context?.getString(R.string.online), R.drawable.ic_online, R.color.green)
                    UnitStatus.OFFLINE -> Triple(v.context?.getString(R.string.offline), R.drawable.ic_offline, R.color.dashboard_no_messages)
                    UnitStatus.NO_MESSAGES -> Triple(v.context?.getString(R.string.dashboard_no_messages), R.drawable.ic_no_message, R.color.dashboard_no_messages)
                    UnitStatus.MOVING -> Triple(v.context?.getString(R.string.dashboard_moving), R.drawable.ic_moving, R.color.dashboard_moving)
                    UnitStatus.STATIONARY -> Triple(v.context?.getString(R.string.dashboard_stationary), R.drawable.ic_stationary, R.color.dashboard_stationary)
                    UnitStatus.STATIONARY_IGNITION_ON -> Triple(v.context?.getString(R.string.dashboard_stationary_ignition_on), R.drawable.ic_stationary, R.color.dashboard_stationary).also {
                        v.keyIcon.visible()
                        v.keyIconWhiteCircle.visible()
                    }
                    UnitStatus.DATA_DETERMINED_BY_LBS -> Triple(v.context?.getString(R.string.dashboard_lbs_detected_data), R.drawable.ic_lbs, R.color.orange)
                    UnitStatus.NO_CURRENT_DATA -> Triple(v.context?.getString(R.string.dashboard_no_actual_state), R.drawable.ic_no_actual, R.color.dashboard_no_messages)
                    else -> Triple("", 0, 0)
                }
                // The title is split on single spaces to decide where the line break goes, and the
                // not-null assertion throws if the title is null.
                val result = title?.split(" ")!!

                // Break the title into two lines after the first word(s)
                v.cardTitle.text = when {
                    result.size == 2 -> "${result[0]}\n${result[1]}"
                    // The first two words stay together only when the second word is longer than 2
                    // characters. For example, "Ab cde fg" becomes "Ab cde" and "fg", while "Ab cd
                    // ef" is left on one line unchanged.
                    result.size > 2 && result[1].length > 2 -> {
                        "${result[0]} ${result[1]}\n${result.drop(2).joinToString(prefix = "", separator = " ")}"
                    }
                    else -> title
                }

                v.cardTitle.setTextColor(ContextCompat.getColor(v.context, color))
                v.cardTitleStub.gone()

                // The count is the size of the units list paired with this status, formatted for
                // the locale.
                v.unitsCount.text = item.second.size.toStringWithLocale()
                v.unitsCountStub.gone()

                v.cardIcon.setImageDrawable(ContextCompat.getDrawable(v.context, drawable))

                v.setOnClickListener(StateItemClickListener(item))
            }
        }


    }

    inner class GeoFencesAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        private val items = ArrayList<Pair<GeoFenceWithVisibleState, List<UnitModel>>>()

        fun setData(items: List<Pair<GeoFenceWithVisibleState, List<UnitModel>>>) {
            this.items.clear()
            // Only the first 3 entries are stored. A list of 5 shows 3 rows, and an empty list
            // shows none.
            this.items.addAll(items.take(3))
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_dashboard_geofence))
        }

        override fun getItemCount(): Int {
            return items.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ViewHolder) holder.bind(items[position])
        }

        inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v) {

            lateinit var item: Pair<GeoFenceWithVisibleState, List<UnitModel>>

            fun bind(item: Pair<GeoFenceWithVisibleState, List<UnitModel>>) {
                // Each bind begins by resetting the row to its stub look, so a recycled holder
                // never shows the previous geofence's icon or button while it waits for data.
                with(v) {
                    titleStub.visible()
                    unitsInGeoFenceCountStub.visible()

                    unitIconImageView.background = context.getDrawable(R.drawable.gray_circle)
                    geoFenceMoreButton.gone()

                    // Items whose id is 0 get no click listener from this bind.
                    if (item.first.id != 0L) {
                        v.setOnClickListener(GeoFenceItemClickListener(item))
                    }
                }

                // A geofence with no units stays in the stub look set above, just like the
                // placeholders.
                if (item.second.isEmpty()) {
                    return
                }

                this.item = item

                // When there is an icon URL it is loaded, with the type-based drawable as the
                // default. Otherwise the type-based drawable is set directly.
                if (item.first.icon != null) {
                    v.unitIconImageView.setUrlWithDefaultDrawable(item.first.icon, item.first.drawableResByType, v.context.getDimenPx(R.dimen.default_list_item_image_size))
                } else {
                    v.unitIconImageView.setImageDrawable(v.context.getDrawable(item.first.drawableResByType))
                }

                v.titleTextView.text = item.first.name
                v.unitsCountTextView.text = item.second.size.toStringWithLocale()

                v.titleStub.gone()
                v.unitsInGeoFenceCountStub.gone()
                v.unitIconImageView.background = v.context.getDrawable(R.drawable.unit_icon_circle_background)

                v.geoFenceMoreButton.visible()

                // The divider is hidden on the final row. Pair equality decides this, so any entry
                // equal to the last one also loses its divider.
                if (item == items.last()) {
                    v.geofenceDivider.gone()
                } else {
                    v.geofenceDivider.visible()
                }
            }
        }


    }
}
