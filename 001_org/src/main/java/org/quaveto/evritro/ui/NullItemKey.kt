package org.quaveto.evritro.ui

/** Default per-item lookup of the likes list: always `null`. */
object NullItemKey : (Any?) -> Nothing? {
	/**
	 * Ignores its argument, so every item, including null, maps to null.
	 */
	override fun invoke(it: Any?) = null
}
