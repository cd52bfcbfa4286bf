/*
 * Holds the dashboard's grid spacing and its two card click listeners. Each listener builds an
 * AppNavigator from the clicked view's context, so that context must be a MainActivity.
 */
package com.jalberix.wialon.presentation.dashboard

import android.graphics.Rect
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.interactor.dashboard.UnitStatus
import com.jalberix.wialon.presentation.AppNavigator
import com.jalberix.wialon.presentation.MainActivity
import com.jalberix.wialon.presentation.geofences.GeoFenceWithVisibleState
import com.jalberix.wialon.presentation.model.UnitModel

/**
 * Spacing between the cells of a grid of spanCount columns; includeEdge adds it around the grid
 * too.
 */
class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int, private val includeEdge: Boolean) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // The spacing is split across columns with integer division. With spanCount 3, spacing 30
        // and includeEdge, the columns get left/right 30/10, 20/20 and 10/30, so every inner gap
        // sums to 30 and both outer edges are 30. Without the edge, the columns get 0/20, 10/10
        // and 20/0, which keeps the gaps at 30 and the edges at 0.
        val column = position % spanCount
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            // Only the first row gets a top margin; every item gets a bottom margin, and the last
            // row's bottom margin forms the grid's lower edge.
            if (position < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (position >= spanCount) outRect.top = spacing
        }
    }
}

/** Opens the units of the card's status. */
class StateItemClickListener(private val item: Pair<UnitStatus?, List<UnitModel>>) : View.OnClickListener {
    override fun onClick(v: View) {
        // Reads the title from the card itself and joins its lines with spaces for the units
        // screen's title.
        val title = v.findViewById<TextView>(R.id.cardTitle).text.toString().replace('\n', ' ')
        AppNavigator(v.context as MainActivity).showUnits(title, item.second)
    }
}

/** Opens the geofences screen with the row's geofence selected. */
class GeoFenceItemClickListener(private val item: Pair<GeoFenceWithVisibleState, List<UnitModel>>) : View.OnClickListener {
    override fun onClick(v: View) = AppNavigator(v.context as MainActivity).showGeoFences(item.first)
}
