/*
 * Zero-argument callable that returns the served profile of the AppState it was constructed with.
 */
package org.quaveto.evritro.vm

import kotlin.jvm.internal.FunctionReferenceImpl

import org.quaveto.evritro.core.Profile

// Bound function reference to AppState.servedProfile().
internal class ServedProfileRef(receiver: Any) : FunctionReferenceImpl(
    0, receiver, AppState::class.java, "servedProfile", "servedProfile()Lorg/quaveto/evritro/core/Profile;", 0
), () -> Any? {
    /**
     * Throws ClassCastException if the receiver passed to the constructor is not an AppState.
     */
    override fun invoke(): Profile = (receiver as AppState).servedProfile()
}
