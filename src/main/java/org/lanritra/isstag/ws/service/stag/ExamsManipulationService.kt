/*
 * Retrofit calls that put a student on an exam date and take them off it. Both take the same five
 * values and return the server's reply as a String.
 */
package org.lanritra.isstag.ws.service.stag

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

/**
 * Both calls answer plain text: "OK" or the reason why the (un)registration was refused.
 */
interface ExamsManipulationService {
    /**
     * The path has no leading slash, so Retrofit resolves it relative to the base URL it was built
     * with.
     */
    @GET("ws/services/rest2/terminy/zapisStudentaNaTermin")
    fun registerOnExam(
        @Header("Cookie") cookie: String,
        @Query("stagUser") stagUser: String,
        @Query("osCislo") osCislo: String,
        @Query("termIdno") termIdno: Long,
        @Query("lang") lang: String
    ): Call<String>

    /**
     * The arguments match registerOnExam's, so the same values undo a registration.
     */
    @GET("ws/services/rest2/terminy/odhlasStudentaZTerminu")
    fun unregisterOnExam(
        @Header("Cookie") cookie: String,
        @Query("stagUser") stagUser: String,
        @Query("osCislo") osCislo: String,
        @Query("termIdno") termIdno: Long,
        @Query("lang") lang: String
    ): Call<String>
}
