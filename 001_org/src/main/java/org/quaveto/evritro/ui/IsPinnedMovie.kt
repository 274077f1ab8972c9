/*
 * Top-level wrapper around the ChatMsg.isPinnedMovie extension, so it can be passed as a plain
 * function reference.
 */
package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg
import org.quaveto.evritro.core.isPinnedMovie

fun isPinnedMovie(post: ChatMsg): Boolean = post.isPinnedMovie()
