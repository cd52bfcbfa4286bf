/*
 * Formats epoch times as text in a given time zone, using the default locale's names and the
 * device's 12- or 24-hour choice.
 */
package com.jalberix.wialon.presentation.support

import android.content.Context
import android.text.format.DateFormat
import com.jalberix.wialon.R
import com.jalberix.wialon.domain.entities.ServerTime
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object TimeUtils {

    /**
     * "Today, 10:15", "Yesterday, 10:15" or the date, by the server's day; time in seconds.
     */
    fun formatToYesterdayOrToday(ctx: Context, time: Long, serverTime: ServerTime): String {
        // Days are keyed as year times 1000 plus day of year, in the server's zone. Days 69 and 68
        // of one year give 1, so the time prints as Yesterday.
        val day = { seconds: Long -> Calendar.getInstance(serverTime.timeZone).apply { timeInMillis = seconds * 1000 }.let { it.get(Calendar.YEAR) * 1000 + it.get(Calendar.DAY_OF_YEAR) } }
        val clock = timeFormat(ctx, time * 1000, serverTime.timeZone)
        // A time after the server's current day gives a negative difference and falls through to
        // the full date.
        return when (day(serverTime.time) - day(time)) {
            0 -> ctx.getString(R.string.today, clock)
            1 -> ctx.getString(R.string.yesterday, clock)
            else -> "${dateFormat(ctx, time * 1000, serverTime.timeZone)}, $clock"
        }
    }

    /**
     * In the 12-hour pattern, the a field prints the locale's AM/PM text.
     */
    fun timeFormat(ctx: Context, millis: Long, tz: TimeZone): String =
        format(if (DateFormat.is24HourFormat(ctx)) "HH:mm" else "h:mm a", millis, tz)

    fun dateFormat(ctx: Context, millis: Long, tz: TimeZone): String = format("dd.MM.yyyy", millis, tz)

    /**
     * "Mon, 14.12.2026"; without the day of the week when withDayOfWeek is false.
     */
    fun dayOfWeekDateFormat(ctx: Context, millis: Long, tz: TimeZone, withDayOfWeek: Boolean = true): String =
        format(if (withDayOfWeek) "EEE, dd.MM.yyyy" else "dd.MM.yyyy", millis, tz)

    /**
     * A new formatter is built on each call, so no formatter is shared between callers.
     */
    private fun format(pattern: String, millis: Long, tz: TimeZone) =
        SimpleDateFormat(pattern, Locale.getDefault()).apply { timeZone = tz }.format(millis)
}
