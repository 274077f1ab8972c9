package org.quaveto.evritro.core

import androidx.compose.runtime.internal.StabilityInferred
import kotlinx.coroutines.flow.MutableStateFlow

// Demo účet — vše čistě lokálně:
//  • demo_mode   — příznak, zda běží demo režim.
//  • demo_tier   — role uvnitř demo účtu (NORMAL / PROMO / TIP).
@StabilityInferred(parameters = 0)
object DemoMode {
    const val TAG = "DEMO"
    const val KEY_ACTIVE = "demo_mode"
    const val KEY_TIER = "demo_tier"

    /** Vstoupili jsme přes demo účet. */
    val active = MutableStateFlow(false)

    /** Role demo účtu. */
    val tier = MutableStateFlow(DemoTier.NORMAL)

    // Pevné ukázkové údaje profilu.
    const val AGE = 25
    const val BIO = "Demo účet — zkouším EvriTro. / Demo account — trying EvriTro."

    /**
     * Every display name starts with "DEMO", which is the prefix isDemoName checks. A new tier's
     * name must keep that prefix or it is not recognised as a demo name. The check is
     * case-sensitive, so "Demo" would not match.
     */
    fun displayName(t: DemoTier): String = when (t) {
        DemoTier.NORMAL -> "DEMO user"
        DemoTier.PROMO -> "DEMO promo"
        DemoTier.TIP -> "DEMO TIP"
    }

    /** Je toto jméno demo účtu? */
    fun isDemoName(name: String?): Boolean = name?.startsWith("DEMO") == true

    /** Je status VIP — demo aktivní a role jiná než NORMAL. */
    fun vipGranted(): Boolean = active.value && tier.value != DemoTier.NORMAL

    /** Je status TIP — demo aktivní a role TIP. */
    fun tipGranted(): Boolean = active.value && tier.value == DemoTier.TIP

    // V demo režimu blokuje každý limit bez ohledu na jeho druh.
    fun blocks(limit: DemoLimit): Boolean = active.value
}
