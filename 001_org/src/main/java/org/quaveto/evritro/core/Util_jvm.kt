/*
 * JVM helpers for epoch milliseconds, the local minute of day (13:45 gives 825) and random UUID
 * strings.
 */
package org.quaveto.evritro.core

import java.time.LocalTime
import java.util.UUID

fun nowMillis(): Long = System.currentTimeMillis()
fun currentMinuteOfDay(): Int = LocalTime.now().let { it.hour * 60 + it.minute }
fun randomId(): String = UUID.randomUUID().toString()
