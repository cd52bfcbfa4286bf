/*
 * A stored command; unitId is set after creation and, being outside the constructor, takes no part
 * in equals or copy.
 */
package com.jalberix.wialon.local.command

data class CommandEntity(
    val name: String,
    val commandType: String,
    val params: String,
    val accessLevel: Long,
    val connectionType: String,
    val id: Long = 0
) {
    var unitId: Long = 0
}
