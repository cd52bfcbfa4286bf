package com.jalberix.wialon.presentation.support

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.support.navichooser.NavigationAppsChooserFragment

/**
 * Does nothing without an activity.
 */
fun Activity?.showOkDialog(message: String?, title: String?, onOk: () -> Unit) {
    this ?: return
    AlertDialog.Builder(this)
        .setTitle(title)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok) { _, _ -> onOk() }
        .show()
}

/**
 * Does nothing without a context.
 */
fun showYesNoDialog(context: Context?, message: String?, title: String?, onYes: () -> Unit) {
    context ?: return
    AlertDialog.Builder(context)
        .setTitle(title)
        .setMessage(message)
        .setPositiveButton(R.string.yes) { _, _ -> onYes() }
        .setNegativeButton(R.string.no, null)
        .show()
}

fun showToast(context: Context?, message: String?) {
    context ?: return
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

/**
 * The apps that can show or navigate to the point, in a bottom sheet.
 */
fun MainActivity?.showNavigationApps(lat: Double, lon: Double, z: Int) {
    this ?: return
    NavigationAppsChooserFragment.newInstance(lat, lon, z).show(supportFragmentManager, NavigationAppsChooserFragment.TAG)
}

@JvmName("showNavigationAppsOf")
fun showNavigationApps(activity: MainActivity?, lat: Double, lon: Double, z: Int) = activity.showNavigationApps(lat, lon, z)

/**
 * The unit's actions in a popup: commands only for a unit that takes them, the report when it can
 * be made, the position actions for a unit with a position.
 */
fun View.showUnitInfoActions(hasCommands: Boolean, hasReports: Boolean, hasPosition: Boolean, listener: (android.view.MenuItem) -> Boolean) =
    PopupMenu(context, this).apply {
        inflate(R.menu.unit_actions)
        menu.findItem(R.id.itemSendCommand).isVisible = hasCommands
        menu.findItem(R.id.itemMakeReport).isVisible = hasReports
        menu.findItem(R.id.copyCoordinates).isVisible = hasPosition
        menu.findItem(R.id.itemShareLocation).isVisible = hasPosition
        menu.findItem(R.id.itemNavigationApps).isVisible = hasPosition
        setOnMenuItemClickListener(listener)
        show()
    }

@JvmName("showUnitInfoActionsOf")
fun showUnitInfoActions(anchor: View, hasCommands: Boolean, hasReports: Boolean, hasPosition: Boolean, l: PopupMenu.OnMenuItemClickListener) =
    anchor.showUnitInfoActions(hasCommands, hasReports, hasPosition) { l.onMenuItemClick(it) }
