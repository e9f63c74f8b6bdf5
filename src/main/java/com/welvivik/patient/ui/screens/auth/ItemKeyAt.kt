/*
 * Turns an item-based key function into an index lookup over items.
 */
package com.welvivik.patient.ui.screens.auth

internal fun ItemKeyAt(key: (Any?) -> Any, items: List<Any?>): (index: Int) -> Any {
    return { index ->
        key(items[index])
    }
}
