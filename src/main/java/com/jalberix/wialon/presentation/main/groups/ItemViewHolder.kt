/*
 * Holds one unit row of the groups list. A tap reports the bound unit with flag 0, and a long
 * press is handled by LongClickListener. bind stores the unit, passes it to the row view, which is
 * cast to UnitView, and makes the row clickable again.
 */
package com.jalberix.wialon.presentation.main.groups

import android.view.View

import com.jalberix.wialon.presentation.main.units.UnitView
import com.jalberix.wialon.presentation.model.UnitModel
import com.jalberix.wialon.presentation.support.grouprecyclerview.ChildViewHolder

import kotlinx.android.extensions.LayoutContainer

class ItemViewHolder(
    override val containerView: View, val groupsPresenter: GroupsContract.Presenter,
    val onClickListener: GroupsAdapter.OnClickListener
) : ChildViewHolder<UnitModel>(containerView), LayoutContainer {
    /**
     * This is lateinit, so a tap before the first bind would throw because item is not yet set.
     */
    lateinit var item: UnitModel
    private var isClickable: Boolean = true

    init {
        containerView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isClickable) onClickListener.onItemClick(item, 0)
            }
        })
        containerView.setOnLongClickListener(LongClickListener(this))
    }

    override fun bind(item: UnitModel, position: Int) {
        with(itemView as UnitView) {
            this@ItemViewHolder.item = item
            setUnitModel(item)
            this@ItemViewHolder.isClickable = true
        }
    }
}
