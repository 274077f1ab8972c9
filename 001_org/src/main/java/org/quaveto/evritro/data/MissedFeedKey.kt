/*
 * Declares a top-level string constant holding the key "missed_feed".
 */
package org.quaveto.evritro.data

const val MISSED_FEED_KEY = "missed_feed"
