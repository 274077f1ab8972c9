package org.quaveto.evritro.provider

/** Result of a single delivery/application attempt, with optional result text. */
data class EventResult(val outcome: EventOutcome, val result: String? = null) {
    companion object {
        fun done(result: String? = null) = EventResult(EventOutcome.DONE, result)
        /**
         * Unlike done and retry, failed requires an explicit reason, which is kept in result.
         */
        fun failed(reason: String?) = EventResult(EventOutcome.FAILED, reason)
        fun retry(reason: String? = null) = EventResult(EventOutcome.RETRY, reason)
    }
}
