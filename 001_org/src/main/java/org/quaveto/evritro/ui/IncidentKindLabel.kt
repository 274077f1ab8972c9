/*
 * Maps each IncidentKind to the string resource used as its label. The when has no else branch, so
 * a new IncidentKind case will not compile until it gets a branch here.
 */
package org.quaveto.evritro.ui

import org.jetbrains.compose.resources.StringResource
import org.quaveto.evritro.core.IncidentKind
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.incident_kind_app_bug
import evritro.shared.generated.resources.incident_kind_change_request
import evritro.shared.generated.resources.incident_kind_content_removal
import evritro.shared.generated.resources.incident_kind_fake_identity
import evritro.shared.generated.resources.incident_kind_harassment
import evritro.shared.generated.resources.incident_kind_identity_theft
import evritro.shared.generated.resources.incident_kind_legal
import evritro.shared.generated.resources.incident_kind_stalking
import evritro.shared.generated.resources.incident_kind_technical

/** Popisek druhu incidentu. */
internal val IncidentKind.label: StringResource
    get() = when (this) {
        // The getter only picks a resource key; turning it into text is up to the caller.
        IncidentKind.FakeIdentity -> Res.string.incident_kind_fake_identity
        IncidentKind.IdentityTheft -> Res.string.incident_kind_identity_theft
        IncidentKind.ContentRemoval -> Res.string.incident_kind_content_removal
        IncidentKind.AppBug -> Res.string.incident_kind_app_bug
        IncidentKind.Harassment -> Res.string.incident_kind_harassment
        IncidentKind.Stalking -> Res.string.incident_kind_stalking
        // LegalIncident and TechnicalProblem use shortened resource names, incident_kind_legal and
        // incident_kind_technical, rather than their full kind names.
        IncidentKind.LegalIncident -> Res.string.incident_kind_legal
        IncidentKind.TechnicalProblem -> Res.string.incident_kind_technical
        IncidentKind.ChangeRequest -> Res.string.incident_kind_change_request
    }
