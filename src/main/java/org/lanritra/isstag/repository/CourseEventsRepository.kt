/*
 * Keeps a local store of timetable (course) events for students and teachers and refreshes it from
 * a Retrofit timetable web service. Screens read the stored events through the lazily created
 * LiveData properties backed by EventsDao. Each refresh call first reads a refresh record from
 * RefreshDao. If the last hard refresh falls within MIN_UPDATE_INTERVAL_MINUTES, it only prunes
 * ended events. Otherwise it downloads events, maps and filters them into CourseEventModel rows,
 * writes them, and then stamps the refresh record. Student and teacher refreshes keep separate
 * refresh records, told apart by the St and Te suffixes.
 */
package org.lanritra.isstag.repository

import android.content.Context

import androidx.lifecycle.LiveData

import kotlin.LazyThreadSafetyMode

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import org.joda.time.LocalDate
import org.joda.time.LocalDateTime
import org.joda.time.LocalTime
import org.joda.time.format.DateTimeFormat
import org.lanritra.isstag.data.dao.EventsDao
import org.lanritra.isstag.data.dao.RefreshDao
import org.lanritra.isstag.data.model.CourseEventModel
import org.lanritra.isstag.data.model.RefreshRecordModel
import org.lanritra.isstag.data.model.TeacherEventModel
import org.lanritra.isstag.network.interceptor.ConnectivityInterceptor
import org.lanritra.isstag.utils.MIN_UPDATE_INTERVAL_MINUTES
import org.lanritra.isstag.utils.getCookieValue
import org.lanritra.isstag.ws.domain.stag.rozvrhy.TimetableEventDomain
import org.lanritra.isstag.ws.service.stag.TimetableService

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import timber.log.Timber

/**
 * schoolUrl and context are used only in init to build the network stack, while both DAOs are kept
 * for every read and write.
 */
