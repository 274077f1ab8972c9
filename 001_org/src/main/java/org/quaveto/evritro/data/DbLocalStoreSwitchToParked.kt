/*
 * Moves the active flag from this store's slot to a parked one found by key or pid. A key equal to
 * currentKey, or a target that is unknown or this store's own slot, is refused with false.
 * Otherwise one transaction sets switch_claim on the target, records name, key and park time on
 * the current slot, then swaps the active flag.
 */
package org.quaveto.evritro.data

internal fun DbLocalStore.switchToParkedBody(key: String, currentKey: String, currentName: String): Boolean {
    if (key == currentKey) {
        println("profile: přepnutí odmítnuto — cíl ${key.take(10)} je tentýž profil jako aktuální")
        return false
    }
    val target = resolvePid(key)
    if (target == null || target == pid) {
        println("profile: přepnutí odmítnuto — profil ${key.take(10)} tu není")
        return false
    }
    return runCatching {
        db.evritroQueries.transaction {
            db.evritroQueries.putKv(target, "switch_claim", "1")
            db.evritroQueries.setSlotMeta(currentName, currentKey, pid)
            db.evritroQueries.setSlotParked(System.currentTimeMillis(), pid)
            db.evritroQueries.clearActiveSlot()
            db.evritroQueries.setActiveSlot(target)
        }
        println("profile: přepnuto na $target (${key.take(10)}), $pid zaparkován")
        true
    }.onFailure {
        println("profile: přepnutí na ${key.take(10)} selhalo: $it")
    }.getOrDefault(false)
}
