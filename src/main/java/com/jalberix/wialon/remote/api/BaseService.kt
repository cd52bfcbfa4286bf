/*
 * Base for services that unwrap a RemoteResponse. When the response carries an error, it is thrown
 * as an EnterpriseException; otherwise the result is returned. The member form and the extension
 * form behave the same way.
 */
package com.jalberix.wialon.remote.api

import com.jalberix.wialon.data.EnterpriseException

open class BaseService {

    /**
     * JvmName avoids a JVM signature clash between this member and the extension below, since both
     * take a RemoteResponse.
     */
    @JvmName("checkResponseError")
    protected fun <T> checkError(response: RemoteResponse<T>): T = response.checkError()

    protected fun <T> RemoteResponse<T>.checkError(): T {
        error?.also {
            // Known codes get a fixed English message, and any other code keeps the server's own
            // message. For example, code 1011 becomes the session-expired text, while code 12
            // passes error.message through.
            throw when (it.code) {
                1 -> EnterpriseException(1, "Invalid session")
                2 -> EnterpriseException(2, "Invalid service name")
                3 -> EnterpriseException(3, "Invalid result")
                4 -> EnterpriseException(4, "Invalid input")
                5 -> EnterpriseException(5, "Error performing request")
                6 -> EnterpriseException(6, "Unknown error")
                7 -> EnterpriseException(7, "Access denied")
                8 -> EnterpriseException(8, "Invalid user name or password")
                9 -> EnterpriseException(9, "Authorization server is unavailable")
                10 -> EnterpriseException(10, "Reached limit of concurrent requests")
                11 -> EnterpriseException(11, "Password reset error")
                14 -> EnterpriseException(14, "Billing error")
                1001 -> EnterpriseException(1001, "No messages for selected interval")
                1002 -> EnterpriseException(1002, "Item with such unique property already exists or item cannot be created according to billing restrictions")
                1003 -> EnterpriseException(1003, "Only one request is allowed at the moment")
                1004 -> EnterpriseException(1004, "Limit of messages has been exceeded")
                1005 -> EnterpriseException(1005, "Execution time has exceeded the limit")
                1006 -> EnterpriseException(1006, "Exceeding the limit of attempts to enter a two-factor authorization code")
                1011 -> EnterpriseException(1011, "Your IP has changed or session has expired")
                2014 -> EnterpriseException(2014, "Selected user is a creator for some system objects, thus this user cannot be bound to a new account")
                2015 -> EnterpriseException(2015, "Sensor deleting is forbidden because of using in another sensor or advanced properties of the unit")
                else -> EnterpriseException(it.code, it.message)
            }
        }

        // With no error, the result is assumed to be non-null; a null result throws
        // NullPointerException here.
        return result!!
    }
}
