package org.quaveto.evritro.ui

/** Sub-záložky kolonky příchozí. */
enum class IncomingSub { Visitors, Interests, Likes, Messages }
