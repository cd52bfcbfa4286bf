/*
 * Lets the user delete a notification row by swiping it left or right in a RecyclerView, with
 * drag-to-reorder disabled. ItemTouchHelper calls onChildDraw on each frame of the swipe, where a
 * red background is stretched over the area the row uncovers and a delete icon is placed near that
 * edge and faded in. Once a swipe completes, onSwiped asks the adapter to delete the row at that
 * position. The threshold override lowers the drag needed to 40% of the row width, while the
 * escape-velocity override raises the fling speed needed.
 */
package com.jalberix.wialon.presentation.notifications

import android.graphics.Canvas
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.dpToPx
import kotlin.math.roundToInt

class SwipeToDeleteCallback(
    private val mAdapter: NotificationsController.NotificationsAdapter
) :
    ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT or ItemTouchHelper.RIGHT) {

    /**
     * mutate gives this callback its own drawable state, so the alpha set during drawing does not
     * change other uses of the same icon resource.
     */
    private val icon: Drawable? =
        ContextCompat.getDrawable(mAdapter.context, R.drawable.ic_notification_delete)?.mutate()
    private val background: ColorDrawable =
        ColorDrawable(ContextCompat.getColor(mAdapter.context, R.color.notifications_delete_red))

    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
        // adapterPosition is the row's current position in the adapter and serves as the index to
        // delete.
        mAdapter.deleteSingleItem(viewHolder.adapterPosition)
    }

    override fun onMove(
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        target: RecyclerView.ViewHolder
    ) = false

    override fun onChildDraw(
        c: Canvas,
        recyclerView: RecyclerView,
        viewHolder: RecyclerView.ViewHolder,
        dX: Float,
        dY: Float,
        actionState: Int,
        isCurrentlyActive: Boolean
    ) {
        // The default implementation translates the row by dX; the code below only paints the
        // strip the row uncovers.
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive)
        val backgroundOffset = 0
        val itemView = viewHolder.itemView
        val iconMargin = dpToPx(28.0f)
        val intrinsicHeight = icon!!.intrinsicHeight
        val intrinsicWidth = icon.intrinsicWidth
        // Centres the icon vertically, so a 100px row and a 24px icon give an offset of 38px.
        val iconTopOffset = (itemView.height - intrinsicHeight) / 2
        val iconTop = itemView.top + iconTopOffset
        val iconBottom = intrinsicHeight + iconTop
        when {
            // Swiping right uncovers the left side, so the background runs from the row's left
            // edge to left + dX and the icon sits iconMargin in from that edge.
            dX > 0.0f -> {
                val iconLeft = itemView.left + iconMargin
                val iconRight = iconLeft + intrinsicWidth
                icon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
                background.setBounds(
                    itemView.left,
                    itemView.top,
                    itemView.left + dX.toInt() + backgroundOffset,
                    itemView.bottom
                )
            }
            // Swiping left mirrors this; dX is negative, so right + dX lies to the left of the
            // right edge.
            dX < 0.0f -> {
                val iconLeft = itemView.right - iconMargin - intrinsicWidth
                val iconRight = itemView.right - iconMargin
                icon.setBounds(iconLeft, iconTop, iconRight, iconBottom)
                background.setBounds(
                    itemView.right + dX.toInt() - backgroundOffset,
                    itemView.top,
                    itemView.right,
                    itemView.bottom
                )
            }
            else -> {
                // With no offset the background gets empty bounds, so nothing is painted.
                background.setBounds(0, 0, 0, 0)
            }
        }
        // The icon fades in over the first 120dp of the swipe
        val swipeDistance = if (dX < 0) (dX * -1) else dX
        @Suppress("IntroduceWhenSubject")
        icon.alpha = when {
            // At density 3, 120dp is 360px, so a 180px swipe gives 255 / 360 * 180 = 127.5,
            // rounded to 128, and anything past 360px is fully opaque.
            swipeDistance > dpToPx(120.0f) -> {
                255
            }
            else -> {
                (255f / dpToPx(120.0f) * swipeDistance).roundToInt()
            }
        }
        background.draw(c)
        icon.draw(c)
    }

    override fun getSwipeEscapeVelocity(defaultValue: Float): Float {
        // Scaling the default by 6.5 means a fling must be much faster to dismiss a row that has
        // not passed the threshold.
        return defaultValue * 6.5f
    }

    override fun getSwipeThreshold(viewHolder: RecyclerView.ViewHolder): Float {
        // A row counts as swiped once it is dragged past 40% of its width.
        return 0.4f
    }
}
