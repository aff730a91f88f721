/*
 * Keeps a local store of a student's exam dates in step with a school web service and exposes it
 * as LiveData. Two Retrofit services share one OkHttp client with a connectivity interceptor. One
 * parses JSON into exam domain objects. The other returns raw strings for registering and
 * unregistering. The list-based refresh uses a stored refresh record to choose between a network
 * fetch and local pruning. Register and unregister calls refresh that student's dates whenever the
 * server returns a body.
 */
package org.lanritra.isstag.repository

import android.content.Context
import androidx.lifecycle.LiveData
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import org.joda.time.LocalDateTime.now
import org.joda.time.format.DateTimeFormat
import org.lanritra.isstag.data.dao.ExamsDao
import org.lanritra.isstag.data.dao.RefreshDao
import org.lanritra.isstag.data.model.ExamDateModel
import org.lanritra.isstag.data.model.RefreshRecordModel
import org.lanritra.isstag.network.interceptor.ConnectivityInterceptor
import org.lanritra.isstag.utils.MIN_UPDATE_INTERVAL_MINUTES
import org.lanritra.isstag.utils.getCookieValue
import org.lanritra.isstag.ws.domain.stag.terminy.ExamDateDomain
import org.lanritra.isstag.ws.service.stag.ExamsManipulationService
import org.lanritra.isstag.ws.service.stag.ExamsService
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory
import timber.log.Timber

