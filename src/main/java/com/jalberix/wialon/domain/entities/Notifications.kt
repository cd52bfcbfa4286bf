/*
 * Two notification shapes: a message as shown to the user, and a server template whose flags
 * decide isEnabled.
 */
package com.jalberix.wialon.domain.entities

/**
 * A notification message the user received: of the unit, with its text and time (s); a position
 * when the message has one.
 */
data class NotificationMessage(
    val userName: String,
    val userId: Long,
    val unit: Item?,
    val text: String,
    val notificationName: String,
    val time: Long,
    val formattedTime: String?,
    val latitude: Double?,
    val longitude: Double?,
    val userHash: Int
)

/**
 * A notification template of a resource: for its units (or groups), of a trigger type with its
 * parameters (JSON) and actions (JSON); flags hold FLAG_DISABLED.
 */
class NotificationDomainEntity(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val text: String,
    val flags: Int,
    val items: List<Item>,
    val actions: String,
    val controlType: NotificationType?,
    val controlParameters: String
) {
    /**
     * Only the FLAG_DISABLED bit counts: flags 3 gives 3 and 2 = 2, so disabled; flags 1 gives 1
     * and 2 = 0, so enabled.
     */
    val isEnabled get() = flags and FLAG_DISABLED == 0

    companion object {
        const val FLAG_DISABLED = 0x2
    }
}
