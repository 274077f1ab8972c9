package org.quaveto.evritro.ui.components

/**
 * Default content type of the tab list items: always null.
 */
object TabsSettingsCardNullType : Function1<Any?, Nothing?> {
    /**
     * Returns null for every item, so all items share one type.
     */
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
