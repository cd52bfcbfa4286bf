/*
 * Shows a bottom sheet grid of installed apps that can open a given coordinate. It asks the
 * package manager for handlers of a geo URI and of a Street View URI, and builds one explicit
 * intent per resolved activity. Entries are ordered by per-app click counts read from
 * AppSettingsLocal, then by label. newInstance stores lat, lon and zoom in the arguments, onCreate
 * injects dependencies and reads those values back, and onCreateView then builds the list. A tap
 * raises that entry's count, saves the map, launches the intent and dismisses the sheet.
 */
package com.jalberix.wialon.presentation.support.navichooser

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jalberix.wialon.R
import com.jalberix.wialon.data.repository.application.AppSettingsLocal
import com.jalberix.wialon.presentation.MainActivity
import javax.inject.Inject

class NavigationAppsChooserFragment : BottomSheetDialogFragment() {

    companion object {
        const val TAG = "NavigationAppsChooserFragment"
        private const val ARG_LAT = "ARG_LAT"
        private const val ARG_LON = "ARG_LON"
        private const val ARG_Z = "ARG_Z"

        @JvmStatic
        fun newInstance(lat: Double, lon: Double, z: Int): NavigationAppsChooserFragment {
            return NavigationAppsChooserFragment().apply {
                arguments = Bundle().apply {
                    putDouble(ARG_LAT, lat)
                    putDouble(ARG_LON, lon)
                    putInt(ARG_Z, z)
                }
            }
        }
    }

    @Inject
    lateinit var appSettingsLocal: AppSettingsLocal

    /**
     * These stay null when no arguments bundle is set, and the URIs built later then contain the
     * text "null".
     */
    private var lat: Double? = null
    private var lon: Double? = null
    private var z: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        (activity as MainActivity).component.inject(this)

        arguments?.let {
            lat = it.getDouble(ARG_LAT)
            lon = it.getDouble(ARG_LON)
            z = it.getInt(ARG_Z)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottom_sheet_navigation_apps, container, false).apply {
            val intentWrapperList = arrayListOf<IntentWrapper>()
            var intent: Intent
            // Example: lat 55.75, lon 37.62 and z 12 give geo:55.75,37.62?z=12.
            val uri: Uri = Uri.parse("geo:$lat,$lon?z=${this@NavigationAppsChooserFragment.z}")
            // With flags 0 this returns the activities that can view the geo URI, and they form
            // the main group of entries.
            var intentMatchActivities = context.packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, uri), 0)

            intentMatchActivities.forEach { resolveInfo ->
                val packageName = resolveInfo.activityInfo.packageName
                intent = Intent(Intent.ACTION_VIEW).apply {
                    // Two known packages get their own navigation URI built from the same
                    // coordinates, and every other app receives the plain geo URI.
                    this.data = when {
                        TextUtils.equals(packageName, "com.google.android.apps.maps") -> Uri.parse("google.navigation:q=$lat,$lon")
                        TextUtils.equals(packageName, "ru.yandex.yandexnavi") -> {
                            val builder = Uri.parse("yandexnavi://build_route_on_map").buildUpon()
                            builder.appendQueryParameter("lat_to", "$lat")
                            builder.appendQueryParameter("lon_to", "$lon")
                            builder.build()
                        }
                        else -> uri
                    }
                    `package` = packageName
                    // The explicit component starts exactly this resolved activity instead of
                    // letting the system pick one.
                    this.component = ComponentName(packageName, resolveInfo.activityInfo.name)
                }
                intentWrapperList.add(IntentWrapper(resolveInfo.loadIcon(context.packageManager), resolveInfo.loadLabel(context.packageManager), intent))
            }

            val uriStreetView = Uri.parse("google.streetview:cbll=$lat,$lon")
            // An app that handles both schemes appears twice, once per query, each with its own
            // intent.
            intentMatchActivities = context.packageManager.queryIntentActivities(Intent(Intent.ACTION_VIEW, uriStreetView), 0)
            intentMatchActivities.forEach { resolveInfo ->
                val packageName = resolveInfo.activityInfo.packageName
                intent = Intent(Intent.ACTION_VIEW).apply {
                    this.data = uriStreetView
                    `package` = packageName
                    this.component = ComponentName(packageName, resolveInfo.activityInfo.name)
                }
                // Any handler outside the named package is labelled "Street View" instead of its
                // app name.
                val label: CharSequence = if (packageName == "com.google.android.street") {
                    resolveInfo.loadLabel(context.packageManager)
                } else {
                    "Street View"
                }
                intentWrapperList.add(IntentWrapper(resolveInfo.loadIcon(context.packageManager), label, intent))
            }

            // Counts are keyed by uniqueName, and an entry that has never been tapped gets 0.
            val mostUsedApps = appSettingsLocal.mostUsedNavigationApps
            intentWrapperList.forEach {
                val value = mostUsedApps[it.uniqueName] ?: 0
                it.appUsedCounter = value
            }

            findViewById<RecyclerView>(R.id.recyclerView).run {
                layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
                // Example: A with count 0, B with count 0 and C with count 3 are ordered C, A, B.
                val sortedList: List<IntentWrapper> = intentWrapperList.sortedWith(compareByDescending<IntentWrapper> { it.appUsedCounter }.thenBy { it.label.toString() })
                adapter = CustomAdapter(sortedList)
            }
        }
    }

    inner class CustomAdapter(private val dataSet: List<IntentWrapper>) : RecyclerView.Adapter<CustomAdapter.ViewHolder>() {

        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(viewGroup.context)
                .inflate(R.layout.item_navigation_apps, viewGroup, false))

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            // Rows follow the sorted order fixed in onCreateView.
            viewHolder.labelTexView.text = dataSet[position].label
            viewHolder.icon.setImageDrawable(dataSet[position].iconDrawable)
        }

        override fun getItemCount() = dataSet.size

        inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val labelTexView: TextView = view.findViewById(R.id.label)
            val icon: ImageView = view.findViewById(R.id.icon)

            init {
                // Define click listener for the ViewHolder's View.
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val mostUsedApps = appSettingsLocal.mostUsedNavigationApps
                        // Fetches the entry for the row this holder currently shows.
                        val intentWrapper = dataSet[adapterPosition]
                        // Example: a stored count of 2 becomes 3, and the whole map is written
                        // back so the next opening of the sheet sorts by it.
                        mostUsedApps[intentWrapper.uniqueName] = (mostUsedApps[intentWrapper.uniqueName] ?: 0) + 1
                        appSettingsLocal.mostUsedNavigationApps = mostUsedApps
                        intentWrapper.intent.run {
                            addCategory(Intent.CATEGORY_LAUNCHER)
                            // Assigning flags replaces any flags the intent already had instead of
                            // adding to them.
                            flags =
                                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
                            startActivity(this)
                        }
                        // Closes the sheet once the chosen app has been started.
                        dismiss()
                    }
                })
            }
        }
    }
}
