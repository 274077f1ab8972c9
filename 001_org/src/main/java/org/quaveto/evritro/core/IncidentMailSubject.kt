package org.quaveto.evritro.core

/**
 * A blank title becomes FALLBACK, e.g. "EvriTro incident: [app-bug] problem".
 */
fun incidentMailSubject(kind: IncidentKind, title: String): String =
    "${IncidentSubject.PREFIX} [${kind.code}] ${title.trim().ifBlank { IncidentSubject.FALLBACK }}"
