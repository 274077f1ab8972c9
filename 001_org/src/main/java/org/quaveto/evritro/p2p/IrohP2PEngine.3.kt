package org.quaveto.evritro.p2p

import computer.iroh.EndpointId
import computer.iroh.SecretKey
import computer.iroh.Signature
import java.io.File
import java.util.Base64
import org.quaveto.evritro.core.Announce
import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.MsgKinds
import org.quaveto.evritro.core.SecurityMonitor
import org.quaveto.evritro.core.publicSignedContent
import org.quaveto.evritro.core.signedContent
import org.quaveto.evritro.core.signedContentCandidates

/**
 * [P2PEngine] nad Iroh: identita uzlu, podepisování announce a zpráv a ověřování jejich podpisů.
 *
 * @param identityFile where the secret key persists between restarts.
 */
class IrohP2PEngine(private val identityFile: File) : P2PEngine {

    /**
     * Null when the secret key cannot be loaded or created; any failure is swallowed.
     */
    override fun localNodeId(): String? =
        runCatching { getSecret().public_().toString() }.getOrNull()

    override fun discardIdentity(): Boolean {
        val f = identityFile
        val devKey = File(f.parentFile, "disco.key")
        val deleted = runCatching { f.delete() }.getOrDefault(false)
        // The device key is also removed, but only the main identity file's deletion decides the
        // result.
        runCatching { devKey.delete() }
        println("p2p: identita zahozena (smazáno=$deleted) — při dalším startu vznikne nový uzel")
        return deleted
    }

    override fun signAnnounce(a: Announce): Announce = runCatching {
        // Without a device secret the announce keeps its devId and devSig unchanged.
        val withDev = getDeviceSecret()?.let { d ->
            a.copy(
                devId = d.public_().toString(),
                devSig = Base64.getEncoder()
                    .encodeToString(d.sign(a.nodeId.encodeToByteArray()).toBytes()),
            )
        } ?: a
        // The main signature is taken after devId and devSig are set, so signedContent covers
        // them.
        withDev.copy(
            sig = Base64.getEncoder().encodeToString(getSecret().sign(signedContent(withDev)).toBytes()),
        )
    }.getOrDefault(a) // selhalo podepsání → vrací se původní announce bez podpisu

    override fun signMsg(msg: ChatMsg): ChatMsg {
        if (msg.kind !in MsgKinds.RELAYED_KINDS) return msg   // jen to, co dorazí přes relé
        if (msg.from != getMyNodeId()) return msg            // podepisujeme jen VLASTNÍ odchozí zprávy
        if (msg.sig != null) return msg                 // už podepsané (nepřepisovat)
        return runCatching {
            msg.copy(
                sig = Base64.getEncoder()
                    .encodeToString(getSecret().sign(publicSignedContent(msg)).toBytes()),
            )
        }.getOrDefault(msg) // selhalo podepsání → zpráva zůstane nepodepsaná
    }

    /**
     * Ověří, že zpráva nese platný podpis svého autora; `msg.from` je tu nodeId autora.
     * `false`, pokud podpis chybí nebo ho `verify` proti autorovu klíči zamítne.
     */
    override fun verifyMsgSig(msg: ChatMsg): Boolean {
        val sigB64 = msg.sig ?: return false   // nepodepsaná zpráva neprojde
        return runCatching {
            // Valid only when nothing throws: a bad nodeId, bad Base64 or rejected signature all
            // give false.
            EndpointId.fromString(msg.from.trim()).verify(
                publicSignedContent(msg),
                Signature.fromBytes(Base64.getDecoder().decode(sigB64)),
            )
        }.isSuccess
    }

    override fun signRelayInner(msg: ChatMsg): ChatMsg {
        // Unlike signMsg, any message kind is signed here, as long as it is our own and unsigned.
        if (msg.from != getMyNodeId() || msg.sig != null) return msg
        return runCatching {
            msg.copy(sig = Base64.getEncoder()
                .encodeToString(getSecret().sign(publicSignedContent(msg)).toBytes()))
        }.getOrDefault(msg)
    }

    override fun identitySecret(): ByteArray? = runCatching { getSecret().toBytes() }.getOrNull()

    override fun verifyAnnounce(a: Announce): Boolean {
        val sigB64 = a.sig ?: run {
            SecurityMonitor.report(
                SecurityMonitor.Kind.UNSIGNED_ANNOUNCE,
                a.nodeId.take(10),
            )
            return false
        }
        return runCatching {
            val node = EndpointId.fromString(a.nodeId.trim())
            val sig = Signature.fromBytes(Base64.getDecoder().decode(sigB64))
            // Any one content candidate verifying is enough; failures of single candidates are
            // ignored.
            check(signedContentCandidates(a).any { c ->
                runCatching { node.verify(c, sig) }.isSuccess
            })
            // A devId without devSig makes !! throw, so the announce fails; the device signature
            // covers only the nodeId bytes.
            a.devId?.let { dId ->
                EndpointId.fromString(dId.trim()).verify(
                    a.nodeId.encodeToByteArray(),
                    Signature.fromBytes(Base64.getDecoder().decode(a.devSig!!)),
                )
            }
        }.isSuccess.also {
            // Only the first 10 characters of nodeId are reported.
            if (!it) SecurityMonitor.report(
                SecurityMonitor.Kind.BAD_ANNOUNCE_SIGNATURE, a.nodeId.take(10),
            )
        }
    }

    private companion object

}
