/*
 * Enumerates notification categories, with NONE as a separate value.
 */
package org.quaveto.evritro.core

enum class NotifKind { NONE, INTERESTS, LIKES, VISITS }
