/*
 * Ride constants for payment methods, ride lifetime, the no-driver reason and the default rating.
 */
package org.quaveto.evritro.core

/** Payment method values. */
const val TAXI_PAY_STRIPE = "stripe"
const val TAXI_PAY_REVOLUT = "revolut"

const val TAXI_RIDE_TTL_MS = 30 * 60 * 1000L
const val TAXI_NO_DRIVER_REASON = "no_driver"
const val TAXI_DEFAULT_RATING = 5.0
