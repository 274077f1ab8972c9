/*
 * Enum with exactly two constants, Pickup and Destination, naming route fields.
 */
package org.quaveto.evritro.ui.components

enum class RouteField { Pickup, Destination }
