package org.quaveto.evritro.ui.components

/**
 * Prefixes for isDonatePost; order does not matter because any entry may match.
 */
private val DONATE_THANKS_TEXTS = listOf(
    "I just supported the development of EvriTro", // English
    "Právě jsem podpořil vývoj PSippru", // Czech
    "Práve som podporil vývoj PSippru", // Slovak
    "Я толькі што падтрымаў распрацоўку EvriTro", // Belarusian
    "Току-що подкрепих разработката на EvriTro", // Bulgarian
    "Jeg har lige støttet udviklingen af EvriTro", // Danish
    "Ich habe gerade die Entwicklung von EvriTro unterstützt", // German
    "Μόλις στήριξα την ανάπτυξη του EvriTro", // Greek
    "Acabo de apoyar el desarrollo de EvriTro", // Spanish
    "Tuin juuri PSipprin kehitystä", // Finnish
    "Je viens de soutenir le développement de EvriTro", // French
    "Upravo sam podržao razvoj PSippra", // Croatian
    "Épp most támogattam a EvriTro fejlesztését", // Hungarian
    "Ho appena sostenuto lo sviluppo di EvriTro", // Italian
    "Ik heb zojuist de ontwikkeling van EvriTro gesteund", // Dutch
    "Właśnie wsparłem rozwój EvriTro", // Polish
    "Tocmai am susținut dezvoltarea EvriTro", // Romanian
    "Pravkar sem podprl razvoj PSipprja", // Slovenian
    "Jag har just stöttat utvecklingen av EvriTro", // Swedish
    "Я щойно підтримав розробку EvriTro", // Ukrainian
)

/**
 * Returns true when the text starts with one of the donation thank-you messages.
 */
fun isDonatePost(text: String?): Boolean {
    // A null text is never a donation post.
    text ?: return false
    return DONATE_THANKS_TEXTS.any { text.startsWith(it) }
}
