/*
 * Defines the three reasons a ConsentAccess.Denied result can carry.
 */
package org.quaveto.evritro.gdpr

enum class ConsentDenyReason { NO_CONSENT, WITHDRAWN, EXPIRED }
