package org.quaveto.evritro.provider

/**
 * Queue priority of an event. Lower [priority] value means higher priority.
 */
enum class EventPriority(val priority: Int) {
    /**
     * Lower numbers are served first, so VIDEO_CHAT comes first and MEDIA_PART last.
     */
    VIDEO_CHAT(0),
    ONLINE(10),
    OFFLINE(15),
    CHAT_ITEM(20),
    MESSAGE(25),
    MULTICHAT_ITEM(30),
    WALL_ITEM(40),
    SYNC(50),
    MEDIA_PART(60)
}
