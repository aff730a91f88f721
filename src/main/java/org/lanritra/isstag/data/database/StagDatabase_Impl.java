/*
 * Builds and opens the app's local SQLite database through the Room library, covering six tables:
 * course events, event teachers, course details, finished courses, exam dates and refresh records.
 * createOpenHelper hands Room's open helper a delegate that can create, drop and check those
 * tables, and the helper calls into it as the file is created or opened. Once the file is open,
 * the invalidation tracker watches the same six tables for writes. The four DAO getters each build
 * their DAO on first use and return that same object afterwards, all sharing this database.
 */
package org.lanritra.isstag.data.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;

import org.lanritra.isstag.data.dao.CourseDao;
import org.lanritra.isstag.data.dao.CourseDao_Impl;
import org.lanritra.isstag.data.dao.EventsDao;
import org.lanritra.isstag.data.dao.EventsDao_Impl;
import org.lanritra.isstag.data.dao.ExamsDao;
import org.lanritra.isstag.data.dao.ExamsDao_Impl;
import org.lanritra.isstag.data.dao.RefreshDao;
import org.lanritra.isstag.data.dao.RefreshDao_Impl;

/**
 * Concrete database class that Room instantiates. The schema it declares has to match the table
 * checks in validateMigration and the table list in createInvalidationTracker, or opening the
 * database fails.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StagDatabase_Impl extends StagDatabase {
  // Cached DAO, null until its getter first runs. It is volatile so that a thread reading it
  // outside the lock sees a fully built object.
  private volatile EventsDao _eventsDao;

  // Cached course DAO, set once by getCourseDao under the same locking scheme as the events DAO.
  private volatile CourseDao _courseDao;

  // Cached exams DAO, set once by getExamsDao.
  private volatile ExamsDao _examsDao;

  // Cached refresh DAO, set once by getRefreshDao.
  private volatile RefreshDao _refreshDao;

  // Room calls this once to get the helper that manages the SQLite file. The delegate below is the
  // only place that knows the table layout, and RoomOpenHelper decides which of its methods to run
  // depending on whether the file is new, current or needs migration.
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to Delegate is this schema's version. RoomOpenHelper compares it with the
    // version stored in the file to decide whether to create the tables or run migrations.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      // Runs on a brand-new file. Each statement uses IF NOT EXISTS, so running it against a file
      // that already has some of these tables does not throw.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT on id makes SQLite hand out ever-increasing ids that are never reused
        // after a delete. eventId is a separate column that can repeat across rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `courseEvents` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `eventId` INTEGER NOT NULL, `fullName` TEXT NOT NULL, `department` TEXT NOT NULL, `courseAbbreviation` TEXT NOT NULL, `buildingAbbreviation` TEXT, `room` TEXT, `type` TEXT NOT NULL, `timeFrom` TEXT, `timeTo` TEXT, `date` TEXT, `eventOwnerType` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `eventTeachers` (`teacherId` INTEGER NOT NULL, `name` TEXT NOT NULL, `surname` TEXT NOT NULL, `frontDegrees` TEXT NOT NULL, `backDegrees` TEXT NOT NULL, PRIMARY KEY(`teacherId`))");
        // The primary key spans department and courseAbbreviation together, so one abbreviation
        // can exist under several departments. Inserting the same pair twice breaks the key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `coursesDetails` (`department` TEXT NOT NULL, `courseAbbreviation` TEXT NOT NULL, `year` TEXT NOT NULL, `courseName` TEXT NOT NULL, `courseFullName` TEXT NOT NULL, `isTaughtInWinter` INTEGER NOT NULL, `isTaughtInSummer` INTEGER NOT NULL, `credits` INTEGER NOT NULL, `courseObjectives` TEXT, `content` TEXT, `prerequisites` TEXT, PRIMARY KEY(`department`, `courseAbbreviation`))");
        // The five-column key means a row is unique per person, semester, year, department and
        // course. The same course taken in two semesters produces two rows.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `coursesFinished` (`department` TEXT NOT NULL, `courseAbbreviation` TEXT NOT NULL, `year` INTEGER NOT NULL, `semester` TEXT NOT NULL, `personalNumber` TEXT NOT NULL, `hasExam` INTEGER NOT NULL, `exEvaluationValues` TEXT NOT NULL, `exDate` TEXT, `exEvaluation` TEXT NOT NULL, `exPoints` REAL, `exAttempts` INTEGER NOT NULL, `exLanguage` TEXT NOT NULL, `exExaminer` TEXT NOT NULL, `ccDate` TEXT, `ccEvaluation` TEXT, `ccAttempts` INTEGER, `ccExaminer` TEXT, `ccRecognized` INTEGER NOT NULL, PRIMARY KEY(`personalNumber`, `semester`, `year`, `department`, `courseAbbreviation`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `examDates` (`dateId` INTEGER NOT NULL, `teacherId` INTEGER NOT NULL, `department` TEXT NOT NULL, `courseAbbreviation` TEXT NOT NULL, `occupancy` INTEGER NOT NULL, `occupancyLimit` INTEGER, `examDateStart` TEXT NOT NULL, `examDateEnd` TEXT NOT NULL, `building` TEXT NOT NULL, `room` TEXT NOT NULL, `note` TEXT NOT NULL, `deadlineToRegister` TEXT NOT NULL, `deadlineToUnregister` TEXT NOT NULL, `registrationStart` TEXT, `registered` INTEGER NOT NULL, `canRegisterOrUnregister` INTEGER NOT NULL, `codeRegUnregAllowState` TEXT NOT NULL, `textRegUnregAllowState` TEXT, `studentNumber` TEXT NOT NULL, PRIMARY KEY(`dateId`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `refreshRecords` (`recordId` TEXT NOT NULL, `refreshTime` TEXT NOT NULL, PRIMARY KEY(`recordId`))");
        // Room's bookkeeping table, which holds the schema hash that is checked on every open.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id together with INSERT OR REPLACE keeps a single row in this table. The hash
        // string is the same one passed to RoomOpenHelper below, so both must change together
        // whenever the schema changes.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"25b549a1423eafa0376c4efd06351129\")");
      }

      // Used when Room falls back to rebuilding the schema. It drops only the six data tables, so
      // every row in them is lost.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `courseEvents`");
        _db.execSQL("DROP TABLE IF EXISTS `eventTeachers`");
        _db.execSQL("DROP TABLE IF EXISTS `coursesDetails`");
        _db.execSQL("DROP TABLE IF EXISTS `coursesFinished`");
        _db.execSQL("DROP TABLE IF EXISTS `examDates`");
        _db.execSQL("DROP TABLE IF EXISTS `refreshRecords`");
      }

      // Runs after createAllTables on a new file and passes the database to every callback
      // registered with the builder, in the order they were registered.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered with the builder, so the loop is
        // skipped.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, whether the file was just created, migrated or already current.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored before anything else here, so the invalidation tracker and the
        // callbacks below can already reach it through this instance.
        mDatabase = _db;
        // Sets up the tracker's bookkeeping on this connection. Without it, observers of the six
        // tables would never hear about writes.
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            // User callbacks run last, after the tracker is ready, so any writes they make are
            // tracked.
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Called after migrations have run. For each table it builds the expected layout, reads the
      // actual layout from the file and throws on the first mismatch, which stops the open instead
      // of letting queries run against a wrong schema.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The capacity of 12 equals this table's column count. Each Column records its name, its
        // SQL type, whether it is NOT NULL and its position in the primary key, where 0 means the
        // column is not part of the key.
        final HashMap<String, TableInfo.Column> _columnsCourseEvents = new HashMap<String, TableInfo.Column>(12);
        // id is the only key column here, so its position is 1.
        _columnsCourseEvents.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsCourseEvents.put("eventId", new TableInfo.Column("eventId", "INTEGER", true, 0));
        _columnsCourseEvents.put("fullName", new TableInfo.Column("fullName", "TEXT", true, 0));
        _columnsCourseEvents.put("department", new TableInfo.Column("department", "TEXT", true, 0));
        _columnsCourseEvents.put("courseAbbreviation", new TableInfo.Column("courseAbbreviation", "TEXT", true, 0));
        _columnsCourseEvents.put("buildingAbbreviation", new TableInfo.Column("buildingAbbreviation", "TEXT", false, 0));
        _columnsCourseEvents.put("room", new TableInfo.Column("room", "TEXT", false, 0));
        _columnsCourseEvents.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsCourseEvents.put("timeFrom", new TableInfo.Column("timeFrom", "TEXT", false, 0));
        _columnsCourseEvents.put("timeTo", new TableInfo.Column("timeTo", "TEXT", false, 0));
        _columnsCourseEvents.put("date", new TableInfo.Column("date", "TEXT", false, 0));
        _columnsCourseEvents.put("eventOwnerType", new TableInfo.Column("eventOwnerType", "TEXT", true, 0));
        // This table declares no foreign keys or indices, so the expected sets are empty. An index
        // added to the file by a migration would still make the comparison fail.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCourseEvents = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCourseEvents = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCourseEvents = new TableInfo("courseEvents", _columnsCourseEvents, _foreignKeysCourseEvents, _indicesCourseEvents);
        // Reads the table's current layout from the opened file, including its columns, foreign
        // keys and indices.
        final TableInfo _existingCourseEvents = TableInfo.read(_db, "courseEvents");
        // A missing table, an extra column, a changed nullability or a changed key order all make
        // equals false. The exception message prints both layouts so the difference can be seen.
        if (! _infoCourseEvents.equals(_existingCourseEvents)) {
          throw new IllegalStateException("Migration didn't properly handle courseEvents(org.lanritra.isstag.data.model.CourseEventModel).\n"
                  + " Expected:\n" + _infoCourseEvents + "\n"
                  + " Found:\n" + _existingCourseEvents);
        }
        // eventTeachers has five columns, and teacherId is its single key column.
        final HashMap<String, TableInfo.Column> _columnsEventTeachers = new HashMap<String, TableInfo.Column>(5);
        _columnsEventTeachers.put("teacherId", new TableInfo.Column("teacherId", "INTEGER", true, 1));
        _columnsEventTeachers.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsEventTeachers.put("surname", new TableInfo.Column("surname", "TEXT", true, 0));
        _columnsEventTeachers.put("frontDegrees", new TableInfo.Column("frontDegrees", "TEXT", true, 0));
        _columnsEventTeachers.put("backDegrees", new TableInfo.Column("backDegrees", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysEventTeachers = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesEventTeachers = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoEventTeachers = new TableInfo("eventTeachers", _columnsEventTeachers, _foreignKeysEventTeachers, _indicesEventTeachers);
        final TableInfo _existingEventTeachers = TableInfo.read(_db, "eventTeachers");
        if (! _infoEventTeachers.equals(_existingEventTeachers)) {
          throw new IllegalStateException("Migration didn't properly handle eventTeachers(org.lanritra.isstag.data.model.TeacherEventModel).\n"
                  + " Expected:\n" + _infoEventTeachers + "\n"
                  + " Found:\n" + _existingEventTeachers);
        }
        // The composite key is checked in order: department is position 1 and courseAbbreviation
        // is position 2, matching the PRIMARY KEY clause in createAllTables.
        final HashMap<String, TableInfo.Column> _columnsCoursesDetails = new HashMap<String, TableInfo.Column>(11);
        _columnsCoursesDetails.put("department", new TableInfo.Column("department", "TEXT", true, 1));
        _columnsCoursesDetails.put("courseAbbreviation", new TableInfo.Column("courseAbbreviation", "TEXT", true, 2));
        _columnsCoursesDetails.put("year", new TableInfo.Column("year", "TEXT", true, 0));
        _columnsCoursesDetails.put("courseName", new TableInfo.Column("courseName", "TEXT", true, 0));
        _columnsCoursesDetails.put("courseFullName", new TableInfo.Column("courseFullName", "TEXT", true, 0));
        _columnsCoursesDetails.put("isTaughtInWinter", new TableInfo.Column("isTaughtInWinter", "INTEGER", true, 0));
        _columnsCoursesDetails.put("isTaughtInSummer", new TableInfo.Column("isTaughtInSummer", "INTEGER", true, 0));
        _columnsCoursesDetails.put("credits", new TableInfo.Column("credits", "INTEGER", true, 0));
        _columnsCoursesDetails.put("courseObjectives", new TableInfo.Column("courseObjectives", "TEXT", false, 0));
        _columnsCoursesDetails.put("content", new TableInfo.Column("content", "TEXT", false, 0));
        _columnsCoursesDetails.put("prerequisites", new TableInfo.Column("prerequisites", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCoursesDetails = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCoursesDetails = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCoursesDetails = new TableInfo("coursesDetails", _columnsCoursesDetails, _foreignKeysCoursesDetails, _indicesCoursesDetails);
        final TableInfo _existingCoursesDetails = TableInfo.read(_db, "coursesDetails");
        if (! _infoCoursesDetails.equals(_existingCoursesDetails)) {
          throw new IllegalStateException("Migration didn't properly handle coursesDetails(org.lanritra.isstag.data.model.CourseDetailModel).\n"
                  + " Expected:\n" + _infoCoursesDetails + "\n"
                  + " Found:\n" + _existingCoursesDetails);
        }
        // The key positions follow the order of the PRIMARY KEY clause, not the order of the
        // columns. personalNumber is 1, semester 2, year 3, department 4 and courseAbbreviation 5,
        // even though department is listed first.
        final HashMap<String, TableInfo.Column> _columnsCoursesFinished = new HashMap<String, TableInfo.Column>(18);
        _columnsCoursesFinished.put("department", new TableInfo.Column("department", "TEXT", true, 4));
        _columnsCoursesFinished.put("courseAbbreviation", new TableInfo.Column("courseAbbreviation", "TEXT", true, 5));
        _columnsCoursesFinished.put("year", new TableInfo.Column("year", "INTEGER", true, 3));
        _columnsCoursesFinished.put("semester", new TableInfo.Column("semester", "TEXT", true, 2));
        _columnsCoursesFinished.put("personalNumber", new TableInfo.Column("personalNumber", "TEXT", true, 1));
        _columnsCoursesFinished.put("hasExam", new TableInfo.Column("hasExam", "INTEGER", true, 0));
        _columnsCoursesFinished.put("exEvaluationValues", new TableInfo.Column("exEvaluationValues", "TEXT", true, 0));
        _columnsCoursesFinished.put("exDate", new TableInfo.Column("exDate", "TEXT", false, 0));
        _columnsCoursesFinished.put("exEvaluation", new TableInfo.Column("exEvaluation", "TEXT", true, 0));
        // exPoints is the only REAL column. Like ccAttempts it may be null, so its NOT NULL flag
        // is false.
        _columnsCoursesFinished.put("exPoints", new TableInfo.Column("exPoints", "REAL", false, 0));
        _columnsCoursesFinished.put("exAttempts", new TableInfo.Column("exAttempts", "INTEGER", true, 0));
        _columnsCoursesFinished.put("exLanguage", new TableInfo.Column("exLanguage", "TEXT", true, 0));
        _columnsCoursesFinished.put("exExaminer", new TableInfo.Column("exExaminer", "TEXT", true, 0));
        _columnsCoursesFinished.put("ccDate", new TableInfo.Column("ccDate", "TEXT", false, 0));
        _columnsCoursesFinished.put("ccEvaluation", new TableInfo.Column("ccEvaluation", "TEXT", false, 0));
        _columnsCoursesFinished.put("ccAttempts", new TableInfo.Column("ccAttempts", "INTEGER", false, 0));
        _columnsCoursesFinished.put("ccExaminer", new TableInfo.Column("ccExaminer", "TEXT", false, 0));
        _columnsCoursesFinished.put("ccRecognized", new TableInfo.Column("ccRecognized", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCoursesFinished = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCoursesFinished = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCoursesFinished = new TableInfo("coursesFinished", _columnsCoursesFinished, _foreignKeysCoursesFinished, _indicesCoursesFinished);
        final TableInfo _existingCoursesFinished = TableInfo.read(_db, "coursesFinished");
        if (! _infoCoursesFinished.equals(_existingCoursesFinished)) {
          throw new IllegalStateException("Migration didn't properly handle coursesFinished(org.lanritra.isstag.data.model.CourseFinishModel).\n"
                  + " Expected:\n" + _infoCoursesFinished + "\n"
                  + " Found:\n" + _existingCoursesFinished);
        }
        // examDates has 19 columns keyed by dateId alone. Its nullable columns are occupancyLimit,
        // registrationStart and textRegUnregAllowState.
        final HashMap<String, TableInfo.Column> _columnsExamDates = new HashMap<String, TableInfo.Column>(19);
        _columnsExamDates.put("dateId", new TableInfo.Column("dateId", "INTEGER", true, 1));
        _columnsExamDates.put("teacherId", new TableInfo.Column("teacherId", "INTEGER", true, 0));
        _columnsExamDates.put("department", new TableInfo.Column("department", "TEXT", true, 0));
        _columnsExamDates.put("courseAbbreviation", new TableInfo.Column("courseAbbreviation", "TEXT", true, 0));
        _columnsExamDates.put("occupancy", new TableInfo.Column("occupancy", "INTEGER", true, 0));
        _columnsExamDates.put("occupancyLimit", new TableInfo.Column("occupancyLimit", "INTEGER", false, 0));
        _columnsExamDates.put("examDateStart", new TableInfo.Column("examDateStart", "TEXT", true, 0));
        _columnsExamDates.put("examDateEnd", new TableInfo.Column("examDateEnd", "TEXT", true, 0));
        _columnsExamDates.put("building", new TableInfo.Column("building", "TEXT", true, 0));
        _columnsExamDates.put("room", new TableInfo.Column("room", "TEXT", true, 0));
        _columnsExamDates.put("note", new TableInfo.Column("note", "TEXT", true, 0));
        _columnsExamDates.put("deadlineToRegister", new TableInfo.Column("deadlineToRegister", "TEXT", true, 0));
        _columnsExamDates.put("deadlineToUnregister", new TableInfo.Column("deadlineToUnregister", "TEXT", true, 0));
        _columnsExamDates.put("registrationStart", new TableInfo.Column("registrationStart", "TEXT", false, 0));
        _columnsExamDates.put("registered", new TableInfo.Column("registered", "INTEGER", true, 0));
        _columnsExamDates.put("canRegisterOrUnregister", new TableInfo.Column("canRegisterOrUnregister", "INTEGER", true, 0));
        _columnsExamDates.put("codeRegUnregAllowState", new TableInfo.Column("codeRegUnregAllowState", "TEXT", true, 0));
        _columnsExamDates.put("textRegUnregAllowState", new TableInfo.Column("textRegUnregAllowState", "TEXT", false, 0));
        _columnsExamDates.put("studentNumber", new TableInfo.Column("studentNumber", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysExamDates = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesExamDates = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoExamDates = new TableInfo("examDates", _columnsExamDates, _foreignKeysExamDates, _indicesExamDates);
        final TableInfo _existingExamDates = TableInfo.read(_db, "examDates");
        if (! _infoExamDates.equals(_existingExamDates)) {
          throw new IllegalStateException("Migration didn't properly handle examDates(org.lanritra.isstag.data.model.ExamDateModel).\n"
                  + " Expected:\n" + _infoExamDates + "\n"
                  + " Found:\n" + _existingExamDates);
        }
        // refreshRecords is keyed by its text recordId, so writing the same recordId again hits
        // the same key.
        final HashMap<String, TableInfo.Column> _columnsRefreshRecords = new HashMap<String, TableInfo.Column>(2);
        _columnsRefreshRecords.put("recordId", new TableInfo.Column("recordId", "TEXT", true, 1));
        _columnsRefreshRecords.put("refreshTime", new TableInfo.Column("refreshTime", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRefreshRecords = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRefreshRecords = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRefreshRecords = new TableInfo("refreshRecords", _columnsRefreshRecords, _foreignKeysRefreshRecords, _indicesRefreshRecords);
        final TableInfo _existingRefreshRecords = TableInfo.read(_db, "refreshRecords");
        if (! _infoRefreshRecords.equals(_existingRefreshRecords)) {
          throw new IllegalStateException("Migration didn't properly handle refreshRecords(org.lanritra.isstag.data.model.RefreshRecordModel).\n"
                  + " Expected:\n" + _infoRefreshRecords + "\n"
                  + " Found:\n" + _existingRefreshRecords);
        }
      }
    }, "25b549a1423eafa0376c4efd06351129", "8caa64574f931efd6872676457c9f94c");
    // The helper configuration takes its context and file name from Room's configuration. The file
    // name is taken from the configuration as given.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory comes from the builder's configuration, so this code does not choose the
    // underlying SQLite helper.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  // Builds the tracker that notifies observers when writes touch these tables.
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only the six listed tables are tracked, and room_master_table is not among them. A new table
    // has to be added to this list as well as to the schema methods.
    return new InvalidationTracker(this, "courseEvents","eventTeachers","coursesDetails","coursesFinished","examDates","refreshRecords");
  }

  // Deletes every row from the six tables in one transaction while keeping the tables themselves.
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and the VACUUM below run
    // synchronously on the calling thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // Using the database's own beginTransaction instead of the raw connection keeps Room's
    // transaction bookkeeping in step with the deletes.
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `courseEvents`");
      _db.execSQL("DELETE FROM `eventTeachers`");
      _db.execSQL("DELETE FROM `coursesDetails`");
      _db.execSQL("DELETE FROM `coursesFinished`");
      _db.execSQL("DELETE FROM `examDates`");
      _db.execSQL("DELETE FROM `refreshRecords`");
      // If any DELETE throws, this line is skipped and endTransaction rolls back every delete made
      // so far.
      super.setTransactionSuccessful();
    } finally {
      // Commits or rolls back the transaction. Either way, the steps below still run, because they
      // sit inside the finally block.
      super.endTransaction();
      // Forces a full checkpoint so the write-ahead log is copied back into the main file before
      // VACUUM. The cursor is closed straight away because only the side effect is needed.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite refuses to VACUUM inside a transaction. This check skips it when a caller already
      // holds an outer transaction, so clearAllTables can still finish in that case.
      if (!_db.inTransaction()) {
        // Rebuilds the file so the space freed by the deletes is returned instead of staying
        // reserved.
        _db.execSQL("VACUUM");
      }
    }
  }

  // Uses double-checked locking. The first read avoids the lock once the DAO exists, and the
  // second read inside the lock stops two threads from each building a DAO.
  @Override
  public EventsDao getEventsDao() {
    if (_eventsDao != null) {
      return _eventsDao;
    } else {
      // Locks on the database itself, so all four getters share one lock. Only one of them can be
      // building its DAO at any moment.
      synchronized(this) {
        if(_eventsDao == null) {
          _eventsDao = new EventsDao_Impl(this);
        }
        return _eventsDao;
      }
    }
  }

  // Same lazy pattern as getEventsDao: at most one CourseDao_Impl is built per database instance.
  @Override
  public CourseDao getCourseDao() {
    if (_courseDao != null) {
      return _courseDao;
    } else {
      synchronized(this) {
        if(_courseDao == null) {
          _courseDao = new CourseDao_Impl(this);
        }
        return _courseDao;
      }
    }
  }

  // Builds ExamsDao_Impl once on first call and returns that same object on later calls.
  @Override
  public ExamsDao getExamsDao() {
    if (_examsDao != null) {
      return _examsDao;
    } else {
      synchronized(this) {
        if(_examsDao == null) {
          _examsDao = new ExamsDao_Impl(this);
        }
        return _examsDao;
      }
    }
  }

  // Builds RefreshDao_Impl once, holding the same database reference as the other three DAOs.
  @Override
  public RefreshDao getRefreshDao() {
    if (_refreshDao != null) {
      return _refreshDao;
    } else {
      synchronized(this) {
        if(_refreshDao == null) {
          _refreshDao = new RefreshDao_Impl(this);
        }
        return _refreshDao;
      }
    }
  }
}
