package org.quaveto.evritro.vm

/**
 * Upper limit on the shots one report may carry.
 */
const val REPORT_MAX_SHOTS = 5
