/*
 * Resumes IrohP2PEngine.start after a suspension: each resume stores the result value, sets the
 * label's top bit, and calls start again with this object as its continuation; the suppressions
 * allow subclassing ContinuationImpl and reading Result.value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package org.quaveto.evritro.p2p

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

// State holder that re-enters IrohP2PEngine.start when it is resumed.
@Suppress("UNCHECKED_CAST")
class StartContinuation(
    private val engine: IrohP2PEngine,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var l0: Any? = null
    var l1: Any? = null
    var label = 0
    var result: Any? = null
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // ORing in the sign bit on every resume turns label 1 into -2147483647, for example.
        this.label = this.label or Int.MIN_VALUE
        return (IrohP2PEngine::start as (IrohP2PEngine, Any?, Continuation<Any?>) -> Any?)(engine, null, this)
    }
}
