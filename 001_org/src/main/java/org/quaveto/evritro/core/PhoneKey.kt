package org.quaveto.evritro.core

/** Digits a phone number is told apart by: a national number without its country prefix. */
private const val PHONE_KEY_DIGITS = 9

/**
 * A comparison key for a phone number: its last nine digits, so formatting and a country prefix
 * do not matter — "+420 777 123 456", "00420777123456" and "777-123-456" give one key.
 */
fun phoneKey(phone: String): String = phone.filter { it.isDigit() }.takeLast(PHONE_KEY_DIGITS)
