/*
 * Kinds of audit event; AiPolicyGuard records the two AI ones.
 */
package org.quaveto.evritro.gdpr

enum class AuditEventType { CONSENT_GRANTED, CONSENT_WITHDRAWN, CONSENT_EXPIRED, COUNTRY_ACCESS_CHECK, AI_MODE_CHANGED, AI_ACCESS_BLOCKED }
