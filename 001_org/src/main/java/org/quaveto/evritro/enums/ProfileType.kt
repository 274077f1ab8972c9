/*
 * Pairs each profile category with a fixed integer id, numbered with gaps up to 65535.
 */
package org.quaveto.evritro.enums

enum class ProfileType(val typeId: Int) {
    UN_PAYED(0),
    PAYED(1),
    VIP(2),
    TIP(3),
    DELETED(5),
    SPAM(6),
    BLOCKED(7),
    IMPERSONALIZATION(8),
    FAKE(9),
    BOT(10),
    ANNOYING(11),
    INKOGNITO(65534),
    SYSTEM(65535)
}
