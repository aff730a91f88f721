/*
 * Two Retrofit calls that fetch coming timetable events, one for a student number and one for a
 * teacher id. Both decode into TimetableEventsDomain.
 */
package org.lanritra.isstag.ws.service.stag

import org.lanritra.isstag.ws.domain.stag.rozvrhy.TimetableEventsDomain
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface TimetableService {
    /**
     * jenBudouciAkce=true is fixed in the path, so neither call can ask for past events.
     */
    @GET("ws/services/rest2/rozvrhy/getRozvrhByStudent?jenBudouciAkce=true&outputFormat=JSON")
    fun getStudentFutureEvents(
        @Header("Cookie") cookie: String,
        @Query("stagUser") stagUser: String,
        @Query("osCislo") osCislo: String
    ): Call<TimetableEventsDomain>

    /**
     * This takes the same fixed query as the student call, but picks the person by ucitIdno
     * instead of osCislo.
     */
    @GET("ws/services/rest2/rozvrhy/getRozvrhByUcitel?jenBudouciAkce=true&outputFormat=JSON")
    fun getTeacherFutureEvents(
        @Header("Cookie") cookie: String,
        @Query("stagUser") stagUser: String,
        @Query("ucitIdno") ucitIdno: String
    ): Call<TimetableEventsDomain>
}
