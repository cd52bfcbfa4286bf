/*
 * Each public constructor sets one side and leaves the other null, so a non-null error means there
 * is no result.
 */
package com.jalberix.wialon.remote.api

import com.jalberix.wialon.remote.model.Error

/**
 * A server answer: its result, or the error the server sent instead.
 */
class RemoteResponse<T> private constructor(val result: T?, val error: Error?, unit: Unit) {

    constructor(value: T) : this(value, null, Unit)

    constructor(error: Error) : this(null, error, Unit)
}
