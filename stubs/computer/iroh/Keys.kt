// Stand-in for the iroh bindings (package computer.iroh), which no registry here serves: keys,
// endpoint ids and signatures on the JDK's Ed25519. Written from the calls the app makes; only the
// members it calls.
package computer.iroh

import java.math.BigInteger
import java.security.KeyFactory
import java.security.KeyPairGenerator
import java.security.PrivateKey
import java.security.PublicKey
import java.security.SecureRandom
import java.security.spec.EdECPrivateKeySpec
import java.security.spec.NamedParameterSpec
import java.security.spec.X509EncodedKeySpec

/** A 32-byte Ed25519 seed; its public half is the [EndpointId]. */
class SecretKey private constructor(private val seed: ByteArray) {
    private val privateKey: PrivateKey =
        KeyFactory.getInstance("Ed25519").generatePrivate(EdECPrivateKeySpec(NamedParameterSpec.ED25519, seed))

    // The JDK derives the public key only while generating a pair, so the generator is fed the
    // seed as its "random" bytes.
    private val publicKey: EndpointId by lazy {
        val gen = KeyPairGenerator.getInstance("Ed25519")
        gen.initialize(NamedParameterSpec.ED25519, SeedRandom(seed))
        EndpointId(gen.generateKeyPair().public.encoded.copyOfRange(SPKI_PREFIX.size, SPKI_PREFIX.size + 32))
    }

    fun toBytes(): ByteArray = seed.copyOf()

    fun public_(): EndpointId = publicKey

    fun sign(data: ByteArray): Signature {
        val s = java.security.Signature.getInstance("Ed25519")
        s.initSign(privateKey)
        s.update(data)
        return Signature(s.sign())
    }

    private class SeedRandom(private val seed: ByteArray) : SecureRandom() {
        override fun nextBytes(bytes: ByteArray) {
            System.arraycopy(seed, 0, bytes, 0, minOf(bytes.size, seed.size))
        }
    }

    companion object {
        fun generate(): SecretKey = SecretKey(ByteArray(32).also { SecureRandom().nextBytes(it) })

        fun fromBytes(bytes: ByteArray): SecretKey {
            require(bytes.size == 32) { "secret key must be 32 bytes, got ${bytes.size}" }
            return SecretKey(bytes.copyOf())
        }
    }
}

/** A node's Ed25519 public key; its string form is 64 lowercase hex characters. */
class EndpointId internal constructor(private val key: ByteArray) {
    internal fun toBytes(): ByteArray = key.copyOf()

    /** Returns when [sig] is a valid signature of [data] by this key; throws otherwise. */
    fun verify(data: ByteArray, sig: Signature) {
        val pub: PublicKey = KeyFactory.getInstance("Ed25519").generatePublic(X509EncodedKeySpec(SPKI_PREFIX + key))
        val s = java.security.Signature.getInstance("Ed25519")
        s.initVerify(pub)
        s.update(data)
        if (!s.verify(sig.toBytes())) throw SecurityException("signature does not match $this")
    }

    override fun toString(): String = key.joinToString("") { "%02x".format(it) }

    override fun equals(other: Any?): Boolean = other is EndpointId && key.contentEquals(other.key)

    override fun hashCode(): Int = key.contentHashCode()

    companion object {
        fun fromString(s: String): EndpointId {
            require(s.length == 64 && s.all { it in '0'..'9' || it in 'a'..'f' || it in 'A'..'F' }) { "not an endpoint id: $s" }
            val bytes = BigInteger(s, 16).toByteArray()
            // BigInteger drops leading zeros and may add a sign byte; align to 32 bytes.
            val key = ByteArray(32)
            val src = if (bytes.size > 32) bytes.copyOfRange(bytes.size - 32, bytes.size) else bytes
            System.arraycopy(src, 0, key, 32 - src.size, src.size)
            return EndpointId(key)
        }

        internal fun fromBytes(bytes: ByteArray): EndpointId {
            require(bytes.size == 32) { "endpoint id must be 32 bytes" }
            return EndpointId(bytes.copyOf())
        }
    }
}

/** A 64-byte Ed25519 signature. */
class Signature internal constructor(private val bytes: ByteArray) {
    fun toBytes(): ByteArray = bytes.copyOf()

    companion object {
        fun fromBytes(bytes: ByteArray): Signature {
            require(bytes.size == 64) { "signature must be 64 bytes, got ${bytes.size}" }
            return Signature(bytes.copyOf())
        }
    }
}

// DER header of an X.509 SubjectPublicKeyInfo for Ed25519; the raw 32-byte key follows it.
internal val SPKI_PREFIX = byteArrayOf(0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x70, 0x03, 0x21, 0x00)
