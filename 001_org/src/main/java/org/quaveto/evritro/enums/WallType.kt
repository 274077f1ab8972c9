/*
 * Pairs each wall kind with an integer id from 1 to 4.
 */
package org.quaveto.evritro.enums

enum class WallType(val typeId: Int) {
    PUBLIC(1),
    PRIVATE(2),
    MOVIES(3),
    MUSIC(4)
}
