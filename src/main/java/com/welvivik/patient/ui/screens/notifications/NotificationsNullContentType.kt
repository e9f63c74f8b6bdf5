package com.welvivik.patient.ui.screens.notifications

// Content type used for every list item: always null
object NotificationsNullContentType : (Any?) -> Nothing? {
    /**
     * The argument is ignored, so every item reports the same content type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
