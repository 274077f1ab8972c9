package org.quaveto.evritro.ui.components

/** Константы для добавления топика. */
private object TopicAddConst {
    /**
     * Length limit when adding a topic; private, so visible only here.
     */
    const val MAX_LEN = 30
}
