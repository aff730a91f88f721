/*
 * Stores and reads course detail rows and finished-course rows in a Room SQLite database. Two
 * insertion adapters turn model objects into INSERT OR REPLACE statements with numbered
 * parameters, and a shared statement clears the finished-courses table. Each write opens a
 * transaction on the database, marks it successful only if the insert or delete returns without
 * throwing, and always ends it in a finally block. Reads either return a count straight away on
 * the calling thread, or wrap a query in ComputableLiveData. On its first compute, that wrapper
 * registers a weak invalidation observer on its table, then re-runs the query whenever the table
 * changes. LocalDate columns pass through one DatabaseConverters instance as strings in both
 * directions.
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
import org.lanritra.isstag.data.model.CourseDetailModel;
import org.lanritra.isstag.data.model.CourseFinishModel;
import org.lanritra.isstag.utils.DatabaseConverters;

/**
 * The raw EntityInsertionAdapter fields below are called with typed entities, which is what the
 * unchecked suppression covers.
 */
@SuppressWarnings("unchecked")
public final class CourseDao_Impl extends CourseDao {
    /**
     * This one database handle supplies the transactions, the query executor and the invalidation
     * tracker used by every adapter, statement and query in this class.
     */
    private final RoomDatabase __db;

    /**
     * Writes CourseDetailModel rows into coursesDetails; because of OR REPLACE, a row that
     * conflicts on a key replaces the stored row instead of failing the insert.
     */
    private final EntityInsertionAdapter __insertionAdapterOfCourseDetailModel;

    private final EntityInsertionAdapter __insertionAdapterOfCourseFinishModel;

    /**
     * One reusable delete statement; every acquire must be paired with a release, as
     * deleteAllCoursesFinished does in its finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteAllCoursesFinished;

    /**
     * Converts exDate and ccDate between LocalDate and the string stored in the column, on insert
     * and on read alike.
     */
    private final DatabaseConverters __databaseConverters = new DatabaseConverters();

