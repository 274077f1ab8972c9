@file:JvmName("NavKt")

package org.quaveto.evritro.ui

/**
 * True when these two entries point at the same screen + identity.
 */
internal fun Nav.sameTargetAs(other: Nav): Boolean = when (this) {
    is Nav.EditProfile -> other is Nav.EditProfile
    is Nav.Profile -> other is Nav.Profile && other.node == this.node
    is Nav.Chat -> other is Nav.Chat && other.node == this.node
    is Nav.Timeline -> other is Nav.Timeline && other.node == this.node &&
        other.privateTl == this.privateTl
    // A re-opened business is the same destination; `visit` is ignored.
    is Nav.Business -> other is Nav.Business && other.node == this.node
    is Nav.Staff -> other is Nav.Staff && other.member.node == this.member.node
    // Cart is per-business.
    is Nav.Cart -> other is Nav.Cart && other.node == this.node
    // Singleton.
    is Nav.Missed -> other is Nav.Missed
    // Singleton.
    is Nav.TabsConfig -> other is Nav.TabsConfig
}
