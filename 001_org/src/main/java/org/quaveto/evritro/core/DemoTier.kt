package org.quaveto.evritro.core

// Role uvnitř demo účtu; neznámý kód → „normal“.
enum class DemoTier(val code: String) {
    NORMAL("normal"),   // klasický DEMO user
    PROMO("promo"),
    TIP("tip");
    /**
     * A null, empty or unknown code falls back to NORMAL, never to a VIP tier.
     */
    companion object { fun of(code: String?) = DemoTier.entries.firstOrNull { it.code == code } ?: NORMAL }
}
