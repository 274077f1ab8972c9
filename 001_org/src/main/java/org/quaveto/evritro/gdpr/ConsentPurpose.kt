/*
 * Purposes a user can consent to, each with its retention days.
 */
package org.quaveto.evritro.gdpr

enum class ConsentPurpose(val retentionDays: Int) {
    COARSE_COUNTRY(0),
    NEARBY_PEOPLE(0),
    NEARBY_POI(1),
    EXACT_ADDRESS(0),
    AI_PERSONALIZATION(30)
}