class ExamsRepository(
	schoolUrl: String,
	context: Context,
	private val examsDao: ExamsDao,
	internal val refreshDao: RefreshDao
) {

	private val examsService: ExamsService
	private val examsManipulationService: ExamsManipulationService

	init {
		val okHttpClient = OkHttpClient
			.Builder()
			.addInterceptor(ConnectivityInterceptor(context))
			.build()

		// Retrofit rejects a base URL that lacks a trailing slash, so one is added when missing;
		// for example, "…/ws" becomes "…/ws/".
		examsService = Retrofit.Builder()
			.baseUrl(if (schoolUrl.endsWith("/")) schoolUrl else "$schoolUrl/")
			.client(okHttpClient)
			.addConverterFactory(GsonConverterFactory.create())
			.build()
			.create(ExamsService::class.java)
		// The scalars converter hands the register and unregister replies back as plain strings,
		// without JSON parsing.
		examsManipulationService = Retrofit.Builder()
			.baseUrl(if (schoolUrl.endsWith("/")) schoolUrl else "$schoolUrl/")
			.client(okHttpClient)
			.addConverterFactory(ScalarsConverterFactory.create())
			.build()
			.create(ExamsManipulationService::class.java)
	}

	/**
	 * The DAO query runs once, on first access; NONE means this first access is not synchronized
	 * across threads.
	 */
	val examDates: LiveData<List<ExamDateModel>> by lazy(LazyThreadSafetyMode.NONE) {
		examsDao.getExamDates()
	}

	suspend fun refreshExamDates(
		token: String,
		studentNumbers: List<String>,
		forceRefresh: Boolean
	) {
		// The refresh record is keyed by this class's simple name, so all callers share one
		// timestamp whatever student numbers they pass.
		val record = runBlocking(Dispatchers.IO) {
			refreshDao.getRefreshMethodByRecordId(javaClass.simpleName)
		}
		// For example, if the interval were 30 minutes and the last refresh was at 10:00, a call
		// at 10:20 takes the soft path and one at 10:31 goes to the network.
		if (forceRefresh || record == null || now().isAfter(record.refreshTime.plusMinutes(MIN_UPDATE_INTERVAL_MINUTES))) {
			Timber.i("Hard refresh of student's exam dates of $studentNumbers")
			getExamDatesFromNetwork(studentNumbers, token)
			// This stamps the time, so later calls within the interval take the soft path.
			if (record != null) {
				record.refreshTime = now()
				runBlocking(Dispatchers.IO) {
					refreshDao.insertRefreshRecord(record)
				}
			} else {
				runBlocking(Dispatchers.IO) {
					refreshDao.insertRefreshRecord(
						RefreshRecordModel(
							javaClass.simpleName,
							now()
						)
					)
				}
			}
		} else {
			Timber.i("Soft refresh of student's exam dates of $studentNumbers")
			// Soft path makes no network call: it keeps only the stored exams whose end is after now
			// and writes them back.
			withContext(Dispatchers.IO) {
				examsDao.getExamDateList().filter { it.examDateEnd.isAfter(now()) }
					.let { examsDao.updateAllExamDates(it) }
			}
		}
	}

	/**
	 * Each number is fetched in turn, and the results are pooled and written in one call. The
	 * store is left untouched only when every request was unsuccessful, so a single success is
	 * enough to write. Each student number is passed twice, to fill two parameters of the service.
	 */
	internal suspend fun getExamDatesFromNetwork(studentNumbers: List<String>, token: String) {
		var allReqFailed = true
		val allDates = arrayListOf<ExamDateDomain>()
		studentNumbers.forEach {
			val resultOfRequestOverNetwork = examsService.getStudentExams(
				getCookieValue(
					token
				), it, it
			)
			val response =
				runBlocking(Dispatchers.IO) { resultOfRequestOverNetwork.execute() }.run {
					// Retrofit gives a null body for unsuccessful responses, so failed numbers add
					// nothing to allDates.
					if (isSuccessful) allReqFailed = false
					else Timber.w("Refreshing exam dates failed with: ${code()} - ${message()}")
					body()
				}
			response?.let { allDates.addAll(response.termin) }
		}
		if (allReqFailed) {
			Timber.i("No results for exam dates refresh...")
			return
		}
		// Start and end join the date value with casOd or casDo, whose times carry seconds; the
		// deadlines carry only hours and minutes. A time in the wrong format makes
		// parseLocalDateTime throw.
		val dateFormatWithoutSeconds = DateTimeFormat.forPattern("d.M.yyyy H:mm")
		val dateFormatWithSeconds = DateTimeFormat.forPattern("d.M.yyyy H:mm:ss")
		val mappedDates = ArrayList<ExamDateModel>(allDates.size).apply {
			allDates.forEach { el ->
				add(
					ExamDateModel(examDateDomain = el,
						examDateStart = dateFormatWithSeconds.parseLocalDateTime(el.datum.value + " " + el.casOd),
						examDateEnd = dateFormatWithSeconds.parseLocalDateTime(el.datum.value + " " + el.casDo),
						deadlineToRegister = dateFormatWithoutSeconds.parseLocalDateTime(el.deadlineDatumPrihlaseni.value),
						deadlineToUnregister = dateFormatWithoutSeconds.parseLocalDateTime(el.deadlineDatumOdhlaseni.value),
						registrationStart = el.zacatekPrihlasovani?.let { start -> dateFormatWithoutSeconds.parseLocalDateTime(start.value) })
				)
			}
		}
		// The whole pooled list goes to the DAO in a single call on the IO dispatcher.
		withContext(Dispatchers.IO) { examsDao.updateAllExamDates(mappedDates) }
	}

	/**
	 * This single-student variant neither reads nor stamps the refresh record. It writes through
	 * the DAO call scoped to studentNumber.
	 */
	suspend fun refreshExamDates(token: String, studentNumber: String) {
		var allReqFailed = true
		val resultOfRequestOverNetwork = examsService.getStudentExams(
			getCookieValue(
				token
			), studentNumber, studentNumber
		)
		val response = runBlocking(Dispatchers.IO) { resultOfRequestOverNetwork.execute() }.run {
			if (isSuccessful) allReqFailed = false
			else Timber.w("Refreshing exam dates failed with: ${code()} - ${message()}")
			body()
		}
		// Even a successful response can have a null body, so both conditions are checked before
		// termin is read.
		if (allReqFailed || response == null) {
			Timber.i("No results for exam dates refresh...")
			return
		}
		val dateFormatWithoutSeconds = DateTimeFormat.forPattern("d.M.yyyy H:mm")
		val dateFormatWithSeconds = DateTimeFormat.forPattern("d.M.yyyy H:mm:ss")
		val mappedDates = ArrayList<ExamDateModel>(response.termin.size).apply {
			response.termin.forEach { el ->
				add(
					ExamDateModel(examDateDomain = el,
						examDateStart = dateFormatWithSeconds.parseLocalDateTime(el.datum.value + " " + el.casOd),
						examDateEnd = dateFormatWithSeconds.parseLocalDateTime(el.datum.value + " " + el.casDo),
						deadlineToRegister = dateFormatWithoutSeconds.parseLocalDateTime(el.deadlineDatumPrihlaseni.value),
						deadlineToUnregister = dateFormatWithoutSeconds.parseLocalDateTime(el.deadlineDatumOdhlaseni.value),
						registrationStart = el.zacatekPrihlasovani?.let { start -> dateFormatWithoutSeconds.parseLocalDateTime(start.value) })
				)
			}
		}
		withContext(Dispatchers.IO) {
			examsDao.updateExamDatesByStudentNumber(
				mappedDates,
				studentNumber
			)
        }
	}

	/**
	 * This blocks the calling thread until both the request and any follow-up refresh finish. It
	 * returns the server's text reply.
	 */
	fun registerOnExam(
		token: String,
		studentNumber: String,
		examDateId: Long,
		lang: String
	): String {
		val resultOfRequestOverNetwork = examsManipulationService.registerOnExam(
			getCookieValue(
				token
			), studentNumber, studentNumber, examDateId, lang
		)
		// If the reply fails and has no body, a warning is logged, no refresh runs, and
		// NullPointerException is thrown.
		return runBlocking(Dispatchers.IO) { resultOfRequestOverNetwork.execute() }.run {
			if (!isSuccessful) Timber.w(
				"Registering on exam with ID $examDateId of a student $studentNumber failed with: ${code()} - ${message()}"
			)
			body()
		}.also {
			if (it != null) {
				runBlocking {
					refreshExamDates(token, studentNumber)
				}
			}
		} ?: throw NullPointerException()
	}

	/**
	 * Mirrors registerOnExam but calls unregisterOnExam, with the same blocking, refresh and
	 * null-body behaviour.
	 */
	fun unregisterFromExam(
		token: String,
		studentNumber: String,
		examDateId: Long,
		lang: String
	): String {
		val resultOfRequestOverNetwork = examsManipulationService.unregisterOnExam(
			getCookieValue(
				token
			), studentNumber, studentNumber, examDateId, lang
		)
		return runBlocking(Dispatchers.IO) { resultOfRequestOverNetwork.execute() }.run {
			if (!isSuccessful) Timber.w(
				"Registering on exam with ID $examDateId of a student $studentNumber failed with: ${code()} - ${message()}"
			)
			body()
        }.also {
            if (it != null) {
                runBlocking {
                    refreshExamDates(token, studentNumber)
                }
            }
		} ?: throw NullPointerException()
	}
}
