/*
 * Defines the three Work sub-tabs: integer positions for jobs, services and meetings, and the
 * matching list of icon and string tabs. The constants are indexes into workSubTabs, so the order
 * of the list must match them.
 */
package org.quaveto.evritro.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Build
import androidx.compose.material.icons.rounded.Event
import androidx.compose.material.icons.rounded.Work
import org.quaveto.evritro.ui.components.SegmentTab
import evritro.shared.generated.resources.Res
import evritro.shared.generated.resources.work_sub_calendar
import evritro.shared.generated.resources.work_sub_jobs
import evritro.shared.generated.resources.work_sub_services

/**
 * Reordering workSubTabs requires changing these values together.
 */
const val WORK_SUB_JOBS = 0
const val WORK_SUB_SERVICES = 1
/**
 * The meetings position selects the tab labelled with the calendar string.
 */
const val WORK_SUB_MEETINGS = 2

val workSubTabs: List<SegmentTab> = listOf(
    SegmentTab(Icons.Rounded.Work, Res.string.work_sub_jobs),
    SegmentTab(Icons.Rounded.Build, Res.string.work_sub_services),
    SegmentTab(Icons.Rounded.Event, Res.string.work_sub_calendar)
)
