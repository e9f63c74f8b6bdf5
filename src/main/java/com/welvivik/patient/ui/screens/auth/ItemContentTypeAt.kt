/*
 * Turns an item-based contentType function into an index lookup over items.
 */
package com.welvivik.patient.ui.screens.auth

internal fun ItemContentTypeAt(
    contentType: (Any?) -> Any?,
    items: List<Any?>
): (index: Int) -> Any? {
    return { index ->
        contentType(items[index])
    }
}
