package org.quaveto.evritro.core

/**
 * Soubory, které se při převzetí nepřenášejí: identita, disco klíč a identita přístroje.
 */
val TAKEOVER_LOCAL_ONLY = setOf("identity.key", "disco.key", "kv_identity_device.txt")

/**
 * Při synchronizaci se navíc nepřenášejí stavy předání a konfliktu přístroje.
 */
val SYNC_LOCAL_ONLY = TAKEOVER_LOCAL_ONLY + setOf("kv_handed_over.txt", "kv_device_conflict.txt")
