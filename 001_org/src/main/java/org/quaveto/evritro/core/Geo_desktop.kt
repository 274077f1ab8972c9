package org.quaveto.evritro.core

import java.net.URI
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun reverseGeocodePlace(lat: Double, lon: Double): String? = withContext(Dispatchers.IO) {
    runCatching {
        // Jazyk beru ze systému, prázdný → "en". JSON parsuji ručně regexem,
        // stačí pár polí.
        val language = Locale.getDefault().language.ifBlank { "en" }
        val url =
            "https://api.bigdatacloud.net/data/reverse-geocode-client?latitude=$lat&longitude=$lon" +
                "&localityLanguage=$language"
        // This read blocks, hence Dispatchers.IO; any network or parse failure ends in runCatching
        // and yields null.
        val json = URI(StandIn.map(url)).toURL().readText()
        fun field(name: String): String? =
            Regex("\"$name\"\\s*:\\s*\"([^\"]*)\"").find(json)?.groupValues?.get(1)?.ifBlank { null }

        // Preferuj město, fallback obec/lokalita; stát připoj zvlášť, pokud je známý.
        val place = field("city") ?: field("locality")
        val country = field("countryName")
        when {
            place != null && country != null -> "$place - $country"
            else -> place ?: country
        }
    }.getOrNull()
}

// Na desktopu se adresa nezjišťuje.
suspend fun reverseGeocodeAddress(lat: Double, lon: Double): String? = null
