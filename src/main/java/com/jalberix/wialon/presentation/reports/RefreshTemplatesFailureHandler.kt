/*
 * A stateless failure callback that drops the failure handed to it.
 */
package com.jalberix.wialon.presentation.reports

import com.jalberix.wialon.domain.core.failure.Failure

/** The templates shown stay when the new list cannot be had. */
internal object RefreshTemplatesFailureHandler : (Failure) -> Unit {
    override fun invoke(failure: Failure) {}
}
