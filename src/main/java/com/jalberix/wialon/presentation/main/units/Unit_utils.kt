/*
 * Turns unit message timing into display values. An elapsed time becomes a localized "ago" string
 * in the largest unit that fits, and a millisecond age picks a background colour band.
 */
package com.jalberix.wialon.presentation.main.units

import android.content.Context
import com.jalberix.wialon.R
import com.jalberix.wialon.presentation.support.toStringWithLocale

fun getUnitLastMessageTime(context: Context?, serverTimeInMills: Long, lastChangeTimeInMills: Long): String {
    if (context == null) {
        return ""
    }

    val res = context.resources
    // A server time earlier than the last change is clamped to zero, so the text never shows a
    // negative count.
    val timeDifference = if (serverTimeInMills - lastChangeTimeInMills < 0L) 0L else serverTimeInMills - lastChangeTimeInMills

    // Each branch truncates to whole units. For example, 90,000 ms fails the 60,000 check, passes
    // the 3,600,000 check and gives 90,000/1000/60 = 1 minute.
    return when {
        timeDifference < 1000 * 60 -> {
            val template = res.getString(R.string.events_interval_seconds)
            String.format(template, (timeDifference / 1000).toStringWithLocale())
        }
        timeDifference < 1000 * 60 * 60 -> {
            val template = res.getString(R.string.events_interval_minutes)
            String.format(template, (timeDifference / 1000 / 60).toStringWithLocale())
        }
        timeDifference < 1000 * 60 * 60 * 24 -> {
            val template = res.getString(R.string.hours_ago)
            String.format(template, (timeDifference / 1000 / 60 / 60).toStringWithLocale())
        }
        else -> {
            val template = res.getString(R.string.days_ago)
            String.format(template, (timeDifference / 1000 / 60 / 60 / 24).toStringWithLocale())
        }
    }
}

fun getUnitLastMessageTimeBackgroundColor(mills: Long): Int {
    return when {
        // Bounds are inclusive: exactly 300,000 ms is still green, while 300,001 ms is yellow.
        mills <= (5 * 60 * 1000) -> R.color.green_light
        mills <= (60 * 60 * 1000) -> R.color.yellow_light
        mills <= (24 * 60 * 60 * 1000) -> R.color.red_light
        else -> R.color.alpha_black_12
    }
}
