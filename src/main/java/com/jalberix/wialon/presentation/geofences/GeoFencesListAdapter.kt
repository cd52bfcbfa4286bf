/*
 * Binds the geofences to rows and routes each tap to a single OnGeoFenceClickListener, which does
 * the actual work; with no listener set, taps do nothing. Filtering and the shown list come from
 * FilterableRecyclerAdapter, and positions here index shownItems. The selection is kept as a
 * resource and id pair rather than a position, so it follows the geofence when the filter moves
 * it. Access settings are read when a row's menu opens, so changing them affects the next menu
 * without a rebind.
 */
package com.jalberix.wialon.presentation.geofences

import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.Bindable
import com.jalberix.wialon.presentation.support.FilterableRecyclerAdapter
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.views.IconImageView

/**
 * The geofences, searched by name. A row shows whether its geofence is on the map and offers its
 * actions: its description, and, as the user's access allows, edit, copy, delete and a
 * notification.
 */
class GeoFencesListAdapter : FilterableRecyclerAdapter<GeoFencesListAdapter.ViewHolder, GeoFenceWithVisibleState>() {

    interface OnGeoFenceClickListener {
        fun onEditGeoFence(item: GeoFenceWithVisibleState)
        fun onCopyGeoFence(item: GeoFenceWithVisibleState)
        fun onChangeVisibilityGeoFence(item: GeoFenceWithVisibleState)
        fun onCreateGeoFenceNotification(item: GeoFenceWithVisibleState)
        fun onDeleteGeoFence(item: GeoFenceWithVisibleState)
        fun onItemClick(item: GeoFenceWithVisibleState, position: Int)
        fun onDetailedClick(item: GeoFenceWithVisibleState)
    }

    private var listener: OnGeoFenceClickListener? = null
    private var resourcesWithAccess: Map<Long, Boolean> = mapOf()
    private var hasAccessToRedactNotification = false
    /** The selected geofence's resource and id. */
    private var selected: Pair<Long, Long>? = null

    fun setItemClickListener(listener: OnGeoFenceClickListener) {
        // Replaces any earlier listener; only one is held at a time.
        this.listener = listener
    }

    fun setHasAccessToRedactGeoFences(resourcesWithAccess: Map<Long, Boolean>) {
        this.resourcesWithAccess = resourcesWithAccess
    }

    fun setHasAccessToRedactNotification(hasAccess: Boolean) {
        hasAccessToRedactNotification = hasAccess
    }

    /** Marks the geofence of the shown row at the position; -1 marks none. */
    fun selectItem(position: Int) {
        // Through getOrNull, -1 or any index past the shown rows clears the selection.
        selected = shownItems.getOrNull(position)?.let { it.resourceId to it.id }
        // Rebinds every row, so the row that was marked before loses its mark too.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent._inflate(R.layout.item_geofence))

    inner class ViewHolder(private val v: View) : RecyclerView.ViewHolder(v), Bindable<GeoFenceWithVisibleState> {

        override fun bind(item: GeoFenceWithVisibleState, position: Int) {
            v.findViewById<IconImageView>(R.id.geoFenceIcon).setUrlWithDefaultDrawable(item.icon, item.drawableResByType, 0)
            v.findViewById<TextView>(R.id.geoFenceNameTextView).text = item.name
            // A null selection matches no row, since the compared pair is never null.
            v.isSelected = selected == item.resourceId to item.id
            // The position is the one given at bind time, and it goes to the listener together
            // with the item.
            v.setOnClickListener { listener?.onItemClick(item, position) }
            v.findViewById<ImageButton>(R.id.geoFenceVisibilityButton).apply {
                setImageResource(if (item.isVisible) R.drawable.ic_geofence_shown else R.drawable.ic_geofence_hidden)
                setOnClickListener { listener?.onChangeVisibilityGeoFence(item) }
            }
            v.findViewById<ImageButton>(R.id.geoFenceActionsButton).setOnClickListener { showActions(it, item) }
        }

        private fun showActions(anchor: View, item: GeoFenceWithVisibleState) = PopupMenu(anchor.context, anchor).apply {
            inflate(R.menu.geofence_actions)
            // A resource missing from the map counts as no right, so edit, copy and delete always
            // appear together or not at all.
            val canEdit = resourcesWithAccess[item.resourceId] == true
            menu.findItem(R.id.itemEditGeoFence).isVisible = canEdit
            menu.findItem(R.id.itemCopyGeoFence).isVisible = canEdit
            menu.findItem(R.id.itemDeleteGeoFence).isVisible = canEdit
            // The notification item depends on one flag for all geofences; the description item is
            // always shown.
            menu.findItem(R.id.itemGeoFenceNotification).isVisible = hasAccessToRedactNotification
            setOnMenuItemClickListener {
                when (it.itemId) {
                    R.id.itemGeoFenceDescription -> listener?.onDetailedClick(item)
                    R.id.itemEditGeoFence -> listener?.onEditGeoFence(item)
                    R.id.itemCopyGeoFence -> listener?.onCopyGeoFence(item)
                    R.id.itemGeoFenceNotification -> listener?.onCreateGeoFenceNotification(item)
                    R.id.itemDeleteGeoFence -> listener?.onDeleteGeoFence(item)
                }
                // Returning true marks every item as handled, even one not matched above.
                true
            }
            show()
        }
    }
}
