package org.quaveto.evritro.core

/**Kinds of demo-mode limits, each gating a different capability.*/
enum class DemoLimit {
    CONTACTS,

    DOWNLOAD,

    SCREENSHOT,

    SPAM,
}
