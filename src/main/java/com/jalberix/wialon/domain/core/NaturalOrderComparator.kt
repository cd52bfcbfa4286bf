/*
 * Splits both strings into alternating digit and non-digit runs and compares them pair by pair.
 */
package com.jalberix.wialon.domain.core

/**
 * Orders text with its numbers by value, ignoring case: "Unit 2" before "Unit 10".
 */
class NaturalOrderComparator : Comparator<String> {

    override fun compare(a: String, b: String): Int {
        val partsA = split(a)
        val partsB = split(b)
        for (i in 0 until minOf(partsA.size, partsB.size)) {
            val x = partsA[i]
            val y = partsB[i]
            // Digit runs compare as BigInteger, so long runs never overflow and "007" equals "7";
            // any other pair compares as text with case ignored.
            val result = if (x[0].isDigit() && y[0].isDigit()) {
                x.toBigInteger().compareTo(y.toBigInteger())
            } else {
                x.compareTo(y, ignoreCase = true)
            }
            if (result != 0) return result
        }
        // All shared runs equal: the string with fewer runs sorts first, so "a" comes before "a1".
        return partsA.size - partsB.size
    }

    private fun split(text: String) = PARTS.findAll(text).map { it.value }.toList()

    private companion object {
        val PARTS = Regex("\\d+|\\D+")
    }
}
