/*
 * Reads the holder's current unit at press time and opens its action menu, with commands, reports
 * and position actions allowed by the unit's flags. Returning true keeps a click from also firing.
 */
package com.jalberix.wialon.presentation.main.groups

import android.view.View
import com.jalberix.wialon.presentation.support.showUnitInfoActions

/**
 * A long press on a unit's row shows the unit's actions.
 */
internal class LongClickListener(val holder: ItemViewHolder) : View.OnLongClickListener {
    override fun onLongClick(view: View): Boolean {
        val item = holder.item
        showUnitInfoActions(view, item.hasCommands, item.hasReportTemplates, item.position != null, MenuItemClickListener(this))
        return true
    }
}
