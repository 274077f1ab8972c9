/*
 * Finds the machine's current position by trying several sources in a fixed order and caching each
 * result with its timestamp in the provider's mutable fields. current() polls gpsd first and
 * returns a GPS fix younger than one minute. Otherwise it refreshes a WiFi fix, built from an
 * nmcli scan posted to beaconDB, at most every five minutes. A precise WiFi fix comes first, then
 * a fresh LAN peer geohash, then an approximate WiFi fix, and last an IP fix refreshed every
 * thirty minutes. wifiGeolocate also feeds the IP branch: a beaconDB fallback answer is stored in
 * dbIpGuess and can discard the cached ipFix.
 */
package org.quaveto.evritro.location

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Socket
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.addJsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import org.quaveto.evritro.core.Geohash
import org.quaveto.evritro.core.StandIn

/**
 * Zjistí aktuální pozici PC.
 *
 * 1. GPS fix z lokálního `gpsd` (127.0.0.1:2947).
 * 2. WiFi geolokace přes beaconDB (seznam AP z `nmcli`).
 * 3. LAN peer fix (geohash od jiného zařízení v síti).
 * 4. Fallback: IP geolokace (případně db-ip odhad z beaconDB).
 */
class DesktopLocationProvider : LocationProvider {

    private val json = Json { ignoreUnknownKeys = true }
    private val ip = IpLocationProvider()
    private var gpsFix: Fix? = null
    private var wifiFix: Fix? = null
    private var ipFix: Fix? = null

    /**
     * Written only when beaconDB answers with a fallback and never reset to null, so once set it
     * replaces ip.current() in every later IP refresh.
     */
    @Volatile private var dbIpGuess: GeoPoint? = null

    private data class Fix(val point: GeoPoint, val at: Long)

    override suspend fun current(): GeoPoint? = withContext(Dispatchers.IO) {
        val now = System.currentTimeMillis()
        gpsd()?.let {
            println("loc: gps fix (gpsd)")
            gpsFix = Fix(it, now)
        }
        /**
         * The age check is strict, so a fix taken at t=0 is still returned at t=59 999 ms but not
         * at t=60 000 ms.
         */
        gpsFix?.takeIf { now - it.at < 60_000L }?.let { return@withContext it.point }
        /**
         * A failed lookup keeps the old fix, so a WiFi fix of any age can still be returned
         * further down.
         */
        if (wifiFix == null || now - wifiFix!!.at > 300_000L) {
            wifiGeolocate()?.let {
                val kind = if (it.approx) "málo AP/přesnost — jen odhad" else "beaconDB"
                println("loc: wifi fix ${it.lat},${it.lng} ($kind)")
                wifiFix = Fix(it, now)
            }
        }
        // Přesný wifi fix má přednost před vším ostatním.
        wifiFix?.takeIf { !it.point.approx }?.let { return@withContext it.point }
        // LAN peer fix se použije, jen když není přesný wifi fix.
        LanPeerLocation.fresh(now, LAN_HINT_MAX_AGE_MS)?.let { gh ->
            val (la, ln) = Geohash.decodeCenter(gh)
            println("loc: lan peer fix $gh")
            return@withContext GeoPoint(la, ln, approx = true)
        }
        // Nepřesný wifi fix je pořád lepší než IP odhad.
        wifiFix?.let { return@withContext it.point }
        /**
         * wifiGeolocate, called earlier in this same call, may have just set ipFix to null, which
         * forces a refresh here.
         */
        if (ipFix == null || now - ipFix!!.at > 1_800_000L) {
            (dbIpGuess ?: ip.current())?.let {
                val kind = if (dbIpGuess != null) "db-ip" else "fallback"
                println("loc: ip fix ${it.lat},${it.lng} ($kind)")
                ipFix = Fix(it, now)
            }
        }
        /**
         * Null only when no source has ever produced a point; if the refresh fails, an older
         * cached IP point is returned.
         */
        ipFix?.point
    }

    /** Jednorázový snapshot z lokálního gpsd démona (127.0.0.1:2947). */
    private fun gpsd(): GeoPoint? = runCatching {
        // Connect timeout is 1 s and each read times out after 3 s; any exception becomes null
        // through runCatching.
        Socket().use { sock ->
            sock.connect(InetSocketAddress("127.0.0.1", 2947), 1000)
            sock.soTimeout = 3000
            sock.getOutputStream().write("?WATCH={\"enable\":true,\"json\":true}\n".encodeToByteArray())
            sock.getOutputStream().flush()
            val reader = BufferedReader(InputStreamReader(sock.getInputStream()))
            // Gives up after 15 lines; a TPV report without both lat and lon, such as one sent
            // before a fix exists, is skipped.
            repeat(15) {
                val line = reader.readLine() ?: return@runCatching null
                if (line.contains("\"TPV\"")) {
                    val o = json.parseToJsonElement(line).jsonObject
                    val lat = o["lat"]?.jsonPrimitive?.doubleOrNull
                    val lon = o["lon"]?.jsonPrimitive?.doubleOrNull
                    if (lat != null && lon != null) return@runCatching GeoPoint(lat, lon)
                }
            }
            null
        }
    }.getOrNull()

