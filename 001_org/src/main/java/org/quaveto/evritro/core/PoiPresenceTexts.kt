package org.quaveto.evritro.core

/**
 * Recognises every translation of the presence post templates, so the place
 * name can be parsed out of a post regardless of the language it was written in.
 */
object PoiPresenceTexts {
    private val templates = listOf(
        "Am plecat din %1\$s",
        "Eljöttem innen: %1\$s",
        "Estoy en %1\$s",
        "Ho lasciato %1\$s",
        "I left %1\$s",
        "I'm at %1\$s",
        "Ich bin im %1\$s",
        "Ich habe %1\$s verlassen",
        "Ik ben bij %1\$s",
        "Ik heb %1\$s verlaten",
        "Itt vagyok: %1\$s",
        "J'ai quitté %1\$s",
        "Jag lämnade %1\$s",
        "Jag är på %1\$s",
        "Je suis à %1\$s",
        "Jeg er på %1\$s",
        "Jeg forlod %1\$s",
        "Jestem w %1\$s",
        "Jsem v %1\$s",
        "Lähdin paikasta %1\$s",
        "Odešel jsem z %1\$s",
        "Odišiel som z %1\$s",
        "Odšel sem iz %1\$s",
        "Olen paikassa %1\$s",
        "Opuściłem %1\$s",
        "Otišao sam iz %1\$s",
        "Salí de %1\$s",
        "Sem v %1\$s",
        "Som v %1\$s",
        "Sono da %1\$s",
        "Sunt la %1\$s",
        "U %1\$s sam",
        "Έφυγα από %1\$s",
        "Είμαι στο %1\$s",
        "В %1\$s съм",
        "Напуснах %1\$s",
        "Я в %1\$s",
        "Я пакінуў %1\$s",
        "Я пішов з %1\$s",
        "Я ў %1\$s",
    )

    /** The place a presence post named, or null when it isn't one of ours. */
    fun placeName(text: String?): String? {
        val t = text?.trim() ?: return null
        if (t.isEmpty()) return null
        // The first template yielding a non-empty name wins, so template order matters where
        // templates overlap.
        for (pattern in patterns) {
            // A whitespace-only capture trims to empty and falls through to the next pattern.
            val name = pattern.matchEntire(t)?.groupValues?.getOrNull(1)?.trim()
            if (!name.isNullOrEmpty()) return name
        }
        return null
    }

    /**
     * Recognised and naming a place we know (known names are compared in lower case).
     */
    fun matches(text: String?, knownNames: Set<String>): Boolean {
        val name = placeName(text) ?: return false
        // Only the parsed name is lower-cased, so knownNames must already hold lower-case entries.
        return name.lowercase() in knownNames
    }

    private val patterns: List<Regex> by lazy {
        templates.map { Regex("^" + Regex.escape(it).replace("%1\$s", "\\E(.+)\\Q") + "$") }
    }
}
