/*
 * Declares the Retrofit call that fetches today's canteen meals from a path relative to the
 * service's base URL.
 */
package org.lanritra.isstag.ws.service.external

import org.lanritra.isstag.ws.domain.external.UwbCanteenMealsDomain
import retrofit2.Call
import retrofit2.http.GET

interface UwbCanteenService {
    @GET("canteen/meals/today")
    fun getTodayCanteenMeals(): Call<UwbCanteenMealsDomain>
}
