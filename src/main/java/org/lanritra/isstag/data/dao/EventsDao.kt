/*
 * Room data access for course events and their teachers. A full refresh clears and refills
 * courseEvents in one transaction, reads come as LiveData or as a blocking list and can be
 * filtered by owner type, and teachers are stored one row at a time and found by id.
 */
package org.lanritra.isstag.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.lanritra.isstag.data.model.CourseEventModel
import org.lanritra.isstag.data.model.TeacherEventModel

@Dao
abstract class EventsDao {

    /**
     * One transaction keeps observers from seeing the emptied table.
     */
    @Transaction
    open fun updateAllCourseEvents(events: List<CourseEventModel>) {
        deleteAllCourseEvents()
        insertCourseEvents(events)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCourseEvents(events: List<CourseEventModel>)


    @Query("SELECT * FROM courseEvents")
    abstract fun getAllCourseEvents(): LiveData<List<CourseEventModel>>

    /**
     * Plain list, read once, for callers that do not observe.
     */
    @Query("SELECT * FROM courseEvents")
    abstract fun getCourseEvents(): List<CourseEventModel>

    @Query("SELECT * FROM courseEvents WHERE eventOwnerType = 'ST'")
    abstract fun getAllStudentEvents(): LiveData<List<CourseEventModel>>
    
    @Query("SELECT * FROM courseEvents WHERE eventOwnerType = 'TE'")
    abstract fun getAllTeacherEvents(): LiveData<List<CourseEventModel>>

    @Query("DELETE FROM courseEvents")
    abstract fun deleteAllCourseEvents()


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertEventTeacher(teacher: TeacherEventModel)

    /**
     * Null when this teacher id has not been stored.
     */
    @Query("SELECT * FROM eventTeachers WHERE teacherId = :teacherId LIMIT 1")
    abstract fun getTeacherByTeacherId(teacherId: Long): TeacherEventModel?
}
