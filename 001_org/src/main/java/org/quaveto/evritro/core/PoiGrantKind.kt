package org.quaveto.evritro.core

/** Kind of a POI grant: once, forever or never. */
enum class PoiGrantKind { ONCE, FOREVER, NEVER }
