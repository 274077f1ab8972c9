package org.quaveto.evritro.provider

/** Outcome of processing one event. */
enum class EventOutcome { DONE, FAILED, RETRY }
