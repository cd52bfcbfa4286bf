/*
 * Turns the day's events into rows and binds each to one item layout. setEvents flattens the list
 * so every event is followed by its speeding children, each tagged with that event as parentTrip.
 * A click marks the row as selected, which redraws all rows so only that one shows activated, and
 * then calls onClick. Times are formatted in timeZone, which the owner should set before rows
 * bind, and titles, colours, time text and details are all picked by the event's type.
 */
package com.jalberix.wialon.presentation.main.units.history

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jalberix.wialon.R
import com.jalberix.wialon.data.model.Event
import com.jalberix.wialon.domain.entities.Point
import com.jalberix.wialon.domain.entities.UnitEvent
import com.jalberix.wialon.presentation.support.TimeUtils
import com.jalberix.wialon.presentation.support._inflate
import com.jalberix.wialon.presentation.support.getColor
import kotlinx.android.synthetic.main.item_history_event.view.*
import java.util.TimeZone

/**
 * The day's events, each trip followed by the speedings inside it; a tap hands on the event and,
 * for such a speeding, its trip.
 */
class HistoryAdapter(private val onClick: (event: UnitEvent, parentTrip: UnitEvent?) -> Unit) :
    RecyclerView.Adapter<HistoryAdapter.ViewHolder>() {

    /**
     * A plain class, so selected matches only the very same Row object. parentTrip is set only on
     * a speeding child row.
     */
    class Row(val event: UnitEvent, val parentTrip: UnitEvent?)

    /**
     * The device zone until the owner sets another.
     */
    var timeZone: TimeZone = TimeZone.getDefault()
    private var rows = listOf<Row>()
    private var selected: Row? = null

    fun setEvents(events: List<UnitEvent>) {
        rows = events.flatMap { event ->
            listOf(Row(event, null)) + event.childEventList.filter { it?.type == Event.STATE_SPEEDING }.map { Row(it!!, event) }
        }
        // The new rows are new objects, so the old selection could never match again.
        selected = null
        notifyDataSetChanged()
    }

    /** Marks this row as the one chosen (none for null). */
    fun select(row: Row?) {
        selected = row
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent._inflate(R.layout.item_history_event))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(rows[position])

    override fun getItemCount() = rows.size

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {

        fun bind(row: Row) {
            val event = row.event
            val context = itemView.context
            // Types without an entry, such as registered events, get the generic title and colour.
            itemView.historyTitle.text = context.getString(titles[event.type] ?: R.string.history_event)
            itemView.historyTime.text = time(context, event)
            itemView.historyDetails.text = details(context, event)
            // mutate keeps the tint on this row's drawable instead of one shared with other rows.
            itemView.historyIcon.background.mutate().setTint(getColor(context, colors[event.type] ?: R.color.history_event))
            itemView.historyIndent.visibility = if (row.parentTrip != null) View.VISIBLE else View.GONE
            itemView.isActivated = row == selected
            itemView.setOnClickListener {
                select(row)
                onClick(event, row.parentTrip)
            }
        }
    }

    private fun clock(context: Context, point: Point?, withDate: Boolean): String {
        // A missing point formats as 0 ms.
        val ms = point?.timeMs ?: 0
        val time = TimeUtils.timeFormat(context, ms, timeZone)
        return if (withDate) "${TimeUtils.dateFormat(context, ms, timeZone)} $time" else time
    }

    /** One time for a fuel jump or a registered event, else from – to; a time on another day has its date. */
    private fun time(context: Context, event: UnitEvent) = when (event.type) {
        // For fueling and theft the time is the event's timeDiff times 1000, wrapped in a Point so
        // that clock formats it like the other times.
        Event.STATE_FUELING, Event.STATE_THEFT -> clock(context, Point(event.timeDiff * 1000, null, null), false)
        Event.STATE_REGISTERED_EVENT -> clock(context, event.from, false)
        else -> "${clock(context, event.from, !event.startedThisDay)} – ${clock(context, event.to, !event.finishedThisDay)}"
    }

    private fun details(context: Context, event: UnitEvent): String = when (event.type) {
        // A missing ignition duration counts as 0.
        Event.STATE_TOTAL -> context.getString(R.string.history_total_details, duration(context, event.tripTime),
            event.distanceWithMetrics, duration(context, event.parkingTime), duration(context, event.ignitionDuration ?: 0))
        // One summary line comes first, then one line per fuel-consumption child, joined by
        // newlines, so two such children make three lines.
        Event.STATE_TRIP -> (listOf(context.getString(R.string.history_trip_details, duration(context, event.duration),
            event.distanceWithMetrics, event.avgSpeedWithMetrics, event.maxSpeed)) +
            event.childEventList.filter { it?.type == Event.FUEL_CONSUMPTION }.map {
                context.getString(R.string.history_fuel_used, it!!.fuelConsumption, it.fuelInitialValueLevel, it.fuelFinalValueLevel)
            }).joinToString("\n")
        Event.STATE_SPEEDING -> context.getString(R.string.history_speeding_details, event.maxSpeed, event.limitWithMetrics, event.limitSpeed)
        Event.STATE_FUELING, Event.STATE_THEFT -> event.formattedValue.orEmpty()
        Event.STATE_REGISTERED_EVENT -> event.infotext.orEmpty()
        else -> duration(context, event.duration)
    }

    /**
     * From 3600 s up the text shows hours and minutes, so 5430 s gives 1 and 30. Below that it
     * shows whole minutes, so 59 s gives 0.
     */
    private fun duration(context: Context, seconds: Long) =
        if (seconds >= 3600) context.getString(R.string.history_hours, seconds / 3600, seconds % 3600 / 60)
        else context.getString(R.string.history_minutes, seconds / 60)

    companion object {
        // Keyed by the raw event type; a type missing here gets the fallback in bind.
        private val titles = mapOf(
            Event.STATE_TOTAL to R.string.history_total,
            Event.STATE_TRIP to R.string.history_trip,
            Event.STATE_PARKING to R.string.history_parking,
            Event.STATE_SPEEDING to R.string.history_speeding,
            Event.STATE_IGNITION to R.string.history_ignition,
            Event.STATE_FUELING to R.string.history_fueling,
            Event.STATE_THEFT to R.string.history_theft
        )
        private val colors = mapOf(
            Event.STATE_TOTAL to R.color.history_total,
            Event.STATE_TRIP to R.color.history_trip,
            Event.STATE_PARKING to R.color.history_parking,
            Event.STATE_SPEEDING to R.color.history_speeding,
            Event.STATE_IGNITION to R.color.history_ignition,
            Event.STATE_FUELING to R.color.history_fueling,
            Event.STATE_THEFT to R.color.history_theft
        )
    }
}
