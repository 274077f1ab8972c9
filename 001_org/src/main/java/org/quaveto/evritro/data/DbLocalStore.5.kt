package org.quaveto.evritro.data

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.quaveto.evritro.db.EvritroDb

// LocalStore backed by the SQLDelight database; every query runs on the IO dispatcher.
class DbLocalStore(
    private val db: EvritroDb,
    val pid: String
) : LocalStore {

    override suspend fun getValue(key: String): String? = withContext(Dispatchers.IO) {
        // Blank stored values are returned as null, so callers cannot tell an empty value from a
        // missing key.
        db.evritroQueries.getKv(pid, key).executeAsOneOrNull()
            ?.takeIf { it.isNotBlank() }
    }

    override suspend fun resourceUsage(dnu: Int): List<DailyResourceUsage> = withContext(Dispatchers.IO) {
        // Each day runs its own usageKinds query. The result is sorted by date here, whatever
        // order the query returns.
        db.evritroQueries.usageDays(pid, dnu.toLong()).executeAsList().map { r ->
            DailyResourceUsage(
                date = r.date,
                cpuMinPercent = r.cpu_min,
                cpuMaxPercent = r.cpu_max,
                cpuSumPercent = r.cpu_sum,
                cpuSamples = r.cpu_samples.toInt(),
                batteryMinPercent = r.battery_min?.toInt(),
                batteryMaxPercent = r.battery_max?.toInt(),
                batteryDrainedPercent = r.battery_drained.toInt(),
                rxBytesTotal = r.rx_bytes,
                txBytesTotal = r.tx_bytes,
                packetKindBytes = db.evritroQueries.usageKinds(pid, r.date).executeAsList()
                    .associate { it.kind to it.bytes },
                foregroundMs = r.foreground_ms,
                backgroundMs = r.background_ms,
                notifiedThresholdMb = r.notified_threshold_mb
            )
        }.sortedBy { it.date }
    }

    override suspend fun saveResourceUsageDay(day: DailyResourceUsage) {
        withContext(Dispatchers.IO) {
            // The transaction commits the day row and its kind rows together, or neither.
            db.evritroQueries.transaction {
                db.evritroQueries.upsertUsageDay(
                    pid, day.date,
                    day.cpuMinPercent, day.cpuMaxPercent, day.cpuSumPercent,
                    day.cpuSamples.toLong(),
                    day.batteryMinPercent?.toLong(), day.batteryMaxPercent?.toLong(),
                    day.batteryDrainedPercent.toLong(),
                    day.rxBytesTotal, day.txBytesTotal,
                    day.foregroundMs, day.backgroundMs,
                    day.notifiedThresholdMb
                )
                // Kinds are only upserted, so kinds missing from this map keep their stored bytes.
                day.packetKindBytes.forEach { (kind, bytes) ->
                    db.evritroQueries.upsertUsageKind(pid, day.date, kind, bytes)
                }
            }
        }
    }

    override suspend fun pruneResourceUsage(predDatem: String) {
        withContext(Dispatchers.IO) {
            // Both prunes share the transaction, so a failure leaves no day pruned without its
            // kinds.
            db.evritroQueries.transaction {
                db.evritroQueries.pruneUsageKinds(pid, predDatem)
                db.evritroQueries.pruneUsageDays(pid, predDatem)
            }
        }
    }

    /**
     * Tab preferences are not scoped by pid. Any nonzero hidden value reads as hidden.
     */
    override suspend fun tabPrefs(): List<TabPref> = withContext(Dispatchers.IO) {
        db.evritroQueries.tabPrefs().executeAsList()
            .map { TabPref(name = it.name, hidden = it.hidden != 0L, ord = it.ord.toInt()) }
    }

    override suspend fun saveTabPrefs(prefs: List<TabPref>) {
        withContext(Dispatchers.IO) {
            // All preferences are written in one transaction.
            db.evritroQueries.transaction {
                prefs.forEach { p ->
                    db.evritroQueries.upsertTabPref(p.name, if (p.hidden) 1L else 0L, p.ord.toLong())
                }
            }
        }
    }

    override suspend fun favorite(node: String) {
        withContext(Dispatchers.IO) {
            db.evritroQueries.addFav(pid, node)
        }
    }

}
