/*
 * On desktop, paid features are always reported as offered.
 */
package org.quaveto.evritro.core

fun paidFeaturesOffered(): Boolean = true
