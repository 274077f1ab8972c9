package org.quaveto.evritro.core

/**
 * Ověřuje IČO firmy proti veřejným rejstříkům — CZ: ARES, SK: RPO (api.statistics.sk).
 */
object BusinessRegistry {

    private const val ARES = "https://ares.gov.cz/ekonomicke-subjekty-v-be/rest/ekonomicke-subjekty/"
    private const val RPO = "https://api.statistics.sk/rpo/v1/search?identifier="
    private const val LIMIT = 65536

    /**
     * `true` = IČO nalezeno, `false` = nenalezeno nebo nemá 8 číslic,
     * `null` = nelze ověřit (ARES ani RPO neodpověděly).
     */
    suspend fun exists(ico: String): Boolean? {
        // Non-digit characters such as spaces are dropped before the 8-digit check.
        val id = ico.filter { it.isDigit() }
        if (id.length != 8) return false
        val cz = httpGetBytes(ARES + id, LIMIT)?.decodeToString()
        // Any ARES body decides the result; RPO is queried only when the ARES call yields null.
        if (cz != null) {
            val ok = cz.contains("\"ico\"")
            println("rejstřík: ARES $id -> ${if (ok) "nalezeno" else "nenalezeno"} (${cz.length} B)")
            return ok
        }
        val sk = httpGetBytes(RPO + id, LIMIT)?.decodeToString()
        if (sk != null) {
            // An RPO match needs the ID itself in the body.
            val ok = sk.contains("\"results\"") && sk.contains(id)
            println("rejstřík: RPO $id -> ${if (ok) "nalezeno" else "nenalezeno"} (${sk.length} B)")
            return ok
        }
        println("rejstřík: $id neověřeno, ARES ani RPO neodpověděly")
        return null
    }
}
