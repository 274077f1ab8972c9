package org.quaveto.evritro.ui

import org.quaveto.evritro.core.ChatMsg

/**
 * The fully qualified name is required. An unqualified call here would resolve to this
 * same-package function and recurse forever.
 */
fun isPinnedMovie(post: ChatMsg): Boolean = org.quaveto.evritro.core.isPinnedMovie(post)
