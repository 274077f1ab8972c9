package org.quaveto.evritro.vm

// Posting POI presence currently does nothing.
suspend fun AppState.postPoiPresence(arrived: Boolean, poi: String) {
}
