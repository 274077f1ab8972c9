/*
 * Defines the three values a meeting entry's status can hold.
 */
package org.quaveto.evritro.core

enum class MeetingStatus { Pending, Confirmed, Rejected }
