/*
 * Shared string constants for four job-post kinds, grouped into overlapping sets, plus fixed
 * minute values and a term list; this code only declares values, with no logic.
 */
@file:JvmName("JobPostKt")

package org.quaveto.evritro.core

const val JOB_EMPLOYEE = "employee"

const val JOB_SEEKER = "seeker"

const val JOB_SERVICE = "service"

const val JOB_PROVIDER = "provider"

val JOB_EMPLOYMENT_KINDS = setOf(JOB_EMPLOYEE, JOB_SEEKER)

val JOB_SERVICE_KINDS = setOf(JOB_SERVICE, JOB_PROVIDER)

const val JOB_SLOT_MIN_DEFAULT = 30

const val JOB_JOIN_GRACE_MIN = 15

const val JOB_REMIND_MIN = 10

val JOB_TERMS = listOf(3, 6, 12, 0)

val JOB_PAID_KINDS = setOf(JOB_EMPLOYEE, JOB_PROVIDER)

val JOB_SEEKING_KINDS = setOf(JOB_EMPLOYEE, JOB_SERVICE)
