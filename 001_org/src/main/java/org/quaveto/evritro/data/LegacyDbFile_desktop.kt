package org.quaveto.evritro.data

/** Desktop (JVM): `evritro.db` v kořeni profilu. */
fun legacyDbFile(): java.io.File =
    java.io.File(ProfileDirs.root(), "evritro.db")
