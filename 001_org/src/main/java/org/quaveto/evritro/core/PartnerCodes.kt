/*
 * Pulls partner codes out of pasted text or links and upper-cases them. Each function returns null
 * when its pattern does not match, and a pair needs a code first.
 */
package org.quaveto.evritro.core

object PartnerCodes {

    fun cliCode(raw: String): String? =
        cliCode.find(raw.trim())?.groupValues?.get(1)?.uppercase()

    fun cliPair(raw: String): CliPairCode? =
        cliCode(raw)?.let { CliPairCode(it, cloneKey.find(raw.trim())?.groupValues?.get(1)) }

    fun referralCode(raw: String): String? {
        val trimmed = raw.trim()
        referralCodeFromWebLink(trimmed)?.let { return it.uppercase() }
        val bare = trimmed.uppercase()
        return bare.takeIf(bareReferral::matches)
    }

    /**
     * Case-insensitive, so "?code=ab12-cd34&x" yields AB12-CD34. The code must be the whole text's
     * start or a query value, followed by end, & or #.
     */
    private val cliCode = Regex("(?i)(?:^|[?&](?:code|cli)=)([A-Z0-9]{4}-[A-Z0-9]{4})(?:$|[&#])")

    private val cloneKey = Regex("#k=([A-Za-z0-9_-]{16,64})(?:$|&)")

    private val bareReferral = Regex("^[A-Z0-9]{8}$")
}
