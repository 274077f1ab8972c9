package org.quaveto.evritro.ui

// Default content type for list items: none.
object FollowersSubtabDefaultItemKey : (Any?) -> Any? {
  /**
   * Always returns null, whatever the item, so all items share one content type.
   */
  override fun invoke(item: Any?): Any? {
    return null
  }
}
