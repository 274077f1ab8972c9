package org.quaveto.evritro.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

/** An action shown as an icon, with its click handler. */
data class SendOrHide(val icon: ImageVector, val onClick: () -> Unit)
