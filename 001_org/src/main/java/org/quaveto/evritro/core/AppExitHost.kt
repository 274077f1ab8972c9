package org.quaveto.evritro.core

/** Registration point for platform-specific app exit. */
object AppExitHost {
    var exit: (() -> Unit)? = null
    var toBackground: (() -> Unit)? = null

    // Brings the app window back.
    var restoreWindow: (() -> Unit)? = null
    var requestPrompt: (() -> Unit)? = null

    // Republishes the presence announce immediately.
    var republishNow: (() -> Unit)? = null

    /**
     * Prompting needs both exit and toBackground registered; requestPrompt is not checked.
     */
    val canPrompt: Boolean get() = exit != null && toBackground != null

    /**
     * Does nothing while no exit handler is registered.
     */
    fun exitApp() {
        exit?.invoke()
    }
}
