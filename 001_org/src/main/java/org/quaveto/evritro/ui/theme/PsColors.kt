package org.quaveto.evritro.ui.theme

import androidx.compose.ui.graphics.Color

/** Centralized PSiPR palette. */
object PsColors {
    // Brand / accents
    val Accent = Color(0xFFF5C518)   // gold — primary brand
    val Frame = Color(0xFF3A3A3C)   // frame stroke

    /** Online badge colour, resolved from [AccentPalette].
     *  Reading `Online` from a composable subscribes that composable to
     *  `AccentPalette.index`, so changes propagate immediately. */
    val Online: Color
        get() = AccentPalette.colorAt(AccentPalette.index.value)

    /**
     * Fixed green equal to the default accent. Unlike Online, it does not follow the picker.
     */
    val StatusOnline = Color(0xFF00E676)  // "online" status dot
    val Danger = Color(0xFFFF5252)   // destructive actions, errors
    val NewBadge = Color(0xFF008518)   // "new" badge

    // Surfaces (dark)
    val Bg = Color(0xFF000000)
    val Surface = Color(0xFF141414)   // sheets, cards, rows
    val SurfaceDark = Color(0xFF1A1A1A)   // panel inside a sheet
    val ChipBg = Color(0xFF1F1F1F)   // chips, labels
    val TileBg = Color(0xFF2A2A2A)   // icon tiles
    /**
     * Same value as TileBg but a separate name, so either can change without the other.
     */
    val Divider = Color(0xFF2A2A2A)   // hairline divider

    // In-chat message bubbles
    val IncomingBubble = Color(0xFF63B8EA)   // peer bubble (light blue)

    // Bottom bar
    val BarBg = Color(0xFF0D0D0D)
    val BarInactive = Color(0xFF8A8A8A)

    // Text
    val TextBody = Color(0xFFE0E0E0)  // body text
    val TextInfo = Color(0xFFBDBDBD)  // info text
    val TextSecondary = Color(0xFF9E9E9E)  // secondary text
    val TextMuted = Color(0xFF757575)  // muted captions
    val OnDark = Color(0xFFEDEDED)  // titles in sheets / dialogs / banners

    // Overlays / scrims
    val Scrim = Color(0xCC000000)  // sheet backdrop
    val Verified = Color(0xFF2F9BFF)  // verified badge tint

    // Neutrals
    val DotInactive = Color(0x66FFFFFF)  // inactive dot
    val OfflineDot = Color(0xFF6E6E6E)  // "offline" dot

    // The same tokens under the lower-case names most screens read. Each getter gets its own JVM
    // name, because `online` and `Online` would both compile to getOnline().
    @get:JvmName("accentToken") val accent: Color get() = Accent
    @get:JvmName("frameToken") val frame: Color get() = Frame
    @get:JvmName("onlineToken") val online: Color get() = Online
    @get:JvmName("statusOnlineToken") val statusOnline: Color get() = StatusOnline
    @get:JvmName("dangerToken") val danger: Color get() = Danger
    @get:JvmName("newBadgeToken") val newBadge: Color get() = NewBadge
    @get:JvmName("bgToken") val bg: Color get() = Bg
    @get:JvmName("surfaceToken") val surface: Color get() = Surface
    @get:JvmName("surfaceDarkToken") val surfaceDark: Color get() = SurfaceDark
    @get:JvmName("chipBgToken") val chipBg: Color get() = ChipBg
    @get:JvmName("tileBgToken") val tileBg: Color get() = TileBg
    @get:JvmName("dividerToken") val divider: Color get() = Divider
    @get:JvmName("incomingBubbleToken") val incomingBubble: Color get() = IncomingBubble
    @get:JvmName("textBodyToken") val textBody: Color get() = TextBody
    @get:JvmName("textSecondaryToken") val textSecondary: Color get() = TextSecondary
    @get:JvmName("textMutedToken") val textMuted: Color get() = TextMuted
    @get:JvmName("onDarkToken") val onDark: Color get() = OnDark
    @get:JvmName("scrimToken") val scrim: Color get() = Scrim
    @get:JvmName("verifiedToken") val verified: Color get() = Verified
    @get:JvmName("dotInactiveToken") val dotInactive: Color get() = DotInactive
    @get:JvmName("offlineDotToken") val offlineDot: Color get() = OfflineDot

    // Names a few screens and previews use for the same colours.
    val red: Color get() = Danger
    val bad: Color get() = Danger   // NSFW / recording marks
    val error: Color get() = Danger
    val statusFail: Color get() = Danger
    val green: Color get() = StatusOnline
    val statusOk: Color get() = StatusOnline
    val warn: Color get() = Accent
    val accentBlue: Color get() = Verified
    val local: Color get() = Online   // frame of a profile kept on this device
    val background: Color get() = Bg
    val ground: Color get() = Bg
    val fg: Color get() = OnDark

    /** Dot colour [i] of the accent swatches; out-of-range indices clamp like [AccentPalette.colorAt]. */
    fun dot(i: Int): Color = AccentPalette.colorAt(i)
}