class CourseEventsRepository constructor(
    schoolUrl: String,
    context: Context,
    private val eventsDao: EventsDao,
    private val refreshDao: RefreshDao
) {

    /**
     * Created once in init and shared by both network refresh paths.
     */
    private val timetableService: TimetableService

    init {
        // Every timetable request passes through ConnectivityInterceptor, which is given the
        // context.
        val client: OkHttpClient = OkHttpClient.Builder()
            .addInterceptor(ConnectivityInterceptor(context))
            .build()

        timetableService = Retrofit.Builder()
            .baseUrl(
                if (schoolUrl.endsWith("/")) schoolUrl else "$schoolUrl/"
            )
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(TimetableService::class.java)
    }

    /**
     * The lazy initializer uses no locking, so two threads reading this for the first time at once
     * could each call the DAO.
     */
    val studentEvents: LiveData<List<CourseEventModel>> by lazy(LazyThreadSafetyMode.NONE) {
        eventsDao.getAllStudentEvents()
    }

    val teacherEvents: LiveData<List<CourseEventModel>> by lazy(LazyThreadSafetyMode.NONE) {
        eventsDao.getAllTeacherEvents()
    }

    val allEvents: LiveData<List<CourseEventModel>> by lazy(LazyThreadSafetyMode.NONE) {
        eventsDao.getAllCourseEvents()
    }

    /**
     * Blocks the calling thread until the DAO lookup on the IO dispatcher returns.
     */
    fun getEventTeacher(teacherId: Long): TeacherEventModel? = runBlocking(Dispatchers.IO) {
        eventsDao.getTeacherByTeacherId(teacherId)
    }

    suspend fun refreshStudentEvents(
        token: String,
        studentNumbers: List<String>,
        cleanDb: Boolean,
        forceRefresh: Boolean
    ) {
        val refreshRecord = runBlocking(Dispatchers.IO) {
            // The record id is a class simple name plus the suffix St, which keeps it apart from
            // the teacher record that ends in Te.
            refreshDao.getRefreshMethodByRecordId("${this::class.java.simpleName}St")
        }

        // Takes the soft path only when the call is not forced, a record exists and now is not yet
        // past refreshTime plus the interval; with a 30-minute interval and a 10:00 record, a
        // 10:20 call prunes and a 10:31 call hard-refreshes.
        if (!forceRefresh && refreshRecord != null && !LocalDateTime.now()
                .isAfter(refreshRecord.refreshTime.plusMinutes(MIN_UPDATE_INTERVAL_MINUTES))
        ) {
            Timber.i("Soft refresh of student's events of $studentNumbers")

            removeEndedEvents()
            return
        }

        Timber.i("Hard refresh of student's events of $studentNumbers")
        // Hard path: downloads and stores events, and only then updates the refresh time.
        getStudentEventsFromNetwork(studentNumbers, token, cleanDb)

        // The time is stamped even when every request failed, so later unforced calls within the
        // interval stay soft.
        if (refreshRecord != null) {
            refreshRecord.refreshTime = LocalDateTime.now()
            runBlocking(Dispatchers.IO) {
                refreshDao.insertRefreshRecord(refreshRecord)
            }
        } else {
            runBlocking(Dispatchers.IO) {
                refreshDao.insertRefreshRecord(
                    RefreshRecordModel(
                        "${this::class.java.simpleName}St",
                        LocalDateTime.now()
                    )
                )
            }
        }
    }

    /**
     * The soft refresh: works on the stored events and drops those that have ended.
     */
    private suspend fun removeEndedEvents() = withContext(Dispatchers.IO) {
        // Reads the stored events, keeps those still running, and writes the result back through
        // updateAllCourseEvents; an event ending exactly now is dropped because isAfter is strict.
        eventsDao.getCourseEvents().filter {
            // Keep events without a date and events whose end is in the future
            it.date?.toLocalDateTime(it.timeTo)?.isAfter(LocalDateTime.now()) ?: true
        }.let {
            eventsDao.updateAllCourseEvents(it)
        }
    }

    private suspend fun getStudentEventsFromNetwork(
        studentNumbers: List<String>,
        token: String,
        cleanDb: Boolean
    ) {
        // Stays true only if no request in the loop succeeds; one success is enough to go on and
        // write to the database.
        var allReqFailed = true
        val allStudentsEvents = arrayListOf<TimetableEventDomain>()

        // Requests are sent one student number at a time, passing the same number as both service
        // arguments.
        studentNumbers.forEach { studentNumber ->
            val events = timetableService.getStudentFutureEvents(
                getCookieValue(token),
                studentNumber,
                studentNumber
            )

            // execute is synchronous, so each request blocks until its response arrives before the
            // next starts.
            runBlocking(Dispatchers.IO) {
                events.execute()
            }.let {
                if (!it.isSuccessful) {
                    Timber.w("Refreshing student events failed with: ${it.code()} - ${it.message()}")
                } else {
                    allReqFailed = false
                }
                // Retrofit gives a null body for unsuccessful responses, so failed students add no
                // events.
                it.body()?.rozvrhovaAkce
            }?.let {
                allStudentsEvents.addAll(it)
            }
        }

        // Returning here leaves the stored events untouched.
        if (allReqFailed) {
            Timber.i("No results for student course events refresh...")
            return
        }

        // Each teacher is inserted only if the DB lookup misses, so a teacher seen in several
        // events or for several students is stored once.
        allStudentsEvents.forEach {
            // Add all teachers (from all students), who are not yet present in the DB, to the DB
            withContext(Dispatchers.IO) {
                it.ucitel?.let { teacher ->
                    if (eventsDao.getTeacherByTeacherId(teacher.ucitIdno) == null) {
                        eventsDao.insertEventTeacher(
                            TeacherEventModel(teacher)
                        )
                    }
                }
            }
        }

        // Times are parsed as two-digit 24-hour hours and minutes; dates as day.month.year, with
        // day and month allowed without leading zeros.
        val timeFormatter = DateTimeFormat.forPattern("HH:mm")
        val dateFormatter = DateTimeFormat.forPattern("d.M.yyyy")

        // Fields missing in the response stay null. Rows without a date are then dropped. A row is
        // kept if its date is today or later, or if the current time of day is not after its end
        // time; only times of day are compared there, so an earlier-dated event ending at 18:00
        // still passes a check at 10:00.
        val eventsForDb = allStudentsEvents.map {
            CourseEventModel(
                event = it,
                timeFrom = it.hodinaSkutOd?.value?.let { t ->
                    timeFormatter.parseLocalTime(
                        t
                    )
                },
                timeTo = it.hodinaSkutDo?.value?.let { t ->
                    timeFormatter.parseLocalTime(
                        t
                    )
                },
                date = it.datum?.value?.let { d -> dateFormatter.parseLocalDate(d) },
                eventOwnerType = "ST"
            )
        }
        // Filter all events that have no date
            .filter { it.date != null }
            .filter {
                // Keep events dated today or later
                !LocalDate.now().isAfter(it.date)
                        ||
                        // or whose end time has not yet passed today's time of day
                        !LocalTime.now().isAfter(it.timeTo)
            }

        withContext(Dispatchers.IO) {
            // cleanDb chooses updateAllCourseEvents, the call removeEndedEvents also uses, over a
            // plain insertCourseEvents.
            if (cleanDb) {
                eventsDao.updateAllCourseEvents(eventsForDb)
            } else {
                eventsDao.insertCourseEvents(eventsForDb)
            }
        }
    }

    /**
     * Same soft or hard flow as refreshStudentEvents, but for a single teacher and with its own Te
     * refresh record.
     */
    suspend fun refreshTeacherEvents(
        token: String,
        stagUser: String,
        teacherIdNum: String,
        cleanDb: Boolean,
        forceRefresh: Boolean
    ) {
        val refreshRecord = runBlocking(Dispatchers.IO) {
            refreshDao.getRefreshMethodByRecordId("${this::class.java.simpleName}Te")
        }

        // Uses the same interval rule as the student refresh, applied to the teacher record's
        // time.
        if (!forceRefresh && refreshRecord != null && !LocalDateTime.now()
                .isAfter(refreshRecord.refreshTime.plusMinutes(MIN_UPDATE_INTERVAL_MINUTES))
        ) {
            Timber.i("Soft refresh of teacher events of $stagUser with ID $teacherIdNum")

            removeEndedEvents()
            return
        }

        Timber.i("Hard refresh of teacher events of $stagUser with ID $teacherIdNum")
        getTeacherEventsFromNetwork(token, stagUser, teacherIdNum, cleanDb)

        // As with students, the time is stored whether or not the download succeeded.
        if (refreshRecord != null) {
            refreshRecord.refreshTime = LocalDateTime.now()
            runBlocking(Dispatchers.IO) {
                refreshDao.insertRefreshRecord(refreshRecord)
            }
        } else {
            runBlocking(Dispatchers.IO) {
                refreshDao.insertRefreshRecord(
                    RefreshRecordModel(
                        "${this::class.java.simpleName}Te",
                        LocalDateTime.now()
                    )
                )
            }
        }
    }

    /**
     * Sends one request for the given STAG user and teacher number, and maps the result exactly as
     * the student path does.
     */
    private suspend fun getTeacherEventsFromNetwork(
        token: String,
        stagUser: String,
        teacherIdNum: String,
        cleanDb: Boolean
    ) {
        var allReqFailed = true
        val allTeacherEvents = arrayListOf<TimetableEventDomain>()

        val events = timetableService.getTeacherFutureEvents(
            getCookieValue(token),
            stagUser,
            teacherIdNum
        )

        runBlocking(Dispatchers.IO) {
            events.execute()
        }.let {
            if (!it.isSuccessful) {
                Timber.w("Refreshing student events failed with: ${it.code()} - ${it.message()}")
            } else {
                allReqFailed = false
            }
            // A failed response has a null body here as well, so the list stays empty.
            it.body()?.rozvrhovaAkce
        }?.let {
            allTeacherEvents.addAll(it)
        }

        // If the single request failed, nothing is written.
        if (allReqFailed) {
            Timber.i("No results for teacher course events refresh...")
            return
        }

        val timeFormatter = DateTimeFormat.forPattern("HH:mm")
        val dateFormatter = DateTimeFormat.forPattern("d.M.yyyy")

        // Rows are tagged TE, whereas the student path uses ST; unlike that path, no teacher
        // records are inserted here.
        val eventsForDb = allTeacherEvents.map {
            CourseEventModel(
                event = it,
                timeFrom = it.hodinaSkutOd?.value?.let { t ->
                    timeFormatter.parseLocalTime(
                        t
                    )
                },
                timeTo = it.hodinaSkutDo?.value?.let { t ->
                    timeFormatter.parseLocalTime(
                        t
                    )
                },
                date = it.datum?.value?.let { d -> dateFormatter.parseLocalDate(d) },
                eventOwnerType = "TE"
            )
        }
        // Filter all events that have no date
            .filter { it.date != null }
            .filter {
                // Keep events dated today or later
                !LocalDate.now().isAfter(it.date)
                        ||
                        // or whose end time has not yet passed today's time of day
                        !LocalTime.now().isAfter(it.timeTo)
            }

        withContext(Dispatchers.IO) {
            // Same choice as in the student path: updateAllCourseEvents when cleanDb is set,
            // insertCourseEvents otherwise.
            if (cleanDb) {
                eventsDao.updateAllCourseEvents(eventsForDb)
            } else {
                eventsDao.insertCourseEvents(eventsForDb)
            }
        }
    }

}
