/*
 * Declares the Room database for course and teacher events, course details and completions, exam
 * dates and refresh records, reached through four DAOs.
 */
package org.lanritra.isstag.data.database

import androidx.room.Database
import androidx.room.RoomDatabase
import org.lanritra.isstag.data.dao.CourseDao
import org.lanritra.isstag.data.dao.EventsDao
import org.lanritra.isstag.data.dao.ExamsDao
import org.lanritra.isstag.data.dao.RefreshDao
import org.lanritra.isstag.data.model.CourseDetailModel
import org.lanritra.isstag.data.model.CourseEventModel
import org.lanritra.isstag.data.model.CourseFinishModel
import org.lanritra.isstag.data.model.ExamDateModel
import org.lanritra.isstag.data.model.RefreshRecordModel
import org.lanritra.isstag.data.model.TeacherEventModel

/**
 * Room checks the stored schema against these entities when it opens, so changing any listed
 * entity's columns requires raising version; with exportSchema off, no schema JSON is written.
 */
@Database(entities = [CourseEventModel::class, TeacherEventModel::class, CourseDetailModel::class, CourseFinishModel::class, ExamDateModel::class, RefreshRecordModel::class], version = 1, exportSchema = false)
abstract class StagDatabase : RoomDatabase() {
    abstract val eventsDao: EventsDao
    abstract val courseDao: CourseDao
    abstract val examsDao: ExamsDao
    abstract val refreshDao: RefreshDao
}
