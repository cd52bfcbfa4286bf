/*
 * Classifies one unit into dashboard states by its link status, the age of its last message, its
 * trip state and its position flag; of returns a list, and GetUnitsStatuses groups units by it.
 */
package com.jalberix.wialon.domain.interactor.dashboard

import com.jalberix.wialon.domain.entities.AppUnit
import com.jalberix.wialon.domain.entities.UnitState

/** The states the dashboard counts the units in; a unit counts in each of its states. */
enum class UnitStatus {
    ONLINE, OFFLINE, NO_MESSAGES, MOVING, STATIONARY, STATIONARY_IGNITION_ON, DATA_DETERMINED_BY_LBS, NO_CURRENT_DATA;

    companion object {
        /** A last message older than this (s) tells no current state. */
        const val CURRENT_DATA_AGE = 3600L
        /** The flag of a position told by the cell network (LBS) rather than by satellites. */
        const val LBS_POSITION = 0x20000L
        /** A data Event's STATE_TRIP and STATE_PARKING. */
        private const val TRIP = 1
        private const val PARKING = 2

        /**
         * Online or offline; with no messages, or with none in the last hour (its last message, or
         * its position when that is all that is known); else moving, stationary, or stationary
         * with the ignition on, by its trip state; and whether its position came from LBS.
         */
        fun of(unit: AppUnit, state: UnitState): List<UnitStatus> = mutableListOf<UnitStatus>().apply {
            // Only 1 counts as online; every other value gives OFFLINE.
            add(if (unit.unitConnectionStatus == 1) ONLINE else OFFLINE)
            val messageTime = unit.messageTime ?: unit.position?.time
            when {
                messageTime == null -> add(NO_MESSAGES)
                // Times are in seconds: a server time of 10000 and a message time of 6000 differ
                // by 4000, which is over 3600, so NO_CURRENT_DATA is added and the trip state is
                // ignored.
                unit.serverTime.time - messageTime > CURRENT_DATA_AGE -> add(NO_CURRENT_DATA)
                state.state == TRIP -> add(MOVING)
                // A current message whose trip state is neither TRIP nor PARKING adds no motion
                // status.
                state.state == PARKING -> add(if (state.ignition == true) STATIONARY_IGNITION_ON else STATIONARY)
            }
            // The infix and binds tighter than !=, so the flag is masked first; a missing position
            // gives 0 and no LBS status.
            if ((unit.position?.flag ?: 0L) and LBS_POSITION != 0L) add(DATA_DETERMINED_BY_LBS)
        }
    }
}
