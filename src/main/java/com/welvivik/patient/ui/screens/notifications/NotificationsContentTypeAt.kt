/*
 * Turns a per-item content-type function into an index lookup over a fixed list; an out-of-range
 * index throws from the list access.
 */
package com.welvivik.patient.ui.screens.notifications

class NotificationsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
