/*
 * Holds resume content: name, position, contact, an ordered list of string-pair sections and a
 * footer.
 */
package org.quaveto.evritro.core

data class ResumeDoc(
    val name: String,
    val position: String,
    val contact: String,
    val sections: List<Pair<String, String>>,
    val footer: String,
)
