/*
 * Exceptions for data-layer failures, each passing to DataException the HTTP status it stands for.
 */
package com.jalberix.wialon.remote.api

import com.jalberix.wialon.data.DataException

/**
 * Carries no code, only the message.
 */
class InvalidDataStructureException : DataException(message = "Invalid data structure")
class BadRequestException : DataException(400, "Bad request")
class UnauthorizedException : DataException(401, "Unauthorized")
class ForbiddenException : DataException(403, "Forbidden")
class NotFoundException : DataException(404, "Not found")
class InternalServerErrorException : DataException(500, "Internal server error")
class BadGatewayException : DataException(502, "Bad gateway")
class ServiceUnavailableException : DataException(503, "Service unavailable")
class GatewayTimeoutException : DataException(504, "Gateway timeout")
/**
 * Client, server and network failures take their code and message from the caller, for statuses
 * not named above.
 */
class ClientException(code: Int, message: String) : DataException(code, message)
class ServerException(code: Int, message: String) : DataException(code, message)
class NetworkException(code: Int, message: String) : DataException(code, message)
