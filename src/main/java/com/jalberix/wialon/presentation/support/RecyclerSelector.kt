/*
 * Shows a horizontal strip of named chips, each with an id and a badge flag, and tracks one
 * selected id. A chip click or selectItem sets selectedItem, whose setter clears that chip's
 * badge, refreshes the adapter and notifies the listener. The setter uses the id as a position in
 * items, and snapping uses it as the scroll position. updateBadges and removeBadgeFromChip change
 * badges by matching names. If all names fit across the screen and spreadChips is true, binding
 * widens each button to an equal share of the screen width.
 */
package com.jalberix.wialon.presentation.support

import android.content.Context
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R

class RecyclerSelector(context: Context, attributeSet: AttributeSet?): RecyclerView(context, attributeSet) {

    companion object {
        /**
         * Wait before selectItem scrolls, so the refresh it triggers can run first.
         */
        const val ANIMATION_DELAY_MILLIS = 500L
        /**
         * Fraction of the screen width a chip button may use, for example 0.8 × 1080 px gives 864
         * px.
         */
        const val NOTIFICATION_NAME_BUTTON_WIDTH_PERCENT = 0.8
    }

    private val items = mutableListOf<RecyclerSelectorItem>()
    var onItemSelectedListener: OnItemSelectedListener? = null
    var selectedItem = -1L
        set(value) {
            field = value
            // Only ids from 0 to below items.size clear a badge (-1 chooses none). Listeners are
            // notified even when the id is unchanged.
            if (field >= 0 && items.size > field) {
                items[field.toInt()].hasBadge = false
            }
            adapter?.notifyDataSetChanged()
            onItemSelectedListener?.onItemSelected(field)
        }

    init {
        adapter = RecyclerSelectorAdapter()
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
    }

    fun selectedItem(): Long = 0L

    fun addItem(itemId: Long, itemName: String) {
        items.add(RecyclerSelectorItem(itemId, itemName))
        adapter?.notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        adapter?.notifyDataSetChanged()
    }

    fun makeItemsClickable(clickable: Boolean) {
        // Dims the whole strip to 30% when disabled. The cast relies on the adapter set in init
        // still being in place.
        alpha = if (clickable) 1.0f else 0.3f
        (adapter as RecyclerSelectorAdapter).makeItemsClickable(clickable)
    }

    fun selectItem(itemId: Long) {
        selectedItem = itemId
        adapter?.notifyDataSetChanged()
        // The posted snap reads selectedItem when it runs, 500 ms later, so a newer selection made
        // in that time is the one scrolled to.
        Handler(Looper.getMainLooper()).postDelayed({
            smoothSnapToPosition(this, selectedItem.toInt(), SNAP_TO_CENTER)
        }, ANIMATION_DELAY_MILLIS)
    }

    fun removeBadgeFromChip(tabName: String) {
        // Only the first chip with this name loses its badge. The adapter is refreshed even when
        // no chip matches.
        val chip = items.find { it.itemName == tabName }
        if (chip != null) {
            chip.hasBadge = false
        }
        adapter?.notifyDataSetChanged()
    }

    fun updateBadges(listOfNames: List<String>?) {
        // An empty name marks a badge on the first chip
        if (listOfNames?.find { it == "" } != null) {
            items[0].hasBadge = true
        } else {
            if (items.isNotEmpty()) {
                items[0].hasBadge = false
            }
        }
        // A chip named in the list gets a badge, but a chip left out of a non-empty list keeps any
        // badge it had. For example, after ["A","B"] and then ["B"], chip A is still badged. Only
        // a null or empty list clears every badge.
        for (item in items) {
            if (item.itemName == listOfNames?.find { it == item.itemName }) {
                item.hasBadge = true
            }
            if (listOfNames.isNullOrEmpty()) {
                item.hasBadge = false
            }
        }
        adapter?.notifyDataSetChanged()
    }

