package org.quaveto.evritro.data

// На desktop контекст для драйвера не нужен — всегда null.
internal fun dbDriverContext(): Any? = null
