/*
 * Enumerates two sources for a country code value: USER_CHOICE and DEVICE_LOCALE.
 */
package org.quaveto.evritro.gdpr

enum class CountryCodeSource { USER_CHOICE, DEVICE_LOCALE }
