/*
 * Converts chat peer keys between a plain node key and its business variant, which is the node key
 * with BUSINESS_SUFFIX appended.
 */
package org.quaveto.evritro.core

/** Pure chat-peer key helpers. */
object ChatPeer {
    const val BUSINESS_SUFFIX: String = "#biz"

    fun node(key: String): String = key.substringBefore(BUSINESS_SUFFIX)

    fun isBusiness(key: String): Boolean = key.endsWith(BUSINESS_SUFFIX)

    /**
     * An already suffixed key comes back unchanged, so repeated calls never stack the suffix.
     */
    fun business(node: String): String = if (isBusiness(node)) node else node + BUSINESS_SUFFIX

    fun inbound(from: String, msg: ChatMsg): String =
        if (msg.business) business(from) else from
}
