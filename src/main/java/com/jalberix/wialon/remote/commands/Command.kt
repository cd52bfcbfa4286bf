/*
 * A Gson model of one unit command. The one-letter JSON keys map to readable properties, and a
 * field stays null when its key is missing from the answer.
 */
package com.jalberix.wialon.remote.commands

import com.google.gson.annotations.SerializedName

/** One command a unit takes: name, type, link type, parameters and access level. */
class Command {
    @SerializedName("n") var name: String? = null
    @SerializedName("c") var commandType: String? = null
    @SerializedName("l") var connectionType: String? = null
    @SerializedName("p") var params: String? = null
    @SerializedName("a") var accessLevel: Long? = null
}
