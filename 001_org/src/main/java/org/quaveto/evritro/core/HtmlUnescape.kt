package org.quaveto.evritro.core

private val ENTITY_RE = Regex("""&(#[0-9]{1,7}|#[xX][0-9a-fA-F]{1,6}|amp|lt|gt|quot|apos|nbsp);""")

/** HTML character references decoded: the five named XML ones, `&nbsp;` and numeric ones. Others stay. */
fun String.htmlUnescape(): String = ENTITY_RE.replace(this) { m ->
    when (val e = m.groupValues[1]) {
        "amp" -> "&"
        "lt" -> "<"
        "gt" -> ">"
        "quot" -> "\""
        "apos" -> "'"
        "nbsp" -> "\u00A0"
        else -> {
            val code = if (e[1] == 'x' || e[1] == 'X') e.substring(2).toInt(16) else e.substring(1).toInt()
            // A code point outside Unicode is left as written.
            if (code in 1..0x10FFFF) String(Character.toChars(code)) else m.value
        }
    }
}
