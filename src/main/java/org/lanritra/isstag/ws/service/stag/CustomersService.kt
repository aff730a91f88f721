package org.lanritra.isstag.ws.service.stag

import org.lanritra.isstag.ws.domain.stag.zakaznici.CustomersDomain
import retrofit2.Call
import retrofit2.http.GET

interface CustomersService {
    @GET("customers")
    fun getCustomers(): Call<CustomersDomain>

    companion object {
        /** The list of schools; setting `isstag.customers.url` points it elsewhere (e.g. the stand-in). */
        val BASE_URL: String
            get() = System.getProperty("isstag.customers.url", "https://stag-ws.zcu.cz/ws/services/rest2/")
    }
}
