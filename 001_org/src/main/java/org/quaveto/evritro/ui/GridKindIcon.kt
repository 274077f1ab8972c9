/*
 * Maps each GridKind to the rounded Material icon shown for it.
 */
package org.quaveto.evritro.ui

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Gavel
import androidx.compose.material.icons.rounded.LocalTaxi
import androidx.compose.material.icons.rounded.MedicalServices
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material.icons.rounded.Restaurant
import androidx.compose.material.icons.rounded.Storefront
import androidx.compose.ui.graphics.vector.ImageVector
import org.quaveto.evritro.core.GridKind

/**
 * The when has no else branch, so it must list every GridKind; a new constant stops compilation
 * until it gets an icon here, e.g. Rides maps to LocalTaxi.
 */
val GridKind.icon: ImageVector
    get() = when (this) {
        GridKind.People -> Icons.Rounded.Person
        GridKind.Restaurants -> Icons.Rounded.Restaurant
        GridKind.Businesses -> Icons.Rounded.Storefront
        GridKind.Rides -> Icons.Rounded.LocalTaxi
        GridKind.Doctors -> Icons.Rounded.MedicalServices
        GridKind.Lawyers -> Icons.Rounded.Gavel
    }
