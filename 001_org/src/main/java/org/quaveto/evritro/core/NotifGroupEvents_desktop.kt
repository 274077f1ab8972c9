package org.quaveto.evritro.core

// desktop: není co zahazovat
actual fun dropGroupNotifEvents() = Unit
