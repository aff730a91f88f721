/*
 * Keeps course details and finished-course records in a local store behind CourseDao, filling that
 * store from web services built with Retrofit over one OkHttp client. Readers get LiveData
 * straight from the DAO. The refresh and fetch methods only write into the DAO, so new data
 * reaches observers through the stored rows rather than through return values. getCourseDetail
 * blocks its calling thread while it checks the store and, if needed, fetches from the network.
 */
package org.lanritra.isstag.repository

import android.content.Context

import androidx.lifecycle.LiveData

import kotlin.LazyThreadSafetyMode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import org.joda.time.format.DateTimeFormat
import org.lanritra.isstag.data.dao.CourseDao
import org.lanritra.isstag.data.model.CourseDetailModel
import org.lanritra.isstag.data.model.CourseFinishModel
import org.lanritra.isstag.network.interceptor.ConnectivityInterceptor
import org.lanritra.isstag.utils.getCookieValue
import org.lanritra.isstag.ws.domain.stag.znamky.CourseFinishDomain
import org.lanritra.isstag.ws.service.stag.CourseService
import org.lanritra.isstag.ws.service.stag.GradesService

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

class CoursesRepository internal constructor(schoolUrl: String, context: Context, private val courseDao: CourseDao) {

    private val courseService: CourseService
    private val gradesService: GradesService

    init {
        val client = OkHttpClient.Builder().addInterceptor(ConnectivityInterceptor(context)).build()
        // Retrofit needs a base URL that ends in a slash, so one is appended when schoolUrl lacks
        // it. Both services share this instance and client.
        val retrofit = Retrofit.Builder()
                .baseUrl(if (!schoolUrl.endsWith("/")) "$schoolUrl/" else schoolUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        courseService = retrofit.create(CourseService::class.java)
        gradesService = retrofit.create(GradesService::class.java)
    }


    /**
     * @return LiveData for courses finished
     */
    val coursesFinished: LiveData<List<CourseFinishModel>> by lazy(LazyThreadSafetyMode.NONE) {
        // LazyThreadSafetyMode.NONE gives no synchronisation, so the first access must not race
        // across threads.
        courseDao.getCoursesFinished()
    }


    /**
     * @param canUseInternet - specifies whether or not is allowed network-request (get course details),
     *                         which will be called when table doesn't contain course details
     * @return LiveData with CourseDetailModel
     */
    fun getCourseDetail(canUseInternet: Boolean, token: String, department: String, course: String, lang: String): LiveData<CourseDetailModel> {
        // The count query and the fetch run on IO, but runBlocking holds the caller until they
        // finish. The network is used only when no row exists and canUseInternet is true, so the
        // DAO LiveData returned below can already see the inserted row.
        if (runBlocking(Dispatchers.IO) { courseDao.getCourseDetailCount(department, course) } == 0 && canUseInternet) {
            runBlocking(Dispatchers.IO) { getCourseDetailFromNetwork(token, department, course, lang) }
        }
        return courseDao.getCourseDetail(department, course)
    }


    /**
     * Get selected course details from STAG
     */
    private suspend fun getCourseDetailFromNetwork(token: String, department: String, course: String, lang: String) {
        // execute() is synchronous. On success, a null body makes the !! throw.
        val response = courseService.getCourseDetail(getCookieValue(token), department, course, lang).execute()
        if (response.isSuccessful)
            courseDao.insertCourseDetail(CourseDetailModel(response.body()!!))
        else
            Timber.e("Retrieving course details failed with: ${response.code()} - ${response.message()}")
    }


    /**
     * Get Courses finished(Subject with Grade)
     */
    suspend fun refreshCoursesFinished(token: String, studentNumbers: List<String>) {
        // The success callback is the only place that clears this flag. An empty studentNumbers
        // list leaves it true, so nothing is written.
        var allReqFailed = true
        val finishedCoursesDomainList = mutableListOf<CourseFinishDomain>()
        for (studentNumber in studentNumbers) {
            val responseDeferred = gradesService.getCoursesFinished(getCookieValue(token), studentNumber, studentNumber)
            runBlocking(Dispatchers.IO) {
                withOperationExecute(responseDeferred,
                        { allReqFailed = false },
                        { Timber.w("Refreshing courses finished failed with: ${it.code()} - ${it.message()}")}
                )?.let { finishedCoursesDomainList.addAll(it.student_na_predmetu) }
            }
        }
        if (allReqFailed) {
            Timber.i("No results for courses finished refresh...")
            return
        }
        val formatterDate = DateTimeFormat.forPattern("d.M.yyyy")
        val courseFinishModels = finishedCoursesDomainList.map {
            // Splitting the evaluation type on '|' into more than two parts counts as two
            // attempts. For example, "A|B|C" gives 3 parts and true, while "A|B" gives 2 and
            // false.
            val hasTwoAttempts = it.zk_typ_hodnoceni.split('|').size > 2
            // An empty date string maps to null instead of being parsed. The finish date is also
            // checked for null first.
            val dateColloquium = if (it.zk_datum != "") formatterDate.parseLocalDate(it.zk_datum) else null
            val dateFinish = if (it.zppzk_datum != null && it.zppzk_datum != "") formatterDate.parseLocalDate(it.zppzk_datum) else null
            return@map CourseFinishModel(it, hasTwoAttempts, dateColloquium, dateFinish)
        }
        // The whole mapped list is inserted in one DAO call.
        withContext(Dispatchers.IO) {
            courseDao.insertCoursesFinished(courseFinishModels)
        }
    }

    /**
     * Unlike getCourseDetail, this always asks the network, whatever is already stored.
     */
    suspend fun refreshCourseDetail(token: String, department: String, course: String, lang: String) {
        val responseDeferred = courseService.getCourseDetail(getCookieValue(token), department, course, lang)
        val courseDetailsDomain = runBlocking(Dispatchers.IO) {
            withOperationExecute(
                    responseDeferred, { /* no action */ },
                    { Timber.e("Retrieving course details failed with: ${it.code()} - ${it.message()}") }
            )
        }
        // A null result, as on the failure path, leaves the stored detail unchanged.
        if (courseDetailsDomain == null) return
        withContext(Dispatchers.IO) {
            courseDao.insertCourseDetail(CourseDetailModel(courseDetailsDomain))
        }
    }


}
