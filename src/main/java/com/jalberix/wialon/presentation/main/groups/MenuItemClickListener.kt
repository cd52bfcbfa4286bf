/*
 * Forwards a popup-menu choice to the unit click callback, using the chosen item id as the flag,
 * and marks the click as handled.
 */
package com.jalberix.wialon.presentation.main.groups

import android.view.MenuItem
import android.widget.PopupMenu

internal class MenuItemClickListener(private val owner: LongClickListener) : PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        owner.holder.onClickListener.onItemClick(owner.holder.item, item.itemId)
        return true
    }
}
