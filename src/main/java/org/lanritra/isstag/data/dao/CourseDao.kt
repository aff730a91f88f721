/*
 * Room data access for finished courses and for course details looked up by department and course
 * abbreviation. The count query gives a blocking yes or no on whether a detail is cached, which
 * the LiveData query cannot.
 */
package org.lanritra.isstag.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import org.lanritra.isstag.data.model.CourseDetailModel
import org.lanritra.isstag.data.model.CourseFinishModel

@Dao
abstract class CourseDao {

    /**
     * CoursesFinished TABLE
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCoursesFinished(courses: List<CourseFinishModel>)

    @Query("SELECT * FROM coursesFinished")
    abstract fun getCoursesFinished(): LiveData<List<CourseFinishModel>>

    @Query("DELETE FROM coursesFinished")
    abstract fun deleteAllCoursesFinished()


    /**
     * CourseDetails TABLE
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertCourseDetail(course: CourseDetailModel)

    /**
     * Parameters bind by name, so their order differing from the SQL is harmless; the result is 0
     * when nothing is stored for this pair.
     */
    @Query("SELECT COUNT(*) FROM coursesDetails WHERE courseAbbreviation = :course AND department = :department")
    abstract fun getCourseDetailCount(department: String, course: String): Int

    /**
     * LIMIT 1 keeps a single row if several match, and the LiveData emits null while none does.
     */
    @Query("SELECT * FROM coursesDetails WHERE courseAbbreviation = :course AND department = :department LIMIT 1")
    abstract fun getCourseDetail(department: String, course: String): LiveData<CourseDetailModel>

}
