package org.quaveto.evritro.vm

import org.quaveto.evritro.core.AppRole

/**
 * Targets a regular rider should not see: those whose grouped reports [spamConfirmed] accepts.
 * Nothing is hidden for a VIP, for the PROMO role, or while [tip] is set.
 */
internal suspend fun AppState.hiddenSpamTargets(
    reports: List<SpamReport>,
    vip: Boolean,
    role: AppRole,
    tip: Boolean,
): Set<String> =
    if (vip || role == AppRole.PROMO || tip) emptySet()
    else {
        // Reports are grouped per target, so spamConfirmed judges each target's reports together.
        // A target with no reports is never hidden.
        reports
            .groupBy { it.target }
            .filterValues { g -> spamConfirmed(g) }
            .keys
    }
