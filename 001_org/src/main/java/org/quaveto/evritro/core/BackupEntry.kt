/*
 * A plain class, so entries compare by identity, not by fields.
 */
package org.quaveto.evritro.core

class BackupEntry(val name: String, val isDirectory: Boolean)
