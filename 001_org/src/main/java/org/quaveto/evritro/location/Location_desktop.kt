/*
 * Supplies the desktop LocationProvider, creating a new DesktopLocationProvider each call.
 */
package org.quaveto.evritro.location

fun createLocationProvider(): LocationProvider = DesktopLocationProvider()
