// Stand-in for kmpauth-google (com.mmk.kmpauth.google), which no registry here serves: Google
// sign-in. A plain stand-in with the members the project calls; no sign-in takes place here, and
// every sign-in ends as a cancelled one does, with no user.
package com.mmk.kmpauth.google

/** The OAuth client id the sign-in would be made for. */
class GoogleAuthCredentials(val clientId: String)

/** The signed-in user's name and photo address. */
class GoogleUser(val displayName: String, val profilePicUrl: String?)

class GoogleAuthUiProvider internal constructor() {
    /** Signs in; here it ends as a cancelled sign-in, with null. */
    suspend fun signIn(): GoogleUser? {
        println("google sign-in: not available in this build, cancelled")
        return null
    }
}

class GoogleAuthProvider private constructor(val credentials: GoogleAuthCredentials) {
    private val uiProvider = GoogleAuthUiProvider()

    fun getUiProvider(): GoogleAuthUiProvider = uiProvider

    companion object {
        fun create(credentials: GoogleAuthCredentials): GoogleAuthProvider = GoogleAuthProvider(credentials)
    }
}
