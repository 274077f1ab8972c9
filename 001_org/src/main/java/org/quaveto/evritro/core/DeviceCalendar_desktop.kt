package org.quaveto.evritro.core

/**
 * DESKTOP NO-OP — kalendář zařízení zde není k dispozici. Vrací vždy false.
 */
fun addCalendarEvent(title: String, description: String, start: Long, minutes: Int): Boolean = false
/**
 * Both functions ignore their arguments, and callers here always get false.
 */
fun openCalendarAt(whenMs: Long): Boolean = false
