/*
 * holds the prefix the desktop platform name string starts with.
 */
package org.quaveto.evritro

const val PLATFORM_DESKTOP_PREFIX = "Desktop"
