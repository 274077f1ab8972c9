package org.quaveto.evritro.vm

// Outcome of a takeover.
enum class TakeoverResult { TRANSFERRED, CLONED, DENIED, FAILED }
