/*
 * Immutable notification record; type is a free-form string and isUnread marks it unread.
 */
package com.welvivik.patient.model

data class NotificationItem(
    val id: String,
    val title: String,
    val description: String,
    val timeAgo: String,
    val type: String,
    val isUnread: Boolean
)
