/*
 * Carries one node's status snapshot (profile state, hearts, peer, post, conversation and unread
 * counts) as a kotlinx-serializable value.
 */
package org.quaveto.evritro.cli.dto

import kotlinx.serialization.Serializable

/**
 * The last four fields have defaults, so decoding input that omits them still succeeds.
 */
@Serializable
data class StatusDto(
    val nodeId: String,
    val name: String,
    val profileComplete: Boolean,
    val hearts: Int,
    val canPostPublic: Boolean,
    val peersTotal: Int,
    val peersOnline: Int,
    val wallPosts: Int,
    val conversations: Int,
    val unread: Int,
    val paired: String = "unpaired",
    val online: Boolean = false,
    val mode: String = "",
    val company: String? = null,
)
