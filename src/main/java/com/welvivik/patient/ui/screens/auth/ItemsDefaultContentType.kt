package com.welvivik.patient.ui.screens.auth

/**
 * Gives a null content type for every item, so all items share one content type.
 */
internal object ItemsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
