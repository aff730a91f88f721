/*
 * Stores and looks up refresh records in the refreshRecords table through Room, each holding a
 * record id and a refresh time kept as converter text. insertRefreshRecord writes one record in a
 * transaction, replacing a conflicting row, and getRefreshMethodByRecordId reads it back by id or
 * returns null.
 */
package org.lanritra.isstag.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.joda.time.LocalDateTime;
import org.lanritra.isstag.data.model.RefreshRecordModel;
import org.lanritra.isstag.utils.DatabaseConverters;

public final class RefreshDao_Impl extends RefreshDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapterOfRefreshRecordModel;

  private final DatabaseConverters databaseConverters = new DatabaseConverters();

  public RefreshDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfRefreshRecordModel = new EntityInsertionAdapter<RefreshRecordModel>(__db) {
      @Override
      public String createQuery() {
        // A row that clashes on a primary or unique key is replaced, so writing a record again
        // updates its refreshTime instead of failing.
        return "INSERT OR REPLACE INTO `refreshRecords`(`recordId`,`refreshTime`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, RefreshRecordModel value) {
        if (value.getRecordId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getRecordId());
        }
        final String _tmp;
        // Refresh time is stored as converter text; a null conversion result is written as NULL.
        _tmp = databaseConverters.localDateTimeToString(value.getRefreshTime());
        if (_tmp == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, _tmp);
        }
      }
    };
  }

  @Override
  public void insertRefreshRecord(RefreshRecordModel refreshRecord) {
    db.beginTransaction();
    try {
      // An exception during insert skips setTransactionSuccessful, so endTransaction rolls the
      // write back.
      insertionAdapterOfRefreshRecordModel.insert(refreshRecord);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public RefreshRecordModel getRefreshMethodByRecordId(String recordId) {
    final String _sql = "SELECT * FROM refreshRecords WHERE recordId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL, and recordId = NULL never matches in SQL, so the method then returns
    // null.
    if (recordId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, recordId);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("recordId");
      final int _cursorIndexOfRefreshTime = _cursor.getColumnIndexOrThrow("refreshTime");
      final RefreshRecordModel _result;
      // Only the first matching row is read; with no match the result is null rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        final String _tmpRecordId;
        _tmpRecordId = _cursor.getString(_cursorIndexOfRecordId);
        final LocalDateTime _tmpRefreshTime;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfRefreshTime);
        _tmpRefreshTime = databaseConverters.stringToLocalDateTime(_tmp);
        _result = new RefreshRecordModel(_tmpRecordId,_tmpRefreshTime);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Cursor and pooled query are freed in finally whether mapping succeeds or throws.
      _cursor.close();
      _statement.release();
    }
  }
}
