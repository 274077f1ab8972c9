/*
 * Builds an incident report body from the user's text, the supplied context, and app, platform,
 * incident and device details. It Base64-encodes the screenshots, posts everything, and shows a
 * toast saying whether posting succeeded.
 */
package org.quaveto.evritro.vm

import kotlin.io.encoding.Base64
import kotlin.io.encoding.ExperimentalEncodingApi
import org.quaveto.evritro.core.IncidentKind
import org.quaveto.evritro.core.currentDeviceOs
import org.quaveto.evritro.core.deviceDisplayName
import org.quaveto.evritro.core.deviceOsVersion
import org.quaveto.evritro.core.incidentMailSubject
import org.quaveto.evritro.platformName
import org.quaveto.evritro.ui.AppToast
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.report_send_failed
import evritro.shared.generated.resources.report_sent

@OptIn(ExperimentalEncodingApi::class)
internal suspend fun AppState.sendReport(
    shotsBytes: List<ByteArray>,
    kind: IncidentKind,
    title: String,
    bodyText: String,
    context: String,
) {
    val body = buildString {
        append(bodyText)
        // A "---" separator keeps the user's text apart from the generated diagnostic lines.
        append("\n\n---\n")
        append(context)
        append("\napp "); append("1.0.248"); append(" · "); append(platformName())
        append("\nincident "); append(kind.code)
        append("\ndevice "); append(deviceDisplayName())
        // The OS code and version are appended only when the version string is not blank.
        deviceOsVersion().ifBlank { null }?.let { ver ->
            append(" · "); append(currentDeviceOs().code); append(" "); append(ver)
        }
    }
    // Each screenshot is encoded on its own, keeping list order.
    val shots = shotsBytes.map { Base64.Default.encode(it) }
    val ok = postReport(
        subject = incidentMailSubject(kind, title),
        body = body,
        shotsB64 = shots,
    )
    // postReport's boolean result picks either the success or the failure string resource.
    AppToast.show(if (ok) Res.string.report_sent else Res.string.report_send_failed)
}
