package org.quaveto.evritro.core

import kotlinx.coroutines.flow.MutableStateFlow

// Шлюз передачи в эфир. Поле [allowed] задаёт UI (true — если кастинг разрешён).
// [lockedRequest] поднимается, когда запрошено то, что передавать нельзя.
object CastGate {
    // По умолчанию запрет. UI ставит true только когда кастинг реально разрешён;
    // до этого шлюз закрыт.
    var allowed: () -> Boolean = { false }
    /**
     * Starts false. It is raised when a request cannot be cast, so observers can react.
     */
    val lockedRequest = MutableStateFlow(false)
}
