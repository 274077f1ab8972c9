/*
 * Holds the sign-up fields as typed and checks them before use. dobIso turns a day.month.year date
 * into year-month-day text. ibanClean strips spaces from the IBAN and uppercases it. isValid
 * combines both with checks for required text and digit counts.
 */
package org.quaveto.evritro.core

import kotlinx.serialization.Serializable

/** Details a taxi driver enters in the sign-up form. */
@Serializable
data class TaxiDriverForm(
    val first: String = "",
    val last: String = "",
    val email: String = "",
    val phone: String = "",
    val dob: String = "",        // as typed: DD.MM.YYYY
    val line1: String = "",
    val city: String = "",
    val zip: String = "",
    val iban: String = ""
) {
    fun dobIso(): String? {
        val m = Regex("^\\s*(\\d{1,2})\\.(\\d{1,2})\\.(\\d{4})\\s*$").find(dob) ?: return null
        val (d, mo, y) = m.destructured
        // For " 3.7.1990" this gives "1990-07-03". Day and month ranges are not checked, so
        // "31.02.2024" still passes.
        return "$y-${mo.padStart(2, '0')}-${d.padStart(2, '0')}"
    }
    fun ibanClean(): String = iban.replace(" ", "").uppercase()
    /** Cheap modulo-97-free sanity check: country code + length. */
    fun isValid(): Boolean =
        first.isNotBlank() && last.isNotBlank() && email.contains("@") &&
            phone.filter(Char::isDigit).length >= 9 && dobIso() != null &&
            line1.isNotBlank() && city.isNotBlank() && zip.filter(Char::isDigit).length >= 5 &&
            ibanClean().matches(Regex("^[A-Z]{2}\\d{2}[A-Z0-9]{11,30}$"))
}
