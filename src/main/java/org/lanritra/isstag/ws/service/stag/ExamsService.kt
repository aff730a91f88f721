/*
 * Fetches one student's exam dates, which the Retrofit converter decodes into ExamDatesDomain.
 */
package org.lanritra.isstag.ws.service.stag

import org.lanritra.isstag.ws.domain.stag.terminy.ExamDatesDomain
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface ExamsService {
    /**
     * Retrofit appends stagUser and osCislo after the outputFormat=JSON query that is fixed in the
     * path.
     */
    @GET("ws/services/rest2/terminy/getTerminyProStudenta?outputFormat=JSON")
    fun getStudentExams(
        @Header("Cookie") cookie: String,
        @Query("stagUser") stagUser: String,
        @Query("osCislo") osCislo: String
    ): Call<ExamDatesDomain>
}
