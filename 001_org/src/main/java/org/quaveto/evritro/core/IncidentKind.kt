/*
 * Lists incident categories, each tied to a short code string.
 */
package org.quaveto.evritro.core

enum class IncidentKind(val code: String) {
    FakeIdentity("fake-identity"),
    IdentityTheft("identity-theft"),
    ContentRemoval("content-removal"),
    AppBug("app-bug"),
    Harassment("harassment"),
    Stalking("stalking"),
    LegalIncident("legal"),
    TechnicalProblem("technical"),
    ChangeRequest("change-request");

    companion object {
        val DEFAULT = AppBug
        /**
         * A null or unknown code gives null, not DEFAULT; for example, ofCode("spam") returns
         * null.
         */
        fun ofCode(code: String?): IncidentKind? = entries.firstOrNull { it.code == code }
    }
}
