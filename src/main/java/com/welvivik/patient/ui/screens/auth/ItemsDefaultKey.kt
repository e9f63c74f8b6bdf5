package com.welvivik.patient.ui.screens.auth

/**
 * Gives a null key for every item, so no item gets its own custom key.
 */
internal object ItemsDefaultKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? {
        return null;
    }
}
