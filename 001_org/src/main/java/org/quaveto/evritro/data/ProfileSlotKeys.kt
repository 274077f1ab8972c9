package org.quaveto.evritro.data

/**
 * Store keys and node ids of a profile slot.
 */
object ProfileSlotKeys {

    /** Key of the time the slot was parked. */
    const val PARKED_AT_KEY = "slot_parked_at"

    /** Key of the switch claim. */
    const val SWITCH_CLAIM_KEY = "switch_claim"

    /** Node id of the own profile. */
    const val MY_PROFILE_NODE = "me"
}
