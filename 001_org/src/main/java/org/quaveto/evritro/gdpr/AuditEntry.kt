/*
 * One audit record: event type, timestamp, subject text and policy version.
 */
package org.quaveto.evritro.gdpr

data class AuditEntry(
    val type: AuditEventType,
    val at: Long,
    val subject: String,
    val policyVersion: String
)
