/*
 * Bundles ten strings into one read-only value; being a data class, it gets generated equality and
 * copy.
 */
package org.quaveto.evritro.ui.components

data class PreviewLabels(
    val albumRequest: String,
    val albumGrant: String,
    val missedCall: String,
    val callRecord: String,
    val callUnanswered: String,
    val addressRequest: String,
    val addressGrant: String,
    val groupInvite: String,
    val spamAlert: String,
    val photo: String,
)
