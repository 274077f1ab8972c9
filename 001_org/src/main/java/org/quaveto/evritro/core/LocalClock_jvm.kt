/*
 * Gives the local UTC offset that the clock helpers add to epoch millis.
 */
package org.quaveto.evritro.core

import java.util.TimeZone

/**
 * Includes any daylight-saving shift in effect at atMs.
 */
fun localTimeZoneOffsetMs(atMs: Long): Long =
    TimeZone.getDefault().getOffset(atMs).toLong()
