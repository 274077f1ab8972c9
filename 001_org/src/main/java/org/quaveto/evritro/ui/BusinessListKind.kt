/*
 * Defines the filter categories for a list of businesses. All accepts every business, and each
 * other kind checks its own flag, so a business with several flags passes several kinds.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.BusinessInfo

enum class BusinessListKind {
    All, Food, Doctor, Lawyer;

    fun accepts(b: BusinessInfo) = when (this) {
        All -> true
        Food -> b.food
        Doctor -> b.doctor
        Lawyer -> b.lawyer
    }
}
