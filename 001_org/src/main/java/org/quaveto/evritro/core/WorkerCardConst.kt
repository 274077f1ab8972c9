package org.quaveto.evritro.core

/**
 * Each kind must also appear in EMPLOYMENT_TYPES, which lists them in this order.
 */
const val EMPLOYMENT_FULL = "full"
const val EMPLOYMENT_PART = "part"
const val EMPLOYMENT_AGREEMENT = "agreement"
const val EMPLOYMENT_CONTRACTOR = "contractor"
const val EMPLOYMENT_CASUAL = "casual"

/** The card's employment kinds. */
val EMPLOYMENT_TYPES: List<String> = listOf(
    EMPLOYMENT_FULL, EMPLOYMENT_PART, EMPLOYMENT_AGREEMENT,
    EMPLOYMENT_CONTRACTOR, EMPLOYMENT_CASUAL,
)

/** Maximum CV size in bytes. */
const val CV_MAX_BYTES = 2 * 1024 * 1024
