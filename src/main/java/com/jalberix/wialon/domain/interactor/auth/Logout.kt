/*
 * Closes the session through the session repository and returns the outcome as the success value;
 * RemoveAccount calls the same logout.
 */
package com.jalberix.wialon.domain.interactor.auth

import com.jalberix.wialon.domain.core.UseCase
import com.jalberix.wialon.domain.core.right
import com.jalberix.wialon.domain.repository.SessionRepository
import javax.inject.Inject

class Logout @Inject constructor(private val sessionRepository: SessionRepository) : UseCase() {

    override suspend fun run() = right(sessionRepository.logout())
}
