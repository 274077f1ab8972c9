package org.quaveto.evritro.core

// Идёт ли catch-up прямо сейчас — и до какого пира тянемся.
// bytes — сколько уже принято. rounds — текущий раунд.
// waiting — пока ждём допуска.
data class CatchUpState(val node: String, val rounds: Int, val bytes: Long, val waiting: Boolean = false)
