package org.quaveto.evritro.data

import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Per-blob media encryption: AES-256-CBC (PKCS7) + HMAC-SHA256. Encrypt-then-MAC — an attacker
 * who flips ciphertext bits will fail MAC before touching the AES layer.
 *
 * Layout: [len:8][iv:16][ciphertext:*][mac:32]. `len` is the plaintext length.
 *
 * HMAC key is derived from the master key (`HMAC(key, "evritro-media-hmac-v1")`).
 */
object MediaCipher {

    private const val LEN_BYTES = 8
    private const val IV_LEN = 16
    private const val MAC_LEN = 32
    const val HEADER_LEN = LEN_BYTES
    const val KEY_LEN = 32
    const val ENC_SUFFIX = ".dat"

    /** Read-or-create of the per-profile media master key. */
    fun keyFor(pid: String): ByteArray {
        val f = ProfileDirs.mediaKeyFile(pid)
        // A stored key of any size other than KEY_LEN is ignored and overwritten with a new one,
        // after which blobs made under the old key no longer decrypt.
        f.takeIf { it.isFile }?.readBytes()?.takeIf { it.size == KEY_LEN }?.let { return it }
        val key = ByteArray(KEY_LEN).also { SecureRandom().nextBytes(it) }
        writeAtomic(f, key)
        return key
    }

    /** Label for deriving the HMAC key. Distinct domain prevents cross-protocol confusion with the AES key. */
    private val MAC_KEY_LABEL = "evritro-media-hmac-v1".encodeToByteArray()

    private fun macKeyOf(masterKey: ByteArray): SecretKeySpec {
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(SecretKeySpec(masterKey, "HmacSHA256"))
        return SecretKeySpec(mac.doFinal(MAC_KEY_LABEL), "HmacSHA256")
    }

    /**
     * Big-endian, for example 300 becomes 00 00 00 00 00 00 01 2C.
     */
    private fun longBytes(n: Long): ByteArray =
        ByteArray(LEN_BYTES) { i -> (n shr (8 * (LEN_BYTES - 1 - i)) and 0xff).toByte() }

    private fun longFromBytes(b: ByteArray): Long {
        var n = 0L
        for (i in 0 until LEN_BYTES) n = (n shl 8) or (b[i].toLong() and 0xff)
        return n
    }

    /**
     * Output size for 100 plaintext bytes: 112 bytes of padded ciphertext, so 8 + 16 + 112 + 32 =
     * 168.
     */
    fun encrypt(key: ByteArray, plain: ByteArray): ByteArray {
        val iv = ByteArray(IV_LEN).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
        val ct = cipher.doFinal(plain)
        val lenBytes = longBytes(plain.size.toLong())
        val mac = Mac.getInstance("HmacSHA256")
        mac.init(macKeyOf(key))
        // The length header and IV are both covered by the tag, so neither can change without
        // failing verification.
        mac.update(lenBytes)
        mac.update(iv)
        mac.update(ct)
        return lenBytes + iv + ct + mac.doFinal()
    }

    /** Returns null on tag mismatch, length mismatch, or any Throwable from the cipher. */
    fun decrypt(key: ByteArray, data: ByteArray): ByteArray? {
        // 56 bytes is the structural minimum, though real output is at least 72 because PKCS
        // padding always adds a block.
        if (data.size < LEN_BYTES + IV_LEN + MAC_LEN) return null
        return runCatching {
            val lenBytes = data.copyOfRange(0, LEN_BYTES)
            val iv = data.copyOfRange(LEN_BYTES, LEN_BYTES + IV_LEN)
            val ct = data.copyOfRange(LEN_BYTES + IV_LEN, data.size - MAC_LEN)
            val tag = data.copyOfRange(data.size - MAC_LEN, data.size)
            val mac = Mac.getInstance("HmacSHA256")
            mac.init(macKeyOf(key))
            mac.update(lenBytes)
            mac.update(iv)
            mac.update(ct)
            val expected = mac.doFinal()
            // Constant-time compare runs before AES, so altered ciphertext never reaches the
            // padding check.
            if (!MessageDigest.isEqual(expected, tag)) return@runCatching null
            val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
            cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(key, "AES"), IvParameterSpec(iv))
            val plain = cipher.doFinal(ct)
            // Length sanity check against the embedded plaintext length.
            plain.takeIf { it.size.toLong() == longFromBytes(lenBytes) }
        }.getOrNull()
    }

    /** Plaintext length embedded in a header buffer without decrypting; null if too small. */
    fun plainSizeOf(headerBytes: ByteArray): Long? =
        if (headerBytes.size >= LEN_BYTES) longFromBytes(headerBytes) else null
}