    /**
     * Builds both insertion adapters and the delete statement once against the given database, so
     * later calls can reuse them.
     */
    public CourseDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfCourseDetailModel = new EntityInsertionAdapter<CourseDetailModel>(__db) {
            @Override
            public String createQuery() {
                // The column list fixes the bind indexes 1 to 11 used below; adding or reordering
                // a column means changing the query and every bindX index together.
                return "INSERT OR REPLACE INTO `coursesDetails`(`department`,`courseAbbreviation`,`year`,`courseName`,`courseFullName`,`isTaughtInWinter`,`isTaughtInSummer`,`credits`,`courseObjectives`,`content`,`prerequisites`) VALUES (?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CourseDetailModel value) {
                // Nullable string fields are bound as SQL NULL explicitly rather than passed to
                // bindString.
                if (value.getDepartment() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDepartment());
                }
                if (value.getCourseAbbreviation() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCourseAbbreviation());
                }
                // In this table year is a string, while coursesFinished stores year as an integer,
                // so the two are bound and read differently.
                if (value.getYear() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getYear());
                }
                if (value.getCourseName() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCourseName());
                }
                if (value.getCourseFullName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCourseFullName());
                }
                // Booleans are stored as integers 1 or 0; getCourseDetail turns them back with !=
                // 0, so true is written as 1 and read back as true.
                final int _tmp;
                _tmp = value.isTaughtInWinter() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                final int _tmp_1;
                _tmp_1 = value.isTaughtInSummer() ? 1 : 0;
                stmt.bindLong(7, _tmp_1);
                // Credits is a primitive int, so it is always bound and never NULL.
                stmt.bindLong(8, value.getCredits());
                if (value.getCourseObjectives() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getCourseObjectives());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getContent());
                }
                if (value.getPrerequisites() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getPrerequisites());
                }
            }
        };
        this.__insertionAdapterOfCourseFinishModel = new EntityInsertionAdapter<CourseFinishModel>(__db) {
            @Override
            public String createQuery() {
                // Eighteen columns map to bind indexes 1 to 18 in this exact order; the read side
                // in getCoursesFinished looks the columns up by name, so only this list and the
                // binds must stay aligned.
                return "INSERT OR REPLACE INTO `coursesFinished`(`department`,`courseAbbreviation`,`year`,`semester`,`personalNumber`,`hasExam`,`exEvaluationValues`,`exDate`,`exEvaluation`,`exPoints`,`exAttempts`,`exLanguage`,`exExaminer`,`ccDate`,`ccEvaluation`,`ccAttempts`,`ccExaminer`,`ccRecognized`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CourseFinishModel value) {
                if (value.getDepartment() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDepartment());
                }
                if (value.getCourseAbbreviation() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getCourseAbbreviation());
                }
                // Year is a primitive int here, bound as a long with no null check.
                stmt.bindLong(3, value.getYear());
                if (value.getSemester() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getSemester());
                }
                if (value.getPersonalNumber() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getPersonalNumber());
                }
                final int _tmp;
                // hasExam is stored as 1 or 0, like the other boolean columns.
                _tmp = value.getHasExam() ? 1 : 0;
                stmt.bindLong(6, _tmp);
                if (value.getExEvaluationValues() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getExEvaluationValues());
                }
                // The converter's string form of exDate is what gets stored; whenever that string
                // is null, the column gets NULL.
                final String _tmp_1 = __databaseConverters.localDateToString(value.getExDate());
                if (_tmp_1 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, _tmp_1);
                }
                if (value.getExEvaluation() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getExEvaluation());
                }
                // exPoints is a boxed Double, so a null value becomes NULL and any other value is
                // unboxed into bindDouble.
                if (value.getExPoints() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindDouble(10, value.getExPoints());
                }
                // exAttempts is primitive and always bound, unlike the boxed ccAttempts further
                // down.
                stmt.bindLong(11, value.getExAttempts());
                if (value.getExLanguage() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getExLanguage());
                }
                if (value.getExExaminer() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getExExaminer());
                }
                // ccDate goes through the same converter path as exDate, with a null string stored
                // as NULL.
                final String _tmp_2 = __databaseConverters.localDateToString(value.getCcDate());
                if (_tmp_2 == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, _tmp_2);
                }
                if (value.getCcEvaluation() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getCcEvaluation());
                }
                // ccAttempts is a boxed Integer; null stays NULL, otherwise it is unboxed and
                // bound as a long.
                if (value.getCcAttempts() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindLong(16, value.getCcAttempts());
                }
                if (value.getCcExaminer() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getCcExaminer());
                }
                final int _tmp_3;
                // ccRecognized is stored as 1 or 0 and read back as != 0 in getCoursesFinished.
                _tmp_3 = value.getCcRecognized() ? 1 : 0;
                stmt.bindLong(18, _tmp_3);
            }
        };
        this.__preparedStmtOfDeleteAllCoursesFinished = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Without a WHERE clause, every row in coursesFinished is removed.
                final String _query = "DELETE FROM coursesFinished";
                return _query;
            }
        };
    }

    @Override
    public void insertCourseDetail(final CourseDetailModel course) {
        // The insert is committed only if setTransactionSuccessful is reached; if insert throws,
        // endTransaction in the finally block rolls the change back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfCourseDetailModel.insert(course);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void insertCoursesFinished(final List<CourseFinishModel> coursesFinished) {
        __db.beginTransaction();
        try {
            // The whole list is written inside one transaction, so a failure on any element leaves
            // none of them stored; an empty list commits a transaction that changes nothing.
            __insertionAdapterOfCourseFinishModel.insert(coursesFinished);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteAllCoursesFinished() {
        // The statement is acquired before the transaction and released only after endTransaction,
        // so it goes back to the shared slot even when the delete throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCoursesFinished.acquire();
        __db.beginTransaction();
        try {
            // The affected-row count is discarded; callers get no indication of how many rows were
            // removed.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteAllCoursesFinished.release(_stmt);
        }
    }

    @Override
    public LiveData<CourseDetailModel> getCourseDetail(final String department,
            final String courseAbbreviation) {
        // The SQL places courseAbbreviation first and department second, the reverse of the
        // method's parameter order, so bind index 1 takes courseAbbreviation. LIMIT 1 keeps at
        // most one matching row.
        final String _sql = "SELECT * FROM coursesDetails WHERE courseAbbreviation = ? AND department = ? LIMIT 1";
        // Takes a pooled query object sized for two arguments; it is reused by every compute of
        // the LiveData below and released only in finalize.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (courseAbbreviation == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, courseAbbreviation);
        }
        _argIndex = 2;
        if (department == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, department);
        }
        // ComputableLiveData runs compute on the database's query executor instead of the caller's
        // thread, and runs it again after each invalidate.
        return new ComputableLiveData<CourseDetailModel>(__db.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected CourseDetailModel compute() {
                // The observer is created and registered only on the first compute, so later
                // recomputes do not add duplicates. It is registered weakly, but this field keeps
                // it reachable for as long as the LiveData object is.
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("coursesDetails") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            // Any change to coursesDetails, including an insertCourseDetail call,
                            // marks the value stale and schedules a new compute.
                            invalidate();
                        }
                    };
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                // The same bound statement is queried on every compute, which is why it cannot be
                // released here.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column positions are found by name on each run; getColumnIndexOrThrow throws
                    // if the table lacks a column, for example after a schema change that drops
                    // it.
                    final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("department");
                    final int _cursorIndexOfCourseAbbreviation = _cursor.getColumnIndexOrThrow("courseAbbreviation");
                    final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
                    final int _cursorIndexOfCourseName = _cursor.getColumnIndexOrThrow("courseName");
                    final int _cursorIndexOfCourseFullName = _cursor.getColumnIndexOrThrow("courseFullName");
                    final int _cursorIndexOfIsTaughtInWinter = _cursor.getColumnIndexOrThrow("isTaughtInWinter");
                    final int _cursorIndexOfIsTaughtInSummer = _cursor.getColumnIndexOrThrow("isTaughtInSummer");
                    final int _cursorIndexOfCredits = _cursor.getColumnIndexOrThrow("credits");
                    final int _cursorIndexOfCourseObjectives = _cursor.getColumnIndexOrThrow("courseObjectives");
                    final int _cursorIndexOfContent = _cursor.getColumnIndexOrThrow("content");
                    final int _cursorIndexOfPrerequisites = _cursor.getColumnIndexOrThrow("prerequisites");
                    final CourseDetailModel _result;
                    // When no row matches, moveToFirst is false and the LiveData emits null rather
                    // than an empty model.
                    if (_cursor.moveToFirst()) {
                        final String _tmpDepartment;
                        _tmpDepartment = _cursor.getString(_cursorIndexOfDepartment);
                        final String _tmpCourseAbbreviation;
                        _tmpCourseAbbreviation = _cursor.getString(_cursorIndexOfCourseAbbreviation);
                        final String _tmpYear;
                        _tmpYear = _cursor.getString(_cursorIndexOfYear);
                        final String _tmpCourseName;
                        _tmpCourseName = _cursor.getString(_cursorIndexOfCourseName);
                        final String _tmpCourseFullName;
                        _tmpCourseFullName = _cursor.getString(_cursorIndexOfCourseFullName);
                        final boolean _tmpIsTaughtInWinter;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfIsTaughtInWinter);
                        // Any nonzero stored value reads as true, so both 1 and 2 give true and
                        // only 0 gives false.
                        _tmpIsTaughtInWinter = _tmp != 0;
                        final boolean _tmpIsTaughtInSummer;
                        final int _tmp_1;
                        _tmp_1 = _cursor.getInt(_cursorIndexOfIsTaughtInSummer);
                        _tmpIsTaughtInSummer = _tmp_1 != 0;
                        final int _tmpCredits;
                        _tmpCredits = _cursor.getInt(_cursorIndexOfCredits);
                        final String _tmpCourseObjectives;
                        _tmpCourseObjectives = _cursor.getString(_cursorIndexOfCourseObjectives);
                        final String _tmpContent;
                        _tmpContent = _cursor.getString(_cursorIndexOfContent);
                        final String _tmpPrerequisites;
                        _tmpPrerequisites = _cursor.getString(_cursorIndexOfPrerequisites);
                        // The constructor arguments must follow CourseDetailModel's parameter
                        // order; swapping two string fields here would still compile.
                        _result = new CourseDetailModel(_tmpDepartment,_tmpCourseAbbreviation,_tmpYear,_tmpCourseName,_tmpCourseFullName,_tmpIsTaughtInWinter,_tmpIsTaughtInSummer,_tmpCredits,_tmpCourseObjectives,_tmpContent,_tmpPrerequisites);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed on every run, including when a column lookup throws.
                    _cursor.close();
                }
            }

            // The pooled statement goes back to its pool only when this ComputableLiveData is
            // finalized by the garbage collector.
            @Override
            protected void finalize() {
                _statement.release();
            }
        }.getLiveData();
    }

    @Override
    public int getCourseDetailCount(final String department, final String courseAbbreviation) {
        // The SQL binds courseAbbreviation first and department second, the same order as
        // getCourseDetail uses.
        final String _sql = "SELECT COUNT(*) FROM coursesDetails WHERE courseAbbreviation = ? AND department = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (courseAbbreviation == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, courseAbbreviation);
        }
        _argIndex = 2;
        if (department == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, department);
        }
        // This query runs on the calling thread and returns directly, unlike the LiveData reads.
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _result;
            // COUNT(*) yields one row even when nothing matches, giving 0; the else branch only
            // returns 0 if the cursor somehow has no row at all.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            // Closing the cursor before releasing the statement returns the pooled query only
            // after its results are no longer read.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public LiveData<List<CourseFinishModel>> getCoursesFinished() {
        final String _sql = "SELECT * FROM coursesFinished";
        // The query has no parameters, so it is acquired with an argument count of 0.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return new ComputableLiveData<List<CourseFinishModel>>(__db.getQueryExecutor()) {
            private InvalidationTracker.Observer _observer;

            @Override
            protected List<CourseFinishModel> compute() {
                if (_observer == null) {
                    _observer = new InvalidationTracker.Observer("coursesFinished") {
                        @Override
                        public void onInvalidated(@NonNull Set<String> tables) {
                            invalidate();
                        }
                    };
                    // Watching coursesFinished means both insertCoursesFinished and
                    // deleteAllCoursesFinished trigger a fresh list for observers.
                    __db.getInvalidationTracker().addWeakObserver(_observer);
                }
                final Cursor _cursor = __db.query(_statement);
                try {
                    final int _cursorIndexOfDepartment = _cursor.getColumnIndexOrThrow("department");
                    final int _cursorIndexOfCourseAbbreviation = _cursor.getColumnIndexOrThrow("courseAbbreviation");
                    final int _cursorIndexOfYear = _cursor.getColumnIndexOrThrow("year");
                    final int _cursorIndexOfSemester = _cursor.getColumnIndexOrThrow("semester");
                    final int _cursorIndexOfPersonalNumber = _cursor.getColumnIndexOrThrow("personalNumber");
                    final int _cursorIndexOfHasExam = _cursor.getColumnIndexOrThrow("hasExam");
                    final int _cursorIndexOfExEvaluationValues = _cursor.getColumnIndexOrThrow("exEvaluationValues");
                    final int _cursorIndexOfExDate = _cursor.getColumnIndexOrThrow("exDate");
                    final int _cursorIndexOfExEvaluation = _cursor.getColumnIndexOrThrow("exEvaluation");
                    final int _cursorIndexOfExPoints = _cursor.getColumnIndexOrThrow("exPoints");
                    final int _cursorIndexOfExAttempts = _cursor.getColumnIndexOrThrow("exAttempts");
                    final int _cursorIndexOfExLanguage = _cursor.getColumnIndexOrThrow("exLanguage");
                    final int _cursorIndexOfExExaminer = _cursor.getColumnIndexOrThrow("exExaminer");
                    final int _cursorIndexOfCcDate = _cursor.getColumnIndexOrThrow("ccDate");
                    final int _cursorIndexOfCcEvaluation = _cursor.getColumnIndexOrThrow("ccEvaluation");
                    final int _cursorIndexOfCcAttempts = _cursor.getColumnIndexOrThrow("ccAttempts");
                    final int _cursorIndexOfCcExaminer = _cursor.getColumnIndexOrThrow("ccExaminer");
                    final int _cursorIndexOfCcRecognized = _cursor.getColumnIndexOrThrow("ccRecognized");
                    // The list is pre-sized to the cursor's row count to avoid regrowth while rows
                    // are added.
                    final List<CourseFinishModel> _result = new ArrayList<CourseFinishModel>(_cursor.getCount());
                    // moveToNext starts before the first row, so an empty table yields an empty
                    // list, never null.
                    while(_cursor.moveToNext()) {
                        final CourseFinishModel _item;
                        final String _tmpDepartment;
                        _tmpDepartment = _cursor.getString(_cursorIndexOfDepartment);
                        final String _tmpCourseAbbreviation;
                        _tmpCourseAbbreviation = _cursor.getString(_cursorIndexOfCourseAbbreviation);
                        final int _tmpYear;
                        // Year is read as an int here, matching the bindLong used on insert.
                        _tmpYear = _cursor.getInt(_cursorIndexOfYear);
                        final String _tmpSemester;
                        _tmpSemester = _cursor.getString(_cursorIndexOfSemester);
                        final String _tmpPersonalNumber;
                        _tmpPersonalNumber = _cursor.getString(_cursorIndexOfPersonalNumber);
                        final boolean _tmpHasExam;
                        final int _tmp;
                        _tmp = _cursor.getInt(_cursorIndexOfHasExam);
                        _tmpHasExam = _tmp != 0;
                        final String _tmpExEvaluationValues;
                        _tmpExEvaluationValues = _cursor.getString(_cursorIndexOfExEvaluationValues);
                        final LocalDate _tmpExDate;
                        final String _tmp_1;
                        _tmp_1 = _cursor.getString(_cursorIndexOfExDate);
                        // The stored string is turned back into a LocalDate by the same converter
                        // instance used on insert.
                        _tmpExDate = __databaseConverters.stringToLocalDate(_tmp_1);
                        final String _tmpExEvaluation;
                        _tmpExEvaluation = _cursor.getString(_cursorIndexOfExEvaluation);
                        final Double _tmpExPoints;
                        // Checking isNull first keeps a missing score as null instead of a numeric
                        // value from getDouble.
                        if (_cursor.isNull(_cursorIndexOfExPoints)) {
                            _tmpExPoints = null;
                        } else {
                            _tmpExPoints = _cursor.getDouble(_cursorIndexOfExPoints);
                        }
                        final int _tmpExAttempts;
                        // exAttempts is read as a primitive int with no null check, matching how
                        // it is always bound on insert.
                        _tmpExAttempts = _cursor.getInt(_cursorIndexOfExAttempts);
                        final String _tmpExLanguage;
                        _tmpExLanguage = _cursor.getString(_cursorIndexOfExLanguage);
                        final String _tmpExExaminer;
                        _tmpExExaminer = _cursor.getString(_cursorIndexOfExExaminer);
                        final LocalDate _tmpCcDate;
                        final String _tmp_2;
                        _tmp_2 = _cursor.getString(_cursorIndexOfCcDate);
                        // ccDate is restored through the same string-to-LocalDate conversion as
                        // exDate.
                        _tmpCcDate = __databaseConverters.stringToLocalDate(_tmp_2);
                        final String _tmpCcEvaluation;
                        _tmpCcEvaluation = _cursor.getString(_cursorIndexOfCcEvaluation);
                        final Integer _tmpCcAttempts;
                        // The same null check keeps an absent ccAttempts as null in the boxed
                        // Integer.
                        if (_cursor.isNull(_cursorIndexOfCcAttempts)) {
                            _tmpCcAttempts = null;
                        } else {
                            _tmpCcAttempts = _cursor.getInt(_cursorIndexOfCcAttempts);
                        }
                        final String _tmpCcExaminer;
                        _tmpCcExaminer = _cursor.getString(_cursorIndexOfCcExaminer);
                        final boolean _tmpCcRecognized;
                        final int _tmp_3;
                        _tmp_3 = _cursor.getInt(_cursorIndexOfCcRecognized);
                        // Any nonzero stored value reads as recognized.
                        _tmpCcRecognized = _tmp_3 != 0;
                        // The eighteen values are passed in CourseFinishModel's constructor order,
                        // which matches the insert column list.
                        _item = new CourseFinishModel(_tmpDepartment,_tmpCourseAbbreviation,_tmpYear,_tmpSemester,_tmpPersonalNumber,_tmpHasExam,_tmpExEvaluationValues,_tmpExDate,_tmpExEvaluation,_tmpExPoints,_tmpExAttempts,_tmpExLanguage,_tmpExExaminer,_tmpCcDate,_tmpCcEvaluation,_tmpCcAttempts,_tmpCcExaminer,_tmpCcRecognized);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // The cursor is closed after each compute, while the statement stays alive for
                    // later recomputes.
                    _cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // As in getCourseDetail, the statement goes back to its pool only when this
                // LiveData wrapper is finalized.
                _statement.release();
            }
        }.getLiveData();
    }
}
