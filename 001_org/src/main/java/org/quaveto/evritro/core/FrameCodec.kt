package org.quaveto.evritro.core

import computer.iroh.BiStream

import java.nio.ByteBuffer

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.cbor.Cbor

/**
 * Přenos [Envelope] obálek přes přímý stream mezi uzly.
 * Formát rámce: [u32 délka][CBOR tělo].
 */
@OptIn(ExperimentalSerializationApi::class)
object FrameCodec {
    // ignoreUnknownKeys: starší/novější uzel ignoruje položky, které nezná
    private val cbor = Cbor { ignoreUnknownKeys = true }

    // Horní mez velikosti rámce: chrání proti rozbitým datům na drátu
    // (absurdní 32bitová délka by jinak vedla k obří alokaci).
    private const val MAX_FRAME_BYTES = 32 * 1024 * 1024

    /** Zapíše jeden rámec: délka + CBOR tělo. */
    suspend fun write(bi: BiStream, env: Envelope) {
        val payload = cbor.encodeToByteArray(Envelope.serializer(), env)
        // ByteBuffer writes big-endian, matching the read side: a 300-byte body gets the header 00
        // 00 01 2C.
        val header = ByteBuffer.allocate(4).putInt(payload.size).array()
        val send = bi.send()
        send.writeAll(header)
        // The header must go out before the body on the same send stream, or the reader would take
        // body bytes as a length.
        send.writeAll(payload)
    }

    /**
     * Načte jeden rámec, null = proud skončil (čisté zavření / odpojení) nebo je rozbitý.
     * Běžné ukončení proudu se nevypisuje, skutečně rozbité rámce ano.
     */
    suspend fun read(bi: BiStream): Envelope? {
        val recv = bi.recv()
        val head = try {
            recv.readExact(4u)
        } catch (e: Throwable) {
            // Bez hlavičky ani rámec - uzel zavřel proud nebo byl mimo dosah.
            if (!isCleanEnd(e)) println("p2p: rámec — hlavička nedošla: $e")
            return null
        }
        // This reads a signed Int, so a prefix above 2^31-1 comes out negative and fails the check
        // below.
        val len = ByteBuffer.wrap(head).int
        // Zero is rejected too, and the cap is 33,554,432 bytes.
        if (len <= 0 || len > MAX_FRAME_BYTES) {
            // Nesmyslná délka = proud je rozpolcený (cizí data / výpadek uprostřed rámce).
            // Dál to číst nejde - rámce se neshodnou.
            println("p2p: rámec — nesmyslná délka $len B, proud zahazuji")
            return null
        }
        val body = try {
            // len is positive here, so toUInt keeps its value; failures here skip the clean-end
            // filter and are always logged.
            recv.readExact(len.toUInt())
        } catch (e: Throwable) {
            // Hlavička slibovala rámec, tělo nedošlo.
            println("p2p: rámec — tělo ($len B) nedošlo: $e")
            return null
        }
        return try {
            cbor.decodeFromByteArray(Envelope.serializer(), body)
        } catch (t: Throwable) {
            // Data dorazila celá, ale nejdou dekódovat; chybový text se do logu zkracuje.
            println("p2p: rámec — dekódování ($len B) selhalo: ${t.toString().take(300)}")
            null
        }
    }

    // Uzavření proudu z druhé strany se projeví jako chyba obsahující „finish",
    // „closed" nebo „Eof" - to je normální odchod uzlu a nevypisuje se.
    private fun isCleanEnd(e: Throwable): Boolean {
        val t = e.toString()
        // The match is case-insensitive on the whole toString, so "EOF" or any text containing
        // "closed" counts.
        return t.contains("finish", ignoreCase = true) ||
            t.contains("closed", ignoreCase = true) ||
            t.contains("Eof", ignoreCase = true)
    }
}
