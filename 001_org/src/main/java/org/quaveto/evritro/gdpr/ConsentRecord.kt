/*
 * One consent event for a purpose, with the time, template, locale, app version and source it was
 * recorded under.
 */
package org.quaveto.evritro.gdpr

import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
data class ConsentRecord(
    val purpose: ConsentPurpose,
    val event: ConsentEvent,
    val at: Long,
    val templateVersion: String,
    val templateHash: String,
    val locale: String,
    val appVersion: String,
    val source: ConsentSource,
    val retentionDays: Int
)
