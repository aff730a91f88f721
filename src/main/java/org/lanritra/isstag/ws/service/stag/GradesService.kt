/*
 * Fetches one student's graded courses, which the Retrofit converter decodes into
 * CoursesFinishDomain.
 */
package org.lanritra.isstag.ws.service.stag

import org.lanritra.isstag.ws.domain.stag.znamky.CoursesFinishDomain
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface GradesService {
    /**
     * The Cookie header and the two query values are added to the outputFormat=JSON query that is
     * fixed in the path.
     */
    @GET("ws/services/rest2/znamky/getZnamkyByStudent?outputFormat=JSON")
    fun getCoursesFinished(
        @Header("Cookie") cookie: String,
        @Query("stagUser") stagUser: String,
        @Query("osCislo") osCislo: String
    ): Call<CoursesFinishDomain>
}
