/*
 * Mutable holder for a login session token, null until assigned.
 */
package de.cydevan.subtitleviewer.network.model.OpenSubtitles

class LoginResult {
    var token: String? = null
}
