/*
 * Pairs each server item kind used here with its numeric cls.
 */
package com.jalberix.wialon.data.wialon

/**
 * The server's item classes, by their "cls".
 */
enum class ItemType(val cls: Int) {
    AVL_UNIT(2),
    AVL_UNIT_GROUP(3)
}
