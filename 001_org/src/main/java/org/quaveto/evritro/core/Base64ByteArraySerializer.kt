/*
 * Lets a ByteArray travel as a Base64 string. serialize always writes Base64 text, while
 * deserialize also accepts a JSON array of numbers, so either stored form reads back.
 */
package org.quaveto.evritro.core

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonPrimitive

@OptIn(ExperimentalEncodingApi::class)
object Base64ByteArraySerializer : KSerializer<ByteArray> {

    override val descriptor = PrimitiveSerialDescriptor(
        "ByteArrayBase64",
        PrimitiveKind.STRING
    )

    override fun serialize(
        encoder: Encoder,
        value: ByteArray
    ) = encoder.encodeString(Base64.encode(value))

    override fun deserialize(
        decoder: Decoder
    ): ByteArray {
        if (decoder is JsonDecoder) {
            val element = decoder.decodeJsonElement()
            return when {
                // Each array element must be an integer primitive. toByte keeps only the low eight
                // bits, so 255 reads back as -1.
                element is JsonArray ->
                    ByteArray(element.size) { i -> element[i].jsonPrimitive.int.toByte() }
                // A JSON string's unquoted content is decoded as Base64.
                element is JsonPrimitive ->
                    Base64.decode(element.content)
                else ->
                    error("Base64ByteArraySerializer: unexpected JSON element $element")
            }
        }
        // Formats other than JSON reach this line and must supply the Base64 string directly.
        return Base64.decode(decoder.decodeString())
    }
}
