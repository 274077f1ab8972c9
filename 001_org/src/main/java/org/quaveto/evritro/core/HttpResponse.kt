/*
 * Holds a status code and a body; ok is true for any 2xx status, such as 204.
 */
package org.quaveto.evritro.core

class HttpResponse(val status: Int, val bytes: ByteArray) {
    val ok: Boolean get() = status in 200..299
}
