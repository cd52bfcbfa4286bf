/*
 * A Conductor controller that lists the units of a map cluster and reports the user's choice to
 * its target controller through ClusterListener. The units travel in the controller's args, so the
 * Bundle constructor can rebuild the list when Conductor recreates the controller, and the other
 * constructor fills those args. onCreateView wires the list to one adapter, and onAttach fills it
 * or pops the controller when no units exist. Tapping a row reports that unit's id and name.
 * Tapping the frame or pressing back reports null, and in each case the controller then leaves the
 * router.
 */
package com.jalberix.wialon.presentation.map.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bluelinelabs.conductor.Controller
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.model.SimpleUnitModel
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getDimenPx
import com.jalberix.wialon.presentation.support.views.IconImageView

/**
 * T must be both a Controller, so it can be the target controller, and a ClusterListener, so it
 * can receive the result.
 */
class ClusterController<T> :
    Controller where T : Controller, T : ClusterController.ClusterListener {

    /**
     * The Bundle constructor reads it back from the args; when they hold no units, onAttach closes
     * the controller.
     */
    private var clusterUnits: Array<SimpleUnitModel> = emptyArray()

    /**
     * Created once with the controller, so it outlives any view. onAttach gives it the units each
     * time the view attaches.
     */
    private val unitsAdapter = UnitsAdapter()

    constructor(args: Bundle) : super(args) {
        // getParcelableArray returns Parcelable elements, so each one is cast. When the key is
        // missing the list is empty, and onAttach then pops the controller.
        clusterUnits = args.getParcelableArray(CLUSTER_ITEMS_KEY)?.map { it as SimpleUnitModel }?.toTypedArray() ?: emptyArray()
    }

    constructor(clusterUnits: Array<SimpleUnitModel>, listener: T) : super() {
        // Written to args so the Bundle constructor can read the same units back after recreation.
        args.putParcelableArray(CLUSTER_ITEMS_KEY, clusterUnits)
        this.clusterUnits = clusterUnits
        // The listener is kept as the target controller, and every callback reaches it by casting
        // targetController.
        targetController = listener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val clusterView: View = container._inflate(R.layout.controller_cluster_items)

        val contentFrame = clusterView.findViewById<FrameLayout>(R.id.dialog_window)

        // A tap on the frame dismisses the dialog and reports that no unit was chosen.
        contentFrame.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                close()
            }
        })

        val recyclerView = clusterView.findViewById<RecyclerView>(R.id.unitsRecyclerView)
        recyclerView.setHasFixedSize(true)

        val linearLayoutManager = LinearLayoutManager(clusterView.context)

        recyclerView.layoutManager = linearLayoutManager
        recyclerView.adapter = unitsAdapter

        return clusterView
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Nothing to show, so the controller removes itself instead of showing an empty list.
        if (clusterUnits.isEmpty()) {
            router.popController(this)
        } else {
            unitsAdapter.setData(clusterUnits)
        }
    }

    /**
     * Reports null first, so the listener learns of the dismissal before the controller leaves the
     * router.
     */
    private fun close() {
        (targetController as ClusterListener).unitSelected(null)
        router.popController(this)
    }

    /**
     * Reports null, then leaves popping to Conductor's default back handling.
     */
    override fun handleBack(): Boolean {
        (targetController as ClusterListener).unitSelected(null)
        return super.handleBack()
    }

    interface ClusterListener {
        /**
         * A null unitId means the dialog closed without a choice. unitName defaults to "", which
         * is what the null cases pass.
         */
        fun unitSelected(unitId: Long?, unitName: String = "")
    }

    inner class UnitsAdapter : androidx.recyclerview.widget.RecyclerView.Adapter<UnitsAdapter.ViewHolder>() {

        var units: Array<SimpleUnitModel> = emptyArray()

        /**
         * Replaces the whole array and redraws every row. The array is kept, not copied.
         */
        fun setData(units: Array<SimpleUnitModel>) {
            this.units = units
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UnitsAdapter.ViewHolder {
            return ViewHolder(parent._inflate(R.layout.item_simple_view))
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.bind(units[position])
        }

        override fun getItemCount(): Int {
            return units.size;
        }

        inner class ViewHolder(private val v: View) :
            androidx.recyclerview.widget.RecyclerView.ViewHolder(v) {

            /**
             * Set on every bind and read by the click listener, so a recycled holder reports the
             * unit it currently shows.
             */
            lateinit var item: SimpleUnitModel

            init {
                // Set once per holder in init rather than on every bind, because it reads item
                // when the click happens.
                v.setOnClickListener(object :View.OnClickListener{
                    override fun onClick(v: View?) {
                        (targetController as ClusterListener).unitSelected(item.id, item.name)
                        // Pops after reporting, so the target controller gets the selection before
                        // this controller is removed.
                        router.popController(this@ClusterController)
                    }
                })
            }

            fun bind(item: SimpleUnitModel) {
                this.item = item
                v.findViewById<TextView>(R.id.unitNameTextView).text = item.name
                v.findViewById<IconImageView>(R.id.unitIconImageView)
                    .setUrlWithDefaultDrawable(
                        item.iconUrl, R.drawable.ic_car_default,
                        v.context.getDimenPx(R.dimen.default_list_item_image_size)
                    )
            }
        }
    }

    companion object {
        /**
         * The args key under which both constructors store and read the units.
         */
        private const val CLUSTER_ITEMS_KEY = "clusterUnits"
    }
}