    private fun wifiGeolocate(): GeoPoint? = runCatching {
        val proc = ProcessBuilder("nmcli", "-t", "-f", "BSSID,SIGNAL", "dev", "wifi")
            .redirectErrorStream(true).start()
        // Reads output only after the process exits; on the 5 s timeout the process is destroyed
        // and the result is null.
        if (!proc.waitFor(5, TimeUnit.SECONDS)) { proc.destroy(); return@runCatching null }
        // Terse nmcli output escapes the colons inside the BSSID, so the last colon separates
        // SIGNAL. For example, "AA\:BB\:CC\:DD\:EE\:FF:72" gives the MAC "AA:BB:CC:DD:EE:FF" and
        // the dBm value 72/2-100 = -64.
        val aps = proc.inputStream.bufferedReader().readLines().mapNotNull { line ->
            val sep = line.lastIndexOf(':')
            if (sep <= 0) return@mapNotNull null
            val mac = line.substring(0, sep).replace("\\:", ":")
            val pct = line.substring(sep + 1).toIntOrNull() ?: return@mapNotNull null
            if (mac.count { it == ':' } != 5) return@mapNotNull null
            // Index 1 is the second hex digit of the first octet; addresses whose digit is in
            // LOCALLY_ADMINISTERED are dropped.
            val firstOctet = mac.getOrNull(1)?.lowercaseChar()
            if (firstOctet in LOCALLY_ADMINISTERED) return@mapNotNull null
            mac to (pct / 2 - 100)
        }.take(20)
        // At most 20 access points are sent; exactly two produce only an approximate point.
        if (aps.size < 2) return@runCatching null
        // Se dvěma AP je výsledek jen hrubý odhad.
        val thin = aps.size < 3

        val body = buildJsonObject {
            putJsonArray("wifiAccessPoints") {
                for ((mac, dbm) in aps) {
                    addJsonObject { put("macAddress", mac); put("signalStrength", dbm) }
                }
            }
        }.toString()
        val conn = URL(StandIn.map("https://api.beacondb.net/v1/geolocate")).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.connectTimeout = 5000
        conn.readTimeout = 5000
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.setRequestProperty("User-Agent", "psipr-kmp")
        conn.outputStream.use { it.write(body.encodeToByteArray()) }
        val resp = conn.inputStream.bufferedReader().use { it.readText() }
        val root = json.parseToJsonElement(resp).jsonObject
        val loc = root["location"]?.jsonObject ?: return@runCatching null
        val lat = loc["lat"]?.jsonPrimitive?.doubleOrNull
        val lng = loc["lng"]?.jsonPrimitive?.doubleOrNull
        // The mere presence of a "fallback" key marks the answer as IP-based, whatever its value.
        if (root["fallback"] != null) {
            // beaconDB vrátil jen odhad z IP (fallback) — neberie se jako wifi fix,
            // uloží se jako db-ip odhad. Když se o víc než 0,2° přesune oproti
            // držanému ip fixu, starý ip fix se zahodí.
            if (lat != null && lng != null) {
                val guess = GeoPoint(lat, lng, approx = true)
                // Example: a cached latitude of 50.00 and a new guess of 50.25 differ by 0.25 >
                // 0.2, so ipFix is discarded.
                ipFix?.point?.let { old ->
                    if (abs(old.lat - guess.lat) > 0.2 ||
                        abs(old.lng - guess.lng) > 0.2
                    ) {
                        println("loc: db-ip odhad se přesunul, starý ip fix zahozen")
                        ipFix = null
                    }
                }
                dbIpGuess = guess
            }
            return@runCatching null
        }
        // When accuracy is missing it counts as 0.0, so only a thin scan makes the point
        // approximate.
        val accuracy = root["accuracy"]?.jsonPrimitive?.doubleOrNull ?: 0.0
        if (lat == null || lng == null) return@runCatching null
        // Nízká přesnost nebo málo AP → jen odhad.
        GeoPoint(lat, lng, approx = accuracy > 2_000.0 || thin)
    }.getOrNull()

    private companion object {
        /** Druhý hex znak MAC 2/6/a/e = lokálně administrovaná (randomizovaná) adresa. */
        val LOCALLY_ADMINISTERED = setOf('2', '6', 'a', 'e')

        /** Maximální stáří LAN peer fixu. */
        const val LAN_HINT_MAX_AGE_MS = 600_000L
    }
}
