package org.quaveto.evritro.gdpr

import org.quaveto.evritro.core.sha256Hex

/**
 * The consent wording. Hashed and versioned so every [ConsentRecord]
 * proves exactly which text was shown. Change [VERSION]/[text] together when
 * the wording changes; the hash updates automatically.
 */
public object ConsentTemplate {

    /** Template version, recorded on every consent event. */
    public const val VERSION: String = "2026.08.08"

    /** Czech consent wording. */
    public val text: String = """
        SDÍLENÍ POLOHY (verze $VERSION)

        1. K čemu to je
        Poloha se použije jen pro okolí (kdo je poblíž), kluby a eventy v okolí,
        nebo poslání přesné adresy jednomu člověku, kterého sám vybereš.

        2. Co se zpracuje
        - Okolí: jen hrubý geohash (kosočtverec o hraně jednotek kilometrů), ne GPS bod.
        - Kluby a eventy: poloha na úrovni města.
        - Přesná adresa: skutečná GPS poloha, ale jen tomu jednomu člověku
          a jen po tvém výslovném potvrzení.

        3. Kam to jde
        EvriTro nemá server. Údaje jdou přímo mezi zařízeními lidí, se kterými
        komunikuješ, a leží na nich. Nikam se neprodávají a nejsou v žádné
        reklamní síti. Zároveň to znamená, že kopii, kterou už někdo dostal,
        ti nikdo nesmaže — odvolání souhlasu zastaví další posílání, nevrátí
        zpět to, co už odešlo.

        4. Jak dlouho
        Dokud je funkce zapnutá. Po vypnutí se lokální záznamy smažou hned.

        5. Odvolání
        Kdykoli v Nastavení, stejně snadno jako zapnutí. Odvolání nemá vliv na to,
        co proběhlo předtím.
    """.trimIndent()

    /** SHA-256 hex of [text], recorded alongside [VERSION]. */
    public val hash: String by lazy { sha256Hex(text.encodeToByteArray()) }
}
