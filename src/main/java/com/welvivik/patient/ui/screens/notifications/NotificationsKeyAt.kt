/*
 * Turns a per-item key function into an index lookup over a fixed list, returning a non-null key.
 */
package com.welvivik.patient.ui.screens.notifications

class NotificationsKeyAt(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
