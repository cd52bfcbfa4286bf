/*
 * Fetches the server time together with its zone from the session repository and returns it as the
 * success value; it keeps no state between runs.
 */
package com.jalberix.wialon.domain.interactor

import com.jalberix.wialon.domain.core.ResultUseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.entities.ServerTime
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

class GetServerTimeWithZone @Inject constructor(private val sessionRepository: SessionRepository) : ResultUseCase<ServerTime>() {

    override suspend fun run() = right(sessionRepository.getServerTimeWithZone())
}
