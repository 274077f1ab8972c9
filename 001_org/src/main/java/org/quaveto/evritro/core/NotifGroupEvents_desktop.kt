package org.quaveto.evritro.core

// desktop: není co zahazovat
fun dropGroupNotifEvents() = Unit
