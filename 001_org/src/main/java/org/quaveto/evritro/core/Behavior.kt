/*
 * These behavior kinds are scored. Encoding writes the names in lowercase, and decoding matches
 * them case-insensitively.
 */
package org.quaveto.evritro.core

enum class Behavior { Chat, Browse, Heart, Timeline }
