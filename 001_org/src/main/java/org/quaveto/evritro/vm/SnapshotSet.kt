package org.quaveto.evritro.vm

// Copy-on-write set, same idea as [SnapshotMap]: writes reassign a volatile
// snapshot so readers never see a half-written set.
class SnapshotSet<T> : Iterable<T> {
    @Volatile private var items: Set<T> = emptySet()
    val snapshot: Set<T> get() = items
    /**
     * The iterator walks the set as it was when this was called, so later writes don't affect it.
     */
    override fun iterator(): Iterator<T> = items.iterator()
    operator fun contains(item: T) = item in items
    operator fun plusAssign(item: T) { add(item) }
    operator fun plusAssign(newItems: Collection<T>) { addAll(newItems) }
    operator fun minusAssign(item: T) { remove(item) }
    // add/remove return whether the set was modified.
    fun add(item: T): Boolean {
        // A duplicate returns early, so no copy is made.
        if (item in items) return false
        items = items + item
        return true
    }
    fun addAll(newItems: Collection<T>) {
        // An empty collection leaves the snapshot untouched.
        if (newItems.isNotEmpty()) items = items + newItems
    }
    fun remove(item: T): Boolean {
        if (item !in items) return false
        items = items - item
        return true
    }
    fun clear() { items = emptySet() }
    val size: Int get() = items.size
}
