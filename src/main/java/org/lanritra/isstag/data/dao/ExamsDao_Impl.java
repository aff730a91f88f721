/*
 * Persists exam-date rows in the examDates table through Room and reads them back as ExamDateModel
 * objects. Writes go through one insertion adapter that binds each model field to a positional
 * parameter, turning date-times into text with a shared DatabaseConverters instance. Two reusable
 * delete statements clear either the whole table or one student's rows. Every write runs inside a
 * database transaction that commits only if no exception escapes. Reads come either as a LiveData
 * that requeries whenever examDates is invalidated, or as a plain list on the calling thread, and
 * both map rows with readExamDates.
 */
package org.lanritra.isstag.data.dao;

import android.database.Cursor;

import androidx.annotation.NonNull;
import androidx.lifecycle.ComputableLiveData;
import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.joda.time.LocalDateTime;
import org.lanritra.isstag.data.model.ExamDateModel;
import org.lanritra.isstag.utils.DatabaseConverters;

public final class ExamsDao_Impl extends ExamsDao {
  /**
   * Shared by every method; all transactions, queries and the invalidation tracker come from it.
   */
  private final RoomDatabase db;

  /**
   * Built once per DAO and reused by insertExamDates, which hands it the whole list so each row is
   * bound and executed in turn.
   */
  private final EntityInsertionAdapter insertionAdapterOfExamDateModel;

  /**
   * Reused compiled statement: acquire hands out the cached instance when no other caller holds
   * it, so every acquire must be paired with a release.
   */
  private final SharedSQLiteStatement preparedStmtOfDeleteAllExamDates;

  /**
   * Same acquire/release contract as the delete-all statement, but its one placeholder is rebound
   * on every call.
   */
  private final SharedSQLiteStatement preparedStmtOfDeleteExamDatesByStudentNumber;

  /**
   * One converter serves both the binder and readExamDates, so text written for a date-time is
   * parsed back by the same object.
   */
  private final DatabaseConverters databaseConverters = new DatabaseConverters();

