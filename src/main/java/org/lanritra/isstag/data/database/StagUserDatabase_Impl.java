/*
 * Defines the Room database that holds the stagUserInfo and stagToken tables at schema version 1,
 * and hands out one DAO for each. createOpenHelper builds a RoomOpenHelper whose delegate creates
 * and drops both tables. After a migration, the delegate checks that both tables match the
 * expected schema. On open, it stores the database and starts the invalidation tracker before any
 * registered callbacks run. The two DAO getters build their objects lazily, at most once per
 * database instance, under a lock on the database.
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

import org.lanritra.isstag.data.dao.StagTokenDao;
import org.lanritra.isstag.data.dao.StagTokenDao_Impl;
import org.lanritra.isstag.data.dao.StagUserDao;
import org.lanritra.isstag.data.dao.StagUserDao_Impl;

/**
 * Room implementation of StagUserDatabase, schema version 1: the stagUserInfo and stagToken tables.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class StagUserDatabase_Impl extends StagUserDatabase {
  // volatile so the unlocked first read in getStagUserDao sees a fully built DAO, even when
  // another thread created it.
  private volatile StagUserDao _stagUserDao;

  private volatile StagTokenDao _stagTokenDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the delegate is the schema version Room compares against the stored one when
    // opening.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // In stagUserInfo, only katedra and ucitIdno may be NULL, and id autoincrements.
        // stagToken's id is a plain INTEGER primary key without AUTOINCREMENT.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stagUserInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userName` TEXT NOT NULL, `role` TEXT NOT NULL, `roleNazev` TEXT NOT NULL, `fakulta` TEXT NOT NULL, `katedra` TEXT, `ucitIdno` TEXT, `aktivni` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `stagToken` (`id` INTEGER NOT NULL, `token` TEXT NOT NULL, `dateExpiration` TEXT NOT NULL, `schoolName` TEXT NOT NULL, `schoolWsUrl` TEXT NOT NULL, PRIMARY KEY(`id`))");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"b489e80051c34973916fc6e069244686\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops only the two entity tables; the bookkeeping table created above is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `stagUserInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `stagToken`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered; otherwise each one gets onCreate
        // in list order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the tracker initialized before the callbacks run. A callback that
        // works through this database therefore already finds it open and tracked.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // The expected schema is built by hand. Each Column gives the name, the type, the NOT NULL
        // flag and the primary-key position: 1 for id, 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsStagUserInfo = new HashMap<String, TableInfo.Column>(8);
        _columnsStagUserInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsStagUserInfo.put("userName", new TableInfo.Column("userName", "TEXT", true, 0));
        _columnsStagUserInfo.put("role", new TableInfo.Column("role", "TEXT", true, 0));
        _columnsStagUserInfo.put("roleNazev", new TableInfo.Column("roleNazev", "TEXT", true, 0));
        _columnsStagUserInfo.put("fakulta", new TableInfo.Column("fakulta", "TEXT", true, 0));
        _columnsStagUserInfo.put("katedra", new TableInfo.Column("katedra", "TEXT", false, 0));
        _columnsStagUserInfo.put("ucitIdno", new TableInfo.Column("ucitIdno", "TEXT", false, 0));
        _columnsStagUserInfo.put("aktivni", new TableInfo.Column("aktivni", "TEXT", true, 0));
        final TableInfo _infoStagUserInfo = new TableInfo("stagUserInfo", _columnsStagUserInfo, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingStagUserInfo = TableInfo.read(_db, "stagUserInfo");
        // Any difference between the expected table and the one read from disk throws, with both
        // printed in the message. This covers columns, types, nullability, keys, foreign keys and
        // indices.
        if (! _infoStagUserInfo.equals(_existingStagUserInfo)) {
          throw new IllegalStateException("Migration didn't properly handle stagUserInfo(org.lanritra.isstag.data.model.StagUserInfoModel).\n"
                  + " Expected:\n" + _infoStagUserInfo + "\n"
                  + " Found:\n" + _existingStagUserInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsStagToken = new HashMap<String, TableInfo.Column>(5);
        _columnsStagToken.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsStagToken.put("token", new TableInfo.Column("token", "TEXT", true, 0));
        _columnsStagToken.put("dateExpiration", new TableInfo.Column("dateExpiration", "TEXT", true, 0));
        _columnsStagToken.put("schoolName", new TableInfo.Column("schoolName", "TEXT", true, 0));
        _columnsStagToken.put("schoolWsUrl", new TableInfo.Column("schoolWsUrl", "TEXT", true, 0));
        final TableInfo _infoStagToken = new TableInfo("stagToken", _columnsStagToken, new HashSet<TableInfo.ForeignKey>(0), new HashSet<TableInfo.Index>(0));
        final TableInfo _existingStagToken = TableInfo.read(_db, "stagToken");
        if (! _infoStagToken.equals(_existingStagToken)) {
          throw new IllegalStateException("Migration didn't properly handle stagToken(org.lanritra.isstag.data.model.StagTokenModel).\n"
                  + " Expected:\n" + _infoStagToken + "\n"
                  + " Found:\n" + _existingStagToken);
        }
      }
    }, "b489e80051c34973916fc6e069244686", "0d633c67a1e3b718cc7260404b0e98d2");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Observers can watch changes to either table by its name.
    return new InvalidationTracker(this, "stagUserInfo","stagToken");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, so the deletes, checkpoint and VACUUM below run on a
    // worker thread.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `stagUserInfo`");
      _db.execSQL("DELETE FROM `stagToken`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint copies logged pages into the main file.
      // VACUUM, which SQLite refuses inside a transaction, runs only when no enclosing transaction
      // is still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public StagUserDao getStagUserDao() {
    // Double-checked locking: the common path reads the volatile field without a lock, and the
    // second check inside synchronized stops two threads from each building a DAO.
    if (_stagUserDao != null) {
      return _stagUserDao;
    } else {
      synchronized(this) {
        if(_stagUserDao == null) {
          _stagUserDao = new StagUserDao_Impl(this);
        }
        return _stagUserDao;
      }
    }
  }

  @Override
  public StagTokenDao getStagTokenDao() {
    if (_stagTokenDao != null) {
      return _stagTokenDao;
    } else {
      synchronized(this) {
        if(_stagTokenDao == null) {
          _stagTokenDao = new StagTokenDao_Impl(this);
        }
        return _stagTokenDao;
      }
    }
  }
}
