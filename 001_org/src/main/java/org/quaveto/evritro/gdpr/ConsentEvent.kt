/*
 * Defines consent event kinds, sharing WITHDRAWN and EXPIRED with ConsentDenyReason but adding
 * GRANTED.
 */
package org.quaveto.evritro.gdpr

enum class ConsentEvent { GRANTED, WITHDRAWN, EXPIRED }
