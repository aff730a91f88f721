/*
 * Stores and loads timetable events and their teachers in a Room SQLite database through prepared
 * insert, delete and select statements. Writes go through two insertion adapters that bind each
 * model's fields to positional parameters, converting Joda times and dates to strings with one
 * shared DatabaseConverters instance. Reads turn cursor rows back into models through the same
 * converters. Every write runs inside its own database transaction. The three LiveData queries
 * register an invalidation observer on the courseEvents table so they re-run on a background
 * executor whenever that table changes, while the plain list and single-teacher queries run on the
 * calling thread and release their statements at once.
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

import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.lanritra.isstag.data.model.CourseEventModel;
import org.lanritra.isstag.data.model.TeacherEventModel;
import org.lanritra.isstag.utils.DatabaseConverters;

/**
 * Suppresses the unchecked warnings that the raw EntityInsertionAdapter fields below produce when
 * their insert methods are called with typed lists and models.
 */
@SuppressWarnings("unchecked")
public final class EventsDao_Impl extends EventsDao {
  /**
   * Database that every statement, transaction and query in this class runs against; it also
   * supplies the query executor and invalidation tracker used by the LiveData reads.
   */
  private final RoomDatabase __db;

  /**
   * Insert statement holder for courseEvents rows, set up once in the constructor and reused by
   * insertCourseEvents.
   */
  private final EntityInsertionAdapter __insertionAdapterOfCourseEventModel;

  /**
   * Insert statement holder for eventTeachers rows, used by insertEventTeacher.
   */
  private final EntityInsertionAdapter __insertionAdapterOfTeacherEventModel;

  /**
   * One converter instance shared by every bind and read, so LocalTime and LocalDate values take
   * the same string form going in and coming out; changing its format also changes how rows
   * already stored are parsed.
   */
  private final DatabaseConverters __databaseConverters = new DatabaseConverters();

