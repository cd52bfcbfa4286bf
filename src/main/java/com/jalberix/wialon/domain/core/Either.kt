/*
 * Left holds a failure, Right a value; either runs the lambda matching the held side and returns
 * its result as Any.
 */
package com.jalberix.wialon.domain.core

/**
 * A result that is either a failure (Left) or a value (Right).
 */
sealed class Either<out L, out R> {
    data class Left<out L>(val a: L) : Either<L, Nothing>()
    data class Right<out R>(val b: R) : Either<Nothing, R>()

    fun either(fnL: (L) -> Any, fnR: (R) -> Any): Any =
        when (this) {
            is Left -> fnL(a)
            is Right -> fnR(b)
        }
}

fun <L> left(a: L) = Either.Left(a)

fun <R> right(b: R) = Either.Right(b)
