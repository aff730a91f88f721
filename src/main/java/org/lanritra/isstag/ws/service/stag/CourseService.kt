/*
 * Declares the Retrofit call for one course's details. Each request sends the Cookie header and
 * the katedra, zkratka and lang queries, and outputFormat=JSON is fixed in the path.
 */
package org.lanritra.isstag.ws.service.stag

import org.lanritra.isstag.ws.domain.stag.predmety.CourseDetailsDomain
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface CourseService {
    @GET("ws/services/rest2/predmety/getPredmetInfo?outputFormat=JSON")
    fun getCourseDetail(
        @Header("Cookie") cookie: String,
        @Query("katedra") katedra: String,
        @Query("zkratka") zkratka: String,
        @Query("lang") lang: String
    ): Call<CourseDetailsDomain>
}
