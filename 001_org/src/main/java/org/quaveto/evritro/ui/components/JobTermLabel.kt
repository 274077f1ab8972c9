package org.quaveto.evritro.ui.components

import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.job_term_12
import evritro.shared.generated.resources.job_term_3
import evritro.shared.generated.resources.job_term_6
import evritro.shared.generated.resources.job_term_open
import org.jetbrains.compose.resources.StringResource

/**
 * Label of a job offer's term in months, one of JOB_TERMS (3, 6, 12, or 0 for no fixed end). A term
 * outside that list reads as the open-ended one.
 */
fun jobTermLabel(months: Int): StringResource = when (months) {
    3 -> Res.string.job_term_3
    6 -> Res.string.job_term_6
    12 -> Res.string.job_term_12
    else -> Res.string.job_term_open
}
