package org.quaveto.evritro.p2p

/**
 * Datagramový kontrakt pro mediální (live) spojení: „pošli/přijmi jeden
 * datagram s nízkou latencí".
 *
 * FRAGMENTAČNÍ KONTRAKT: `send` musí vzít datagram ≤ [maxDatagramSize].
 * Překračující payload volající segmentuje před `send`.
 *
 * DATOVÝ TVAR: přenáší opaque ByteArray (ne strukturovaný media model).
 */
interface MediaTunnel {
    /** Pošli jeden datagram (ByteArray ≤ [maxDatagramSize]). */
    fun send(bytes: ByteArray)

    /** Přijmi další datagram. */
    suspend fun receive(): ByteArray?

    /** Tvrdý horní limit velikosti jednoho datagramu. */
    val maxDatagramSize: Int

    /** Zavři tunel. */
    suspend fun close()
}
