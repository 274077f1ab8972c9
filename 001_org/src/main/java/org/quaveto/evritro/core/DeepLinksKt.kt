@file:JvmName("DeepLinksKt")

package org.quaveto.evritro.core

const val APP_URI_SCHEME = "evritro"

const val PROFILE_URI_HOST = "profile"

const val CHAT_URI_HOST = "chat"

const val ME_URI_HOST = "me"

private const val PROFILE_WEB_BASE = "https://app-site.example/profile/"

/**Minimum length of a bare node id accepted by [profileFromDeepLink].*/
private const val BARE_NODE_ID_MIN_LEN = 32

const val JOB_LINK_FROM_LIKES = "|likes"

fun meDeepLink() = "$APP_URI_SCHEME://$ME_URI_HOST"

fun profileDeepLink(nodeId: String) = "$APP_URI_SCHEME://$PROFILE_URI_HOST/$nodeId"

fun chatDeepLink(nodeId: String) = "$APP_URI_SCHEME://$CHAT_URI_HOST/$nodeId"

/**
 * Web links carry the id in the fragment as i=, which is the form profileFromDeepLink reads back.
 */
fun profileWebLink(nodeId: String) = "$PROFILE_WEB_BASE#i=$nodeId"

/**Extracts the node id from a web profile link (#i=<id>), a evritro://profile/<id> link (query,
 * fragment and further path dropped), or a bare letter-or-digit value of at least
 * [BARE_NODE_ID_MIN_LEN] characters; null if none of these match or the id is blank.*/
fun profileFromDeepLink(uri: String): String? {
    val prefix = "$APP_URI_SCHEME://$PROFILE_URI_HOST/"
    return if (uri.startsWith(PROFILE_WEB_BASE, ignoreCase = true)) {
        // Takes the first "i=" anywhere in the link, e.g. ".../profile/#i=abc&x=1" gives "abc".
        uri.substringAfter("i=", "").substringBefore('&').substringBefore('#').takeIf { it.isNotBlank() }
    } else if (uri.startsWith(prefix, ignoreCase = true)) {
        uri.substring(prefix.length).substringBefore('?').substringBefore('#').substringBefore('/').takeIf { it.isNotBlank() }
    } else {
        // A bare value must be all letters or digits, so a link with another scheme or host falls
        // through to null.
        uri.trim().takeIf { it.length >= BARE_NODE_ID_MIN_LEN && it.all(Char::isLetterOrDigit) }
    }
}

/**Extracts the trimmed ref= query parameter from a link on [DeepLinks.REFERRAL_WEB_HOST_PREFIX];
 * null if the link is on another host or carries no non-blank code.*/
fun referralCodeFromWebLink(uri: String): String? =
    if (!uri.startsWith(DeepLinks.REFERRAL_WEB_HOST_PREFIX, ignoreCase = true)) {
        null
    } else {
        // The fragment is cut before splitting, so a ref inside "#..." is ignored; "?a=1&REF= x"
        // gives "x".
        uri.substringAfter('?', "").substringBefore('#')
            .split('&')
            .firstOrNull { it.startsWith("ref=", ignoreCase = true) }
            ?.substringAfter('=')
            ?.trim()
            ?.takeIf { it.isNotBlank() }
    }

/**
 * A link that reached the running app: a payment's return link ([PaidFeature.returnUrl]) raises
 * [PaymentReturn.paid], which grants nothing by itself; a ?ref= web link queues its referral code.
 */
fun openAppLink(uri: String) {
    val base = uri.trim().substringBefore('?').substringBefore('#')
    PaidFeature.entries.firstOrNull { it.returnUrl.equals(base, ignoreCase = true) }?.let { PaymentReturn.paid.value = it }
    referralCodeFromWebLink(uri.trim())?.let { DeepLinks.referralCode.value = it }
}
