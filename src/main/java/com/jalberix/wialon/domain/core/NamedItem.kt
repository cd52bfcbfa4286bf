/*
 * Base for named items; the sort extension returns a new list, leaving the receiver untouched.
 */
package com.jalberix.wialon.domain.core

/**
 * Something a list shows and searches by its name.
 */
abstract class NamedItem {
    abstract val name: String
}

/** Sorted by name with NaturalOrderComparator. */
fun <T : NamedItem> List<T>.sortedWithNaturalOrder(): List<T> = sortedWith(compareBy(NaturalOrderComparator()) { it.name })
