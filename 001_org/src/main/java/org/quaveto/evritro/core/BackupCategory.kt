/*
 * Categories that backupCategoryOf assigns; unmatched names default to Profile.
 */
package org.quaveto.evritro.core

enum class BackupCategory {
    Profile,
    Interests,
    Favorites,
    Messages,
    Global,
    Albums,
    Blocked,
    Settings,
    Payments,
}
