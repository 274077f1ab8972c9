package org.quaveto.evritro.ui.components

/**
 * Credits entry; githubOwner is computed once from url at construction.
 */
data class ThanksLib(
    val name: String,
    val author: String,
    val url: String,
) {
    // Owner segment of a GitHub URL, or null when the URL is not on GitHub.
    val githubOwner: String? = url
        .substringAfter("https://github.com/", missingDelimiterValue = "")
        .substringBefore("/").ifBlank { null }
}
