/*
 * Wraps a list of user info records under a single field.
 */
package org.lanritra.isstag.ws.domain.stag.help

data class StagUserInfosDomain(
    val stagUserInfo: List<StagUserInfoDomain>,
)
