package org.quaveto.evritro.cli

/** Tiny helpers for parsing the option-style args the CLI commands accept. */
object CliArgs {
    /** Boolean flags (no value). Everything else starting with `--` is `--key value`. */
    private val FLAGS: Set<String> = setOf("--online", "--unread", "--help", "-h")

    /** Value after [name] (`--name value`), or null. */
    fun option(args: List<String>, name: String): String? {
        val i = args.indexOf(name)
        // Null when the name is absent or is the last arg, e.g. ["a","--name"]: i=1 is not in 0
        // until 1.
        return if (i in 0 until args.lastIndex) args[i + 1] else null
    }

    /**
     * Matches the name anywhere, even in a value position.
     */
    fun flag(args: List<String>, name: String): Boolean = name in args

    /** Non-option arguments, skipping flags and the values attached to value-options. */
    fun positional(args: List<String>, skip: Int): List<String> {
        val out = ArrayList<String>()
        var i = skip
        while (i < args.size) {
            val a = args[i]
            if (a.startsWith("--") || a in FLAGS) {
                // An unlisted `--x` also consumes the next arg as its value, so `--x foo` yields
                // no positional.
                i += if (a in FLAGS) 1 else 2
            } else {
                out += a
                i++
            }
        }
        return out
    }
}
