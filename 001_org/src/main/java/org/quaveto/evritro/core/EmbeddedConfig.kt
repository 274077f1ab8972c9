/*
 * Supplies configuration strings embedded in the build through getters that pass a shared
 * build-derived string, the property's own name and a stored encoded value to ObfusKt on every
 * read, so no result is cached.
 */
package org.quaveto.evritro.core

import androidx.compose.runtime.internal.StabilityInferred

/**
 * Konfigurace vložená do buildu. Hodnoty jsou obfuskované a dešifrují se
 * se solí složenou z času a revize buildu.
 */
@StabilityInferred(parameters = 1)
object EmbeddedConfig {

    /**
     * Changing BUILD_REV or BUILD_TS changes the shared first argument "$BUILD_TS.$BUILD_REV" used
     * by every getter below.
     */
    private const val BUILD_REV =  6571L

    private const val BUILD_TS: Long =   1687300985119L

    /**
     * Recomputed on each access.
     */
    val UPDATE_REPO : String
            get() =  ObfusKt.deobfuscate("$BUILD_TS.$BUILD_REV", "UPDATE_REPO", "X2TJpEyTc1YsP1oX3CwrjW4WF9Uo3Q==")

    val UPDATE_TOKEN : String
            get() = ObfusKt.deobfuscate("$BUILD_TS.$BUILD_REV", "UPDATE_TOKEN", "AKXPIGJ2ZvNXIvlZJnHDIG1tjF/FPAjuQLdO9DjsSMVptGu6pLaxK78yiXXuqgE3QsJO0xNJCMSGMTjabRFWd/90V1DI2aMTwn6NreHZRFlUtYMGq23sgXjf+mIh")

    val GOOGLE_WEB_CLIENT_ID : String
            get() = ObfusKt.deobfuscate("$BUILD_TS.$BUILD_REV", "GOOGLE_WEB_CLIENT_ID", "")

    val CRASHLOG_ACCOUNT : String
            get() = ObfusKt.deobfuscate("$BUILD_TS.$BUILD_REV", "CRASHLOG_ACCOUNT", "RE3o5YB4JDPangs3B3HQBQ==")

    val CRASHLOG_PASSWD : String
            get() = ObfusKt.deobfuscate("$BUILD_TS.$BUILD_REV", "CRASHLOG_PASSWD", "TDTJNWWETuSHup7YUU8mxg==")

}
