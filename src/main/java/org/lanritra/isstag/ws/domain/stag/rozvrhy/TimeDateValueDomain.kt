/*
 * Wraps a single non-null string value; equality compares only that string.
 */
package org.lanritra.isstag.ws.domain.stag.rozvrhy

data class TimeDateValueDomain(
    val value: String
)
