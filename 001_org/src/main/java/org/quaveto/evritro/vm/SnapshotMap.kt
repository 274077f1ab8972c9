package org.quaveto.evritro.vm

// Copy-on-write map: reads go through the volatile snapshot without copying;
// writes replace the whole map.
class SnapshotMap<K, V> {
    @Volatile private var map: Map<K, V> = emptyMap()
    /**
     * A returned snapshot never changes, because writes swap in a new map instead of editing it.
     */
    val snapshot: Map<K, V> get() = map
    operator fun get(key: K): V? = map[key]
    val keys: Set<K> get() = map.keys
    val entries: Set<Map.Entry<K, V>> get() = map.entries
    val values: Collection<V> get() = map.values
    fun contains(key: K) = key in map
    /**
     * Every write builds a new map, so each write costs a copy of the whole map.
     */
    fun set(key: K, value: V) { map = map + (key to value) }
    fun putAll(entries: Map<K, V>) { if (entries.isNotEmpty()) map = map + entries }
    // Remove, returning what was stored (null if absent).
    fun remove(key: K): V? {
        val prev = map[key] ?: return null
        map = map - key
        return prev
    }
    // Drop every entry matching [predicate] in one copy, instead of copying
    // the whole map once per removed entry.
    fun removeAll(predicate: (Map.Entry<K, V>) -> Boolean) {
        val kept = map.filterNot(predicate)
        // When nothing matched, the current map is kept as is.
        if (kept.size != map.size) map = kept
    }
    // Memoize: the stored value, computing and storing it on first miss.
    fun getOrPut(key: K, default: () -> V): V {
        val existing = map[key]
        if (existing != null) return existing
        // Reading and storing are separate steps, so callers that miss at the same time may each
        // run default.
        return default().also { map = map + (key to it) }
    }
    fun clear() { map = emptyMap() }
    val size: Int get() = map.size
}
