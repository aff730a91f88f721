/*
 * Holds four strings for one entry, with equality, hashing and copy derived from them.
 */
package org.lanritra.isstag.ws.domain.stag.zakaznici

data class CustomerDomain(
	val nazevSkoly: String,
	val celyNazevSkoly: String,
	val provozniServer: String,
	val url: String
)
