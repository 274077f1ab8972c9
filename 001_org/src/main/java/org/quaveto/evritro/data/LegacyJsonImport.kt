/*
 * Moves legacy JSON message and profile payloads into column-based storage once per profile id.
 * runOnce checks a kv marker, decodes every legacy row, saves it through SqlMsgs or SqlProfiles,
 * then sets the marker. A later run sees the marker and returns at once.
 */
package org.quaveto.evritro.data

import kotlinx.serialization.json.Json

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.Profile
import org.quaveto.evritro.db.Msg_legacy_json
import org.quaveto.evritro.db.Profile_legacy_json
import org.quaveto.evritro.db.EvritroDb

/**
 * Jednorázový import legacy JSON payloadů zpráv a profilů do sloupců.
 *
 * Marker `db_columns_migrated` v `kv` zajistí, že při opakovaném běhu se
 * už nic nehýbe.
 */
class LegacyJsonImport(
    private val pid: String,
    private val db: EvritroDb,
    private val msgs: SqlMsgs,
    private val profiles: SqlProfiles,
) {
    /**
     * Unknown keys are ignored, so payloads with fields ChatMsg or Profile lack still decode.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun runOnce() {
        if (db.evritroQueries.getKv(pid, DONE_KEY).executeAsOneOrNull() == "1") {
            return
        }
        val legacyMsgs = db.evritroQueries.countLegacyMsgs().executeAsOne()
        val legacyProfiles = db.evritroQueries.countLegacyProfiles().executeAsOne()
        // With no legacy rows the marker is set straight away, so later runs skip both counts.
        if (legacyMsgs == 0L && legacyProfiles == 0L) {
            db.evritroQueries.putKv(pid, DONE_KEY, "1")
            return
        }
        // Counts only rows that decoded and saved, so it can be below the two counts.
        var moved = 0
        // Řádky, které nejdou dekódovat nebo uložit, se přeskočí.
        db.evritroQueries.legacyMsgs().executeAsList().forEach { row: Msg_legacy_json ->
            runCatching {
                msgs.save(row.peer, json.decodeFromString(ChatMsg.serializer(), row.json))
                moved++
            }
        }
        db.evritroQueries.legacyProfiles().executeAsList().forEach { row: Profile_legacy_json ->
            runCatching {
                profiles.save(json.decodeFromString(Profile.serializer(), row.json))
                moved++
            }
        }
        // Set even when rows failed, so skipped rows are never retried.
        db.evritroQueries.putKv(pid, DONE_KEY, "1")
        println("store: přeneseno $moved záznamů z JSON payloadů do sloupců")
    }

    private companion object {
        const val DONE_KEY = "db_columns_migrated"
    }
}
