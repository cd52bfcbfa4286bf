/*
 * Shows groups with their units in one flat list and filters it by a search text. setData and the
 * Filter both store their input and call showRows, which rebuilds rows from the stored groups and
 * query and redraws everything. Each row carries a type that picks either a group view holder or a
 * unit row built on UnitView, and unit rows need the presenter given through setGroupsPresenter. A
 * group's menu reports the chosen action, every unit id of the group and the group id to the
 * listener.
 */
package com.jalberix.wialon.presentation.main.groups

import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.PopupMenu
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.main.units.UnitView
import com.jalberix.wialon.presentation.model.GroupModel
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.views.IconImageView
import java.util.Locale

/**
 * Each group's row followed by its units' rows. The search keeps a group whose name matches with
 * all its units, and of any other group the units whose names match.
 */
class GroupsAdapter(private val onClickListener: OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    interface OnClickListener {
        fun onItemClick(item: UnitModel, flag: Int)
        fun onMenuItemClick(menuItem: MenuItem, unitsIds: List<Long>, groupId: Long?)
    }

    /**
     * Must be set before the first unit row is created, because onCreateViewHolder reads it and
     * reading a lateinit before that throws.
     */
    private lateinit var groupsPresenter: GroupsContract.Presenter
    private var groups: List<GroupModel> = emptyList()
    private var rows: List<GroupsRecyclerItem<*>> = emptyList()
    private var query = ""

    fun setGroupsPresenter(presenter: GroupsContract.Presenter) {
        groupsPresenter = presenter
    }

    fun setData(groups: List<GroupModel>) {
        this.groups = groups
        showRows()
    }

    private fun showRows() {
        val q = query.lowercase(Locale.getDefault())
        // An empty query is contained in every name, so all units and every group stay, even an
        // empty group. With query "tr", group "Trucks" keeps all its units, group "Cars" with
        // "Truck 7" and "Sedan" keeps only "Truck 7", and a group with no match is dropped.
        rows = groups.flatMap { group ->
            val units = if (group.name.lowercase(Locale.getDefault()).contains(q)) group.child
            else group.child.filter { it.name.lowercase(Locale.getDefault()).contains(q) }
            if (units.isEmpty() && q.isNotEmpty()) emptyList()
            else listOf(GroupsRecyclerItem.createGroup(group)) + units.map { GroupsRecyclerItem.createUnit(it) }
        }
        notifyDataSetChanged()
    }

    override fun getFilter() = object : Filter() {
        // No work is done off the main thread. publishResults, which Filter runs on the main
        // thread, stores the query and rebuilds, so rows only change there.
        override fun performFiltering(constraint: CharSequence?) = FilterResults()

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            query = constraint?.toString() ?: ""
            showRows()
        }
    }

    override fun getItemCount() = rows.size

    override fun getItemViewType(position: Int) = rows[position].type

    /** Groups and units have ids of their own kinds, so a group's id is kept negative. */
    override fun getItemId(position: Int) = rows[position].item.let { if (it is GroupModel) -it.id - 1 else (it as UnitModel).id }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == GroupsRecyclerItem.TYPE_GROUP) {
            GroupViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_group, parent, false))
        } else {
            // Any view type other than the group one builds a unit row, which gets the presenter
            // and the listener.
            ItemViewHolder(UnitView(parent.context), groupsPresenter, onClickListener)
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = rows[position].item
        if (holder is ItemViewHolder) holder.bind(item as UnitModel, position) else (holder as GroupViewHolder).bind(item as GroupModel)
    }

    inner class GroupViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(group: GroupModel) {
            itemView.findViewById<IconImageView>(R.id.groupIcon).setUrlWithDefaultDrawable(group.iconUrl, R.drawable.ic_car_default, 0)
            itemView.findViewById<TextView>(R.id.groupName).text = group.name
            // The count is of all the group's units, even while the search hides some of them.
            itemView.findViewById<TextView>(R.id.groupCount).text = group.child.size.toString()
            itemView.findViewById<View>(R.id.groupMenu).setOnClickListener { anchor ->
                PopupMenu(anchor.context, anchor).apply {
                    inflate(R.menu.unit_actions)
                    // Commands and reports show according to the group's flags, while the
                    // coordinate and navigation actions are always hidden for a group.
                    menu.findItem(R.id.itemSendCommand).isVisible = group.hasCommands
                    menu.findItem(R.id.itemMakeReport).isVisible = group.hasReportTemplates
                    menu.findItem(R.id.copyCoordinates).isVisible = false
                    menu.findItem(R.id.itemNavigationApps).isVisible = false
                    setOnMenuItemClickListener {
                        // All the group's unit ids go out, not only the ones the search left.
                        // Returning true marks the click as handled.
                        onClickListener.onMenuItemClick(it, group.child.map { unit -> unit.id }, group.id)
                        true
                    }
                    show()
                }
            }
        }
    }
}
