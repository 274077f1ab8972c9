package org.quaveto.evritro.core

/** Однократность MissedCallSummary: одна на процесс. */
object MissedSummaryGate { var shown: Boolean = false }