    inner class RecyclerSelectorAdapter : Adapter<RecyclerSelectorAdapter.ViewHolder>() {

        var itemsAreClickable = true

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val v = parent._inflate(R.layout.item_recycler_selector)

            // screenWidth is scaled by the width fraction and truncated to whole pixels.
            val maxWidth = (screenWidth * NOTIFICATION_NAME_BUTTON_WIDTH_PERCENT).toInt()
            v.findViewById<Button>(R.id.itemButton).maxWidth = maxWidth

            return ViewHolder(v)
        }

        override fun getItemCount(): Int = items.size

        fun makeItemsClickable(clickable: Boolean) {
            itemsAreClickable = clickable
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // With a 1080 px screen, three chips and a gap of 48 px, the container width is 1080/3
            // − 48 = 312 px per button.
            if (itemsIsSmall() && spreadChips) {
                var buttonWidth = getContainerWidth(itemCount)
                val itemButton = holder.itemView.findViewById<Button>(R.id.itemButton)
                val lp = itemButton.layoutParams
                val itemGap = dpToPx(16f)
                // Widens a button only when its text plus the gap is narrower than its share.
                // Otherwise the width it already has is kept.
                if (getTextWidth(items[position].itemName) + itemGap < buttonWidth) {
                    lp.width = buttonWidth
                }
                holder.itemView.findViewById<Button>(R.id.itemButton).layoutParams = lp
            }

            holder.bind(items[position])
        }

        inner class ViewHolder(private val v: View): RecyclerView.ViewHolder(v) {

            lateinit var item: RecyclerSelectorItem

            fun bind(item: RecyclerSelectorItem) {
                this.item = item
                v.findViewById<Button>(R.id.itemButton).text = item.itemName
                v.findViewById<Button>(R.id.itemButton).tag = item.itemId
                v.findViewById<Button>(R.id.itemButton).isSelected =
                        item.itemId == selectedItem
                if (item.hasBadge)
                    v.findViewById<ImageView>(R.id.badgeImageView).visible()
                else
                    v.findViewById<ImageView>(R.id.badgeImageView).gone()
            }

            init {
                // Clicks do nothing while items are disabled. Otherwise the setter runs first,
                // clearing the badge and notifying, then the view is marked selected and the strip
                // scrolls to the position equal to the id.
                v.setOnClickListener {
                    if (itemsAreClickable) {
                        selectedItem = item.itemId
                        it.isSelected = true
                        smoothSnapToPosition(this@RecyclerSelector, selectedItem.toInt())
                    }
                }
            }

        }

    }

    /**
     * Integer division of the display width among count chips, minus a 16 dp gap for each chip.
     */
    fun getContainerWidth(count: Int) : Int{
        val displayMetrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay
            .getMetrics(displayMetrics)
        return displayMetrics.widthPixels/count-dpToPx(16F)
    }

    /**
     * Measures all names joined as one string at 14 sp and adds 16 dp per chip. Returns true when
     * that total is narrower than the display.
     */
    fun itemsIsSmall(): Boolean {
        var allItemsNames = ""
        items.forEach {
            allItemsNames += it.itemName
        }
        val displayMetrics = DisplayMetrics()
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager)
            .defaultDisplay
            .getMetrics(displayMetrics)
        return getTextWidth(allItemsNames) + (dpToPx(16F) * items.size)  < displayMetrics.widthPixels
    }

    /**
     * Uses a plain Paint at 14 sp, not the button's own font, and returns the width of the text's
     * bounding box.
     */
    fun getTextWidth(text: String): Int {
        val bounds = Rect()
        val paint = Paint()
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            14f, context.resources.displayMetrics
        )
        paint.getTextBounds(text, 0, text.length, bounds)
        return bounds.width()
    }

    /**
     * Read each time a row is bound, so a change only affects rows bound afterwards.
     */
    var spreadChips = true

    /**
     * hasBadge is changed in place, and adapter.notifyDataSetChanged is what shows the change on
     * screen.
     */
    class RecyclerSelectorItem(val itemId: Long, val itemName: String, var hasBadge: Boolean = false)

    interface OnItemSelectedListener {
        fun onItemSelected(itemId: Long)
    }

}
