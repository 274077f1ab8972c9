/*
 * Names the AI features whose access AiPolicyGuard checks and audits by name.
 */
package org.quaveto.evritro.gdpr

enum class AiFeature { MATCH_SUGGESTIONS, PHOTO_TAGGING, REPLY_SUGGESTIONS, MESSAGE_TRANSLATION }
