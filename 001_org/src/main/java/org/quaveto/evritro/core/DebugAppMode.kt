package org.quaveto.evritro.core

/**Debug override of the app's mode. REAL means no override. */
enum class DebugAppMode { REAL, NEW_USER, OLD_USER, PAYED, PROMO }
