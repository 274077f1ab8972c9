package org.quaveto.evritro.core

data class CliApprovalAsk(
    val from: String,
    val requestId: String,
    val action: String,
    val expiresAt: Long,
    val preview: String,
    val codeHint: String? = null,
) {
    companion object {
        const val CODE_LEN = 6
        /**
         * Parses the ctrl payload `askId|action|expiresAt|preview`.
         * Returns null on a malformed / incomplete payload (<4 fields) so the
         * caller just drops it (never emit a half-empty ask).
         */
        fun parse(from: String, text: String?): CliApprovalAsk? {
            if (text == null) {
                return null
            }
            // limit = 4 keeps any extra '|' inside preview, so "a1|run|100|x|y" gives preview
            // "x|y". A non-numeric expiresAt or a blank askId drops the ask, but an empty action
            // is accepted.
            val parts = text.split("|", limit = 4)
            if (parts.size != 4) {
                return null
            }
            val expiresAt = parts[2].toLongOrNull() ?: return null
            if (parts[0].isBlank()) {
                return null
            }
            return CliApprovalAsk(
                from = from,
                requestId = parts[0],
                action = parts[1],
                expiresAt = expiresAt,
                preview = parts[3],
            )
        }
    }
}
