package org.quaveto.evritro.core

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** запрос заголовка профиля. */
@Serializable
@SerialName("org.quaveto.evritro.core.Envelope.ProfileHeadRequest")
data object ProfileHeadRequest : Envelope
