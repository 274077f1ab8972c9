/*
 * On desktop there is no in-app player for URLs, so this always returns false.
 */
package org.quaveto.evritro.ui

fun hasInAppUrlPlayer(): Boolean = false
