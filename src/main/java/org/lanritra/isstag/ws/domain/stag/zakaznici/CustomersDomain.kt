/*
 * Wraps CustomerDomain entries in a list, keeping their given order and any duplicates.
 */
package org.lanritra.isstag.ws.domain.stag.zakaznici

data class CustomersDomain(
	val nasazeniAplikace: List<CustomerDomain>
)
