/*
 * Receives a login outcome: ticket and encoded user info, or failure details.
 */
package org.lanritra.isstag.components.webview

interface OnLoginListener {
    fun onLoginSuccessful(token: String, userInfoEncoded: String)
    fun onLoginFailed(failingUrl: String, errorText: String, errorCode: String)
}