  /**
   * Reusable DELETE statement; SharedSQLiteStatement hands out its compiled statement through
   * acquire and takes it back through release.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCourseEvents;

  /**
   * Wires the two insertion adapters and the delete statement to the given database; the anonymous
   * classes only define SQL and binding, which run when a DAO method uses them.
   */
  public EventsDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCourseEventModel = new EntityInsertionAdapter<CourseEventModel>(__db) {
      @Override
      public String createQuery() {
        // Twelve placeholders in the listed column order, matched one for one by the indexes in
        // bind below. nullif(?, 0) makes an id of 0 reach SQLite as NULL, and OR REPLACE deletes
        // any existing row that conflicts with the new one on a unique key before inserting it.
        return "INSERT OR REPLACE INTO `courseEvents`(`id`,`eventId`,`fullName`,`department`,`courseAbbreviation`,`buildingAbbreviation`,`room`,`type`,`timeFrom`,`timeTo`,`date`,`eventOwnerType`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CourseEventModel value) {
        // Parameter indexes start at 1 and follow the column list in createQuery; id and eventId
        // are bound with bindLong and no null check, and an id of 0 becomes NULL through the
        // nullif in the query.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getEventId());
        // For example, a model whose fullName is null gets bindNull(3), so the column is stored as
        // SQL NULL rather than as text.
        if (value.getFullName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getFullName());
        }
        if (value.getDepartment() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getDepartment());
        }
        if (value.getCourseAbbreviation() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getCourseAbbreviation());
        }
        if (value.getBuildingAbbreviation() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBuildingAbbreviation());
        }
        if (value.getRoom() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getRoom());
        }
        if (value.getType() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getType());
        }
        final String _tmp;
        // Times and dates go through the converter first, and the null check applies to the
        // converted string, so any null that localTimeToString returns is stored as NULL.
        _tmp = __databaseConverters.localTimeToString(value.getTimeFrom());
        if (_tmp == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, _tmp);
        }
        final String _tmp_1;
        _tmp_1 = __databaseConverters.localTimeToString(value.getTimeTo());
        if (_tmp_1 == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, _tmp_1);
        }
        final String _tmp_2;
        // The date follows the same convert-then-check pattern with localDateToString.
        _tmp_2 = __databaseConverters.localDateToString(value.getDate());
        if (_tmp_2 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_2);
        }
        // eventOwnerType is the value the student and teacher LiveData queries filter on ('ST' or
        // 'TE'); a row stored with NULL or any other value shows up only in the unfiltered reads.
        if (value.getEventOwnerType() == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.getEventOwnerType());
        }
      }
    };
    this.__insertionAdapterOfTeacherEventModel = new EntityInsertionAdapter<TeacherEventModel>(__db) {
      @Override
      public String createQuery() {
        // Unlike the course insert, teacherId has no nullif, so it is stored exactly as given, 0
        // included; OR REPLACE replaces a teacher row that conflicts on a unique key.
        return "INSERT OR REPLACE INTO `eventTeachers`(`teacherId`,`name`,`surname`,`frontDegrees`,`backDegrees`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TeacherEventModel value) {
        // Five parameters in createQuery's column order; only teacherId is bound without a null
        // check.
        stmt.bindLong(1, value.getTeacherId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        if (value.getSurname() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getSurname());
        }
        if (value.getFrontDegrees() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getFrontDegrees());
        }
        if (value.getBackDegrees() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getBackDegrees());
        }
      }
    };
    this.__preparedStmtOfDeleteAllCourseEvents = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // No WHERE clause, so every course event row is removed, whatever its owner type.
        final String _query = "DELETE FROM courseEvents";
        return _query;
      }
    };
  }

  @Override
  public void insertCourseEvents(List<CourseEventModel> courseEvents) {
    // All rows of the list are inserted in one transaction: if an insert throws,
    // setTransactionSuccessful is skipped and endTransaction in the finally block rolls back every
    // row, so none are committed; an empty list commits an empty transaction.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCourseEventModel.insert(courseEvents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertEventTeacher(TeacherEventModel teacherEventModel) {
    // Single-row insert, still wrapped in a transaction so it follows the same commit-or-roll-back
    // pattern as the other writes.
    __db.beginTransaction();
    try {
      __insertionAdapterOfTeacherEventModel.insert(teacherEventModel);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAllCourseEvents(List<CourseEventModel> courseEvents) {
    __db.beginTransaction();
    try {
      // Runs the inherited implementation inside this transaction, so every statement it issues
      // commits together or, if it throws, rolls back together; transactions it begins itself on
      // the same connection nest inside this one.
      super.updateAllCourseEvents(courseEvents);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllCourseEvents() {
    // The statement is acquired before the transaction and released in the finally block after
    // endTransaction, so it goes back to the shared holder even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCourseEvents.acquire();
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, which is discarded here.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCourseEvents.release(_stmt);
    }
  }

  @Override
  public LiveData<List<CourseEventModel>> getAllCourseEvents() {
    final String _sql = "SELECT * FROM courseEvents";
    // The query has no parameters, hence 0 bind slots; the statement lives as long as the LiveData
    // because compute runs it again on each invalidation, and it is released only in finalize.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // ComputableLiveData runs compute on the database query executor rather than the caller's
    // thread and posts each result to the returned LiveData.
    return new ComputableLiveData<List<CourseEventModel>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<CourseEventModel> compute() {
        // The observer is created and registered lazily on the first compute and kept in a field,
        // so later recomputes do not register it again.
        if (_observer == null) {
          // Watches only the courseEvents table; any insert, replace or delete there marks this
          // LiveData stale and makes it compute again.
          _observer = new InvalidationTracker.Observer("courseEvents") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          // Registered weakly, so the tracker holds no strong reference; the _observer field keeps
          // it alive as long as this ComputableLiveData is reachable.
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are looked up once per compute; getColumnIndexOrThrow throws if the
          // result lacks a column, for example after a schema change that renamed one.
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
          final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("fullName");
          final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("department");
          final int _cursorIndexOfCourseAbbreviation = _cursor.getColumnIndexOrThrow("courseAbbreviation");
          final int _cursorIndexOfBuildingAbbreviation = _cursor.getColumnIndexOrThrow("buildingAbbreviation");
          final int _cursorIndexOfRoom = _cursor.getColumnIndexOrThrow("room");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfTimeFrom = _cursor.getColumnIndexOrThrow("timeFrom");
          final int _cursorIndexOfTimeTo = _cursor.getColumnIndexOrThrow("timeTo");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfEventOwnerType = _cursor.getColumnIndexOrThrow("eventOwnerType");
          // Sized to the row count up front; with no rows the loop never runs and an empty list is
          // emitted, not null.
          final List<CourseEventModel> _result = new ArrayList<CourseEventModel>(_cursor.getCount());
          // A fresh cursor sits before the first row, so moveToNext visits each row exactly once.
          while(_cursor.moveToNext()) {
            final CourseEventModel _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpEventId;
            _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
            final String _tmpFullName;
            // getString yields null for NULL text columns, and those nulls are passed through to
            // the model unchanged.
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            final String _tmpDepartment;
            _tmpDepartment = _cursor.getString(_cursorIndexOfDepartment);
            final String _tmpCourseAbbreviation;
            _tmpCourseAbbreviation = _cursor.getString(_cursorIndexOfCourseAbbreviation);
            final String _tmpBuildingAbbreviation;
            _tmpBuildingAbbreviation = _cursor.getString(_cursorIndexOfBuildingAbbreviation);
            final String _tmpRoom;
            _tmpRoom = _cursor.getString(_cursorIndexOfRoom);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final LocalTime _tmpTimeFrom;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTimeFrom);
            // Stored strings go back through the converter; a NULL column arrives as null, and
            // what comes out for it depends on stringToLocalTime.
            _tmpTimeFrom = __databaseConverters.stringToLocalTime(_tmp);
            final LocalTime _tmpTimeTo;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfTimeTo);
            _tmpTimeTo = __databaseConverters.stringToLocalTime(_tmp_1);
            final LocalDate _tmpDate;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfDate);
            _tmpDate = __databaseConverters.stringToLocalDate(_tmp_2);
            final String _tmpEventOwnerType;
            _tmpEventOwnerType = _cursor.getString(_cursorIndexOfEventOwnerType);
            _item = new CourseEventModel(_tmpId,_tmpEventId,_tmpFullName,_tmpDepartment,_tmpCourseAbbreviation,_tmpBuildingAbbreviation,_tmpRoom,_tmpType,_tmpTimeFrom,_tmpTimeTo,_tmpDate,_tmpEventOwnerType);
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed after every compute, including on exceptions, while the statement
          // stays open for the next run.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Releases the pooled query statement only when this object is garbage-collected, since
        // compute may reuse it until then.
        _statement.release();
      }
    }.getLiveData();
  }

  @Override
  public List<CourseEventModel> getCourseEvents() {
    final String _sql = "SELECT * FROM courseEvents";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Runs synchronously on the caller's thread and returns a snapshot that does not update when
    // the table changes.
    final Cursor _cursor = __db.query(_statement);
    try {
      final List<CourseEventModel> _result = new ArrayList<CourseEventModel>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        // Unlike the LiveData reads, column indexes are looked up again for every row and the
        // converter calls are inline, but each row maps to a model the same way.
        _result.add(new CourseEventModel(
            _cursor.getLong(_cursor.getColumnIndexOrThrow("id")),
            _cursor.getLong(_cursor.getColumnIndexOrThrow("eventId")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("fullName")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("department")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("courseAbbreviation")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("buildingAbbreviation")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("room")),
            _cursor.getString(_cursor.getColumnIndexOrThrow("type")),
            __databaseConverters.stringToLocalTime(_cursor.getString(_cursor.getColumnIndexOrThrow("timeFrom"))),
            __databaseConverters.stringToLocalTime(_cursor.getString(_cursor.getColumnIndexOrThrow("timeTo"))),
            __databaseConverters.stringToLocalDate(_cursor.getString(_cursor.getColumnIndexOrThrow("date"))),
            _cursor.getString(_cursor.getColumnIndexOrThrow("eventOwnerType"))));
      }
      return _result;
    } finally {
      // Cursor and statement are both released here, on every path, because nothing reuses this
      // statement once the method returns.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData<List<CourseEventModel>> getAllStudentEvents() {
    // Same mapping as getAllCourseEvents, restricted to rows whose eventOwnerType equals 'ST';
    // rows with a NULL owner type never match.
    final String _sql = "SELECT * FROM courseEvents WHERE eventOwnerType = 'ST'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<CourseEventModel>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<CourseEventModel> compute() {
        if (_observer == null) {
          // The observer watches the whole courseEvents table, so a change to teacher-owned rows
          // also re-runs this student query and posts its list again.
          _observer = new InvalidationTracker.Observer("courseEvents") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
          final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("fullName");
          final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("department");
          final int _cursorIndexOfCourseAbbreviation = _cursor.getColumnIndexOrThrow("courseAbbreviation");
          final int _cursorIndexOfBuildingAbbreviation = _cursor.getColumnIndexOrThrow("buildingAbbreviation");
          final int _cursorIndexOfRoom = _cursor.getColumnIndexOrThrow("room");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfTimeFrom = _cursor.getColumnIndexOrThrow("timeFrom");
          final int _cursorIndexOfTimeTo = _cursor.getColumnIndexOrThrow("timeTo");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfEventOwnerType = _cursor.getColumnIndexOrThrow("eventOwnerType");
          final List<CourseEventModel> _result = new ArrayList<CourseEventModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CourseEventModel _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpEventId;
            _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            final String _tmpDepartment;
            _tmpDepartment = _cursor.getString(_cursorIndexOfDepartment);
            final String _tmpCourseAbbreviation;
            _tmpCourseAbbreviation = _cursor.getString(_cursorIndexOfCourseAbbreviation);
            final String _tmpBuildingAbbreviation;
            _tmpBuildingAbbreviation = _cursor.getString(_cursorIndexOfBuildingAbbreviation);
            final String _tmpRoom;
            _tmpRoom = _cursor.getString(_cursorIndexOfRoom);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final LocalTime _tmpTimeFrom;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTimeFrom);
            _tmpTimeFrom = __databaseConverters.stringToLocalTime(_tmp);
            final LocalTime _tmpTimeTo;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfTimeTo);
            _tmpTimeTo = __databaseConverters.stringToLocalTime(_tmp_1);
            final LocalDate _tmpDate;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfDate);
            _tmpDate = __databaseConverters.stringToLocalDate(_tmp_2);
            final String _tmpEventOwnerType;
            _tmpEventOwnerType = _cursor.getString(_cursorIndexOfEventOwnerType);
            _item = new CourseEventModel(_tmpId,_tmpEventId,_tmpFullName,_tmpDepartment,_tmpCourseAbbreviation,_tmpBuildingAbbreviation,_tmpRoom,_tmpType,_tmpTimeFrom,_tmpTimeTo,_tmpDate,_tmpEventOwnerType);
            _result.add(_item);
          }
          return _result;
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
  public LiveData<List<CourseEventModel>> getAllTeacherEvents() {
    // Teacher counterpart of getAllStudentEvents, keeping rows whose eventOwnerType equals 'TE';
    // it reads courseEvents, not the eventTeachers table that insertEventTeacher fills.
    final String _sql = "SELECT * FROM courseEvents WHERE eventOwnerType = 'TE'";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<CourseEventModel>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<CourseEventModel> compute() {
        if (_observer == null) {
          // As with the student query, any change to courseEvents re-runs this one, whatever owner
          // type the changed rows have.
          _observer = new InvalidationTracker.Observer("courseEvents") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
          final int _cursorIndexOfEventId = _cursor.getColumnIndexOrThrow("eventId");
          final int _cursorIndexOfFullName = _cursor.getColumnIndexOrThrow("fullName");
          final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("department");
          final int _cursorIndexOfCourseAbbreviation = _cursor.getColumnIndexOrThrow("courseAbbreviation");
          final int _cursorIndexOfBuildingAbbreviation = _cursor.getColumnIndexOrThrow("buildingAbbreviation");
          final int _cursorIndexOfRoom = _cursor.getColumnIndexOrThrow("room");
          final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
          final int _cursorIndexOfTimeFrom = _cursor.getColumnIndexOrThrow("timeFrom");
          final int _cursorIndexOfTimeTo = _cursor.getColumnIndexOrThrow("timeTo");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfEventOwnerType = _cursor.getColumnIndexOrThrow("eventOwnerType");
          final List<CourseEventModel> _result = new ArrayList<CourseEventModel>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final CourseEventModel _item;
            final long _tmpId;
            _tmpId = _cursor.getLong(_cursorIndexOfId);
            final long _tmpEventId;
            _tmpEventId = _cursor.getLong(_cursorIndexOfEventId);
            final String _tmpFullName;
            _tmpFullName = _cursor.getString(_cursorIndexOfFullName);
            final String _tmpDepartment;
            _tmpDepartment = _cursor.getString(_cursorIndexOfDepartment);
            final String _tmpCourseAbbreviation;
            _tmpCourseAbbreviation = _cursor.getString(_cursorIndexOfCourseAbbreviation);
            final String _tmpBuildingAbbreviation;
            _tmpBuildingAbbreviation = _cursor.getString(_cursorIndexOfBuildingAbbreviation);
            final String _tmpRoom;
            _tmpRoom = _cursor.getString(_cursorIndexOfRoom);
            final String _tmpType;
            _tmpType = _cursor.getString(_cursorIndexOfType);
            final LocalTime _tmpTimeFrom;
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfTimeFrom);
            _tmpTimeFrom = __databaseConverters.stringToLocalTime(_tmp);
            final LocalTime _tmpTimeTo;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfTimeTo);
            _tmpTimeTo = __databaseConverters.stringToLocalTime(_tmp_1);
            final LocalDate _tmpDate;
            final String _tmp_2;
            _tmp_2 = _cursor.getString(_cursorIndexOfDate);
            _tmpDate = __databaseConverters.stringToLocalDate(_tmp_2);
            final String _tmpEventOwnerType;
            _tmpEventOwnerType = _cursor.getString(_cursorIndexOfEventOwnerType);
            _item = new CourseEventModel(_tmpId,_tmpEventId,_tmpFullName,_tmpDepartment,_tmpCourseAbbreviation,_tmpBuildingAbbreviation,_tmpRoom,_tmpType,_tmpTimeFrom,_tmpTimeTo,_tmpDate,_tmpEventOwnerType);
            _result.add(_item);
          }
          return _result;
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
  public TeacherEventModel getTeacherByTeacherId(long id) {
    final String _sql = "SELECT * FROM eventTeachers WHERE teacherId = ? LIMIT 1";
    // One bind slot for the teacherId parameter, filled at index 1 below; LIMIT 1 stops the query
    // after the first match.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, id);
    // Runs synchronously on the caller's thread; no LiveData or observer is involved here.
    final Cursor _cursor = __db.query(_statement);
    try {
      final int _cursorIndexOfTeacherId = _cursor.getColumnIndexOrThrow("teacherId");
      final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
      final int _cursorIndexOfSurname = _cursor.getColumnIndexOrThrow("surname");
      final int _cursorIndexOfFrontDegrees = _cursor.getColumnIndexOrThrow("frontDegrees");
      final int _cursorIndexOfBackDegrees = _cursor.getColumnIndexOrThrow("backDegrees");
      final TeacherEventModel _result;
      // moveToFirst returns false when no row matches, for example an id never inserted through
      // insertEventTeacher, and the method then returns null, which callers must handle.
      if(_cursor.moveToFirst()) {
        final long _tmpTeacherId;
        _tmpTeacherId = _cursor.getLong(_cursorIndexOfTeacherId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpSurname;
        _tmpSurname = _cursor.getString(_cursorIndexOfSurname);
        final String _tmpFrontDegrees;
        _tmpFrontDegrees = _cursor.getString(_cursorIndexOfFrontDegrees);
        final String _tmpBackDegrees;
        _tmpBackDegrees = _cursor.getString(_cursorIndexOfBackDegrees);
        _result = new TeacherEventModel(_tmpTeacherId,_tmpName,_tmpSurname,_tmpFrontDegrees,_tmpBackDegrees);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both cursor and statement are released on every path, including when the lookup returns
      // null or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
