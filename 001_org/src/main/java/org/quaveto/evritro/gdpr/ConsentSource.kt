/*
 * Where a consent record originated, including records migrated from an existing setup.
 */
package org.quaveto.evritro.gdpr

enum class ConsentSource { ONBOARDING, SETTINGS, IN_APP, MIGRATED_EXISTING }
