/*
 * Sets up an SQLite database holding one table, canteenMeals, and hands out its DAO.
 * createOpenHelper wires a RoomOpenHelper delegate at schema version 1, and the open helper itself
 * comes from the factory in the configuration. The delegate creates or drops the table and
 * forwards create and open events to the registered callbacks. After a migration it compares the
 * live table with the expected column list and fails if they differ. clearAllTables empties the
 * table, and getCanteenDao lazily builds one CanteenDao_Impl that all callers share.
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

import org.lanritra.isstag.data.dao.CanteenDao;
import org.lanritra.isstag.data.dao.CanteenDao_Impl;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ExternalDatabase_Impl extends ExternalDatabase {
  // Volatile so the unlocked read in getCanteenDao sees a fully built instance published by
  // another thread.
  private volatile CanteenDao _canteenDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate(1) declares schema version 1. The two hash strings passed after the delegate let
    // RoomOpenHelper compare the identity stored in the file with this schema.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `canteenMeals` (`mealId` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `number` INTEGER NOT NULL, `name` TEXT NOT NULL, `date` TEXT NOT NULL, `foodType` TEXT NOT NULL, `externalPrice` INTEGER NOT NULL, `employeePrice` INTEGER NOT NULL, `studentPrice` INTEGER NOT NULL, `allergensIds` TEXT NOT NULL, `allergens` TEXT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // OR REPLACE keeps a single identity row even if creation runs again on an existing file.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"96417e2cd39d4f41548af1e5d5b3a47d\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only canteenMeals is dropped. The identity table is left in place.
        _db.execSQL("DROP TABLE IF EXISTS `canteenMeals`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database reference is stored and the invalidation tracker is set up on this
        // connection before any user onOpen callback runs.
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
        // In each Column the last argument is the primary-key position: 1 for mealId, 0 for every
        // other column. All ten columns are marked not null, matching the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsCanteenMeals = new HashMap<String, TableInfo.Column>(10);
        _columnsCanteenMeals.put("mealId", new TableInfo.Column("mealId", "INTEGER", true, 1));
        _columnsCanteenMeals.put("number", new TableInfo.Column("number", "INTEGER", true, 0));
        _columnsCanteenMeals.put("name", new TableInfo.Column("name", "TEXT", true, 0));
        _columnsCanteenMeals.put("date", new TableInfo.Column("date", "TEXT", true, 0));
        _columnsCanteenMeals.put("foodType", new TableInfo.Column("foodType", "TEXT", true, 0));
        _columnsCanteenMeals.put("externalPrice", new TableInfo.Column("externalPrice", "INTEGER", true, 0));
        _columnsCanteenMeals.put("employeePrice", new TableInfo.Column("employeePrice", "INTEGER", true, 0));
        _columnsCanteenMeals.put("studentPrice", new TableInfo.Column("studentPrice", "INTEGER", true, 0));
        _columnsCanteenMeals.put("allergensIds", new TableInfo.Column("allergensIds", "TEXT", true, 0));
        _columnsCanteenMeals.put("allergens", new TableInfo.Column("allergens", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCanteenMeals = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCanteenMeals = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCanteenMeals = new TableInfo("canteenMeals", _columnsCanteenMeals, _foreignKeysCanteenMeals, _indicesCanteenMeals);
        final TableInfo _existingCanteenMeals = TableInfo.read(_db, "canteenMeals");
        // Any difference in columns, types, nullability, keys or indices throws, and the message
        // prints the expected and found layouts.
        if (! _infoCanteenMeals.equals(_existingCanteenMeals)) {
          throw new IllegalStateException("Migration didn't properly handle canteenMeals(org.lanritra.isstag.data.model.CanteenMealModel).\n"
                  + " Expected:\n" + _infoCanteenMeals + "\n"
                  + " Found:\n" + _existingCanteenMeals);
        }
      }
    }, "96417e2cd39d4f41548af1e5d5b3a47d", "f560bb54de7c527be58a2f29d3555280");
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Only writes to canteenMeals trigger notifications to observers.
    return new InvalidationTracker(this, "canteenMeals");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread because the delete, checkpoint and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `canteenMeals`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs in finally, so the checkpoint and VACUUM happen even if the delete failed. VACUUM is
      // skipped while an enclosing transaction is still open, because SQLite cannot vacuum inside
      // one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CanteenDao getCanteenDao() {
    // The fast path skips the lock. The second null check inside synchronized stops two racing
    // threads from each creating a DAO.
    if (_canteenDao != null) {
      return _canteenDao;
    } else {
      synchronized(this) {
        if(_canteenDao == null) {
          _canteenDao = new CanteenDao_Impl(this);
        }
        return _canteenDao;
      }
    }
  }
}
