/*
 * The five section types a Missed summary can show.
 */
package org.quaveto.evritro.ui.components

enum class MissedKind { Messages, Timeline, NewUsers, Hearts, Visitors }