  public ExamsDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfExamDateModel = new EntityInsertionAdapter<ExamDateModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE means a row that clashes with an existing primary or unique key replaces that
        // row instead of failing the insert. The nineteen placeholders are filled by bind in the
        // order the columns are listed here.
        return "INSERT OR REPLACE INTO `examDates`(`dateId`,`teacherId`,`department`,`courseAbbreviation`,`occupancy`,`occupancyLimit`,`examDateStart`,`examDateEnd`,`building`,`room`,`note`,`deadlineToRegister`,`deadlineToUnregister`,`registrationStart`,`registered`,`canRegisterOrUnregister`,`codeRegUnregAllowState`,`textRegUnregAllowState`,`studentNumber`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, ExamDateModel value) {
        // Indices are 1-based and must match the column list in createQuery; reordering either
        // side stores values in the wrong columns without any error.
        stmt.bindLong(1, value.getDateId());
        stmt.bindLong(2, value.getTeacherId());
        // Nullable text is bound as SQL NULL explicitly, because bindString rejects a null value.
        if (value.getDepartment() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getDepartment());
        }
        if (value.getCourseAbbreviation() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCourseAbbreviation());
        }
        stmt.bindLong(5, value.getOccupancy());
        // occupancyLimit is a boxed Integer, so an absent limit stays NULL in the row instead of
        // becoming 0; readExamDates checks isNull to restore it.
        if (value.getOccupancyLimit() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.getOccupancyLimit());
        }
        final String _tmp;
        // Date-times are stored as the converter's text form, and a null result from the converter
        // is written as NULL.
        _tmp = databaseConverters.localDateTimeToString(value.getExamDateStart());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = databaseConverters.localDateTimeToString(value.getExamDateEnd());
        if (_tmp_1 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, _tmp_1);
        }
        if (value.getBuilding() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBuilding());
        }
        if (value.getRoom() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getRoom());
        }
        if (value.getNote() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getNote());
        }
        final String _tmp_2;
        _tmp_2 = databaseConverters.localDateTimeToString(value.getDeadlineToRegister());
        if (_tmp_2 == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, _tmp_2);
        }
        final String _tmp_3;
        _tmp_3 = databaseConverters.localDateTimeToString(value.getDeadlineToUnregister());
        if (_tmp_3 == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, _tmp_3);
        }
        final String _tmp_4;
        _tmp_4 = databaseConverters.localDateTimeToString(value.getRegistrationStart());
        if (_tmp_4 == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, _tmp_4);
        }
        final int _tmp_5;
        // Booleans are stored as the integers 1 and 0; readExamDates treats any non-zero value as
        // true.
        _tmp_5 = value.getRegistered() ? 1 : 0;
        stmt.bindLong(15, _tmp_5);
        final int _tmp_6;
        _tmp_6 = value.getCanRegisterOrUnregister() ? 1 : 0;
        stmt.bindLong(16, _tmp_6);
        if (value.getCodeRegUnregAllowState() == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindString(17, value.getCodeRegUnregAllowState());
        }
        if (value.getTextRegUnregAllowState() == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.getTextRegUnregAllowState());
        }
        // studentNumber is the column that deleteExamDatesByStudentNumber filters on.
        if (value.getStudentNumber() == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.getStudentNumber());
        }
      }
    };
    this.preparedStmtOfDeleteAllExamDates = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM examDates";
        return _query;
      }
    };
    this.preparedStmtOfDeleteExamDatesByStudentNumber = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM examDates WHERE studentNumber = ?";
        return _query;
      }
    };
  }

  @Override
  public void insertExamDates(List<ExamDateModel> examDateModelList) {
    // The whole list is written in one transaction: if any row throws, endTransaction runs without
    // setTransactionSuccessful and every row already inserted by this call is rolled back. An
    // empty list opens and commits a transaction that changes nothing.
    db.beginTransaction();
    try {
      insertionAdapterOfExamDateModel.insert(examDateModelList);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateAllExamDates(List<ExamDateModel> newExamDateModelList) {
    db.beginTransaction();
    try {
      // Runs the inherited update inside this transaction so all its writes commit or roll back
      // together. Transactional methods of this class that it may call nest inside, and SQLite
      // commits nothing until this outer endTransaction.
      super.updateAllExamDates(newExamDateModelList);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateExamDatesByStudentNumber(List<ExamDateModel> newExamDateModelList,
      String studentNumber) {
    db.beginTransaction();
    try {
      // Same wrapping as updateAllExamDates, with the student number passed through unchanged.
      super.updateExamDatesByStudentNumber(newExamDateModelList, studentNumber);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void deleteAllExamDates() {
    // The statement is acquired before the transaction and released in finally after
    // endTransaction, so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteAllExamDates.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteAllExamDates.release(_stmt);
    }
  }

  @Override
  public void deleteExamDatesByStudentNumber(String studentNumber) {
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteExamDatesByStudentNumber.acquire();
    db.beginTransaction();
    try {
      int _argIndex = 1;
      // With a null argument the filter becomes studentNumber = NULL, which SQL never evaluates as
      // true, so no rows are deleted, including rows whose studentNumber is NULL.
      if (studentNumber == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindString(_argIndex, studentNumber);
      }
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteExamDatesByStudentNumber.release(_stmt);
    }
  }

  @Override
  public LiveData<List<ExamDateModel>> getExamDates() {
    final String _sql = "SELECT * FROM examDates";
    // This query object is acquired once and reused by every recompute of the LiveData below; it
    // is released only in finalize, when the wrapper is garbage collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<ExamDateModel>>(db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<ExamDateModel> compute() {
        // The observer is created on the first compute, which runs on the query executor once the
        // LiveData is active, and kept in a field so later recomputes do not register it again.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("examDates") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              // Marks the current value stale, so ComputableLiveData runs compute again and posts
              // a fresh list after any write to examDates.
              invalidate();
            }
          };
          // Registered weakly, so the tracker does not by itself keep this LiveData reachable; the
          // _observer field holds the strong reference for as long as the wrapper lives.
          db.getInvalidationTracker().addWeakObserver(_observer);
        }
        // The cursor is closed in finally even if mapping throws, but the statement is kept
        // because the next recompute reuses it.
        final Cursor _cursor = db.query(_statement);
        try {
          return readExamDates(_cursor);
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<ExamDateModel> getExamDateList() {
    // Runs synchronously on the calling thread and returns a snapshot that does not follow later
    // writes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM examDates", 0);
    final Cursor _cursor = db.query(_statement);
    try {
      return readExamDates(_cursor);
    } finally {
      // Cursor and pooled query are both freed here whether mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Maps every row of an examDates query, for getExamDates and getExamDateList alike.
   */
  private List<ExamDateModel> readExamDates(Cursor _cursor) {
    // Column positions are looked up by name once per cursor rather than once per row;
    // getColumnIndexOrThrow throws IllegalArgumentException if the result lacks a column.
    final int _cursorIndexOfDateId = _cursor.getColumnIndexOrThrow("dateId");
    final int _cursorIndexOfTeacherId = _cursor.getColumnIndexOrThrow("teacherId");
    final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("department");
    final int _cursorIndexOfCourseAbbreviation = _cursor.getColumnIndexOrThrow("courseAbbreviation");
    final int _cursorIndexOfOccupancy = _cursor.getColumnIndexOrThrow("occupancy");
    final int _cursorIndexOfOccupancyLimit = _cursor.getColumnIndexOrThrow("occupancyLimit");
    final int _cursorIndexOfExamDateStart = _cursor.getColumnIndexOrThrow("examDateStart");
    final int _cursorIndexOfExamDateEnd = _cursor.getColumnIndexOrThrow("examDateEnd");
    final int _cursorIndexOfBuilding = _cursor.getColumnIndexOrThrow("building");
    final int _cursorIndexOfRoom = _cursor.getColumnIndexOrThrow("room");
    final int _cursorIndexOfNote = _cursor.getColumnIndexOrThrow("note");
    final int _cursorIndexOfDeadlineToRegister = _cursor.getColumnIndexOrThrow("deadlineToRegister");
    final int _cursorIndexOfDeadlineToUnregister = _cursor.getColumnIndexOrThrow("deadlineToUnregister");
    final int _cursorIndexOfRegistrationStart = _cursor.getColumnIndexOrThrow("registrationStart");
    final int _cursorIndexOfRegistered = _cursor.getColumnIndexOrThrow("registered");
    final int _cursorIndexOfCanRegisterOrUnregister = _cursor.getColumnIndexOrThrow("canRegisterOrUnregister");
    final int _cursorIndexOfCodeRegUnregAllowState = _cursor.getColumnIndexOrThrow("codeRegUnregAllowState");
    final int _cursorIndexOfTextRegUnregAllowState = _cursor.getColumnIndexOrThrow("textRegUnregAllowState");
    final int _cursorIndexOfStudentNumber = _cursor.getColumnIndexOrThrow("studentNumber");
    // getCount sizes the list up front; an empty result gives an empty list, never null.
    final List<ExamDateModel> _result = new ArrayList<ExamDateModel>(_cursor.getCount());
    while(_cursor.moveToNext()) {
      final ExamDateModel _item;
      final long _tmpDateId;
      _tmpDateId = _cursor.getLong(_cursorIndexOfDateId);
      final long _tmpTeacherId;
      _tmpTeacherId = _cursor.getLong(_cursorIndexOfTeacherId);
      final String _tmpDepartment;
      _tmpDepartment = _cursor.getString(_cursorIndexOfDepartment);
      final String _tmpCourseAbbreviation;
      _tmpCourseAbbreviation = _cursor.getString(_cursorIndexOfCourseAbbreviation);
      final int _tmpOccupancy;
      _tmpOccupancy = _cursor.getInt(_cursorIndexOfOccupancy);
      final Integer _tmpOccupancyLimit;
      // isNull is checked first because getInt cannot express NULL: a stored NULL stays null,
      // while a stored 0 becomes 0.
      if (_cursor.isNull(_cursorIndexOfOccupancyLimit)) {
        _tmpOccupancyLimit = null;
      } else {
        _tmpOccupancyLimit = _cursor.getInt(_cursorIndexOfOccupancyLimit);
      }
      final LocalDateTime _tmpExamDateStart;
      final String _tmp;
      _tmp = _cursor.getString(_cursorIndexOfExamDateStart);
      // Text is turned back into a LocalDateTime by the same converter that produced it on insert.
      _tmpExamDateStart = databaseConverters.stringToLocalDateTime(_tmp);
      final LocalDateTime _tmpExamDateEnd;
      final String _tmp_1;
      _tmp_1 = _cursor.getString(_cursorIndexOfExamDateEnd);
      _tmpExamDateEnd = databaseConverters.stringToLocalDateTime(_tmp_1);
      final String _tmpBuilding;
      _tmpBuilding = _cursor.getString(_cursorIndexOfBuilding);
      final String _tmpRoom;
      _tmpRoom = _cursor.getString(_cursorIndexOfRoom);
      final String _tmpNote;
      _tmpNote = _cursor.getString(_cursorIndexOfNote);
      final LocalDateTime _tmpDeadlineToRegister;
      final String _tmp_2;
      _tmp_2 = _cursor.getString(_cursorIndexOfDeadlineToRegister);
      _tmpDeadlineToRegister = databaseConverters.stringToLocalDateTime(_tmp_2);
      final LocalDateTime _tmpDeadlineToUnregister;
      final String _tmp_3;
      _tmp_3 = _cursor.getString(_cursorIndexOfDeadlineToUnregister);
      _tmpDeadlineToUnregister = databaseConverters.stringToLocalDateTime(_tmp_3);
      final LocalDateTime _tmpRegistrationStart;
      final String _tmp_4;
      _tmp_4 = _cursor.getString(_cursorIndexOfRegistrationStart);
      _tmpRegistrationStart = databaseConverters.stringToLocalDateTime(_tmp_4);
      final boolean _tmpRegistered;
      final int _tmp_5;
      _tmp_5 = _cursor.getInt(_cursorIndexOfRegistered);
      // Inverse of the 1/0 binding: a stored 1 gives true, 0 gives false, and any other non-zero
      // value such as 2 also gives true.
      _tmpRegistered = _tmp_5 != 0;
      final boolean _tmpCanRegisterOrUnregister;
      final int _tmp_6;
      _tmp_6 = _cursor.getInt(_cursorIndexOfCanRegisterOrUnregister);
      _tmpCanRegisterOrUnregister = _tmp_6 != 0;
      final String _tmpCodeRegUnregAllowState;
      _tmpCodeRegUnregAllowState = _cursor.getString(_cursorIndexOfCodeRegUnregAllowState);
      final String _tmpTextRegUnregAllowState;
      _tmpTextRegUnregAllowState = _cursor.getString(_cursorIndexOfTextRegUnregAllowState);
      final String _tmpStudentNumber;
      _tmpStudentNumber = _cursor.getString(_cursorIndexOfStudentNumber);
      // Arguments are positional and must stay in step with the ExamDateModel constructor's
      // parameter order.
      _item = new ExamDateModel(_tmpDateId,_tmpTeacherId,_tmpDepartment,_tmpCourseAbbreviation,_tmpOccupancy,_tmpOccupancyLimit,_tmpExamDateStart,_tmpExamDateEnd,_tmpBuilding,_tmpRoom,_tmpNote,_tmpDeadlineToRegister,_tmpDeadlineToUnregister,_tmpRegistrationStart,_tmpRegistered,_tmpCanRegisterOrUnregister,_tmpCodeRegUnregAllowState,_tmpTextRegUnregAllowState,_tmpStudentNumber);
      _result.add(_item);
    }
    return _result;
  }
}
