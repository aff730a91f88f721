/*
 * Room data access for exam dates, refreshed either wholesale or for one student number, each as a
 * delete-then-insert transaction.
 */
package org.lanritra.isstag.data.dao

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import org.lanritra.isstag.data.model.ExamDateModel

@Dao
abstract class ExamsDao {

    @Transaction
    open fun updateAllExamDates(examDates: List<ExamDateModel>) {
        deleteAllExamDates()
        insertExamDates(examDates)
    }

    /**
     * Only rows with this student number are deleted first, so other students' dates stay, and an
     * inserted date that conflicts with a stored row replaces it.
     */
    @Transaction
    open fun updateExamDatesByStudentNumber(examDates: List<ExamDateModel>, studentNumber: String) {
        deleteExamDatesByStudentNumber(studentNumber)
        insertExamDates(examDates)
    }

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insertExamDates(examDates: List<ExamDateModel>)


    @Query("SELECT * FROM examDates")
    abstract fun getExamDates(): LiveData<List<ExamDateModel>>

    /**
     * Blocking snapshot of the same rows that getExamDates streams.
     */
    @Query("SELECT * FROM examDates")
    abstract fun getExamDateList(): List<ExamDateModel>


    @Query("DELETE FROM examDates")
    abstract fun deleteAllExamDates()

    @Query("DELETE FROM examDates WHERE studentNumber = :studentNumber")
    abstract fun deleteExamDatesByStudentNumber(studentNumber: String)
}
