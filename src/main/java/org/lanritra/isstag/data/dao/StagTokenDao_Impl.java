/*
 * Saves and loads token rows in the stagToken table through Room, keeping the expiration date-time
 * as converter text next to the school name and service URL. insertToken writes one model in a
 * transaction, replacing any row that conflicts on a key, and getStagToken reads a single row back
 * as a StagTokenModel or null when the table is empty. Both sides share one DatabaseConverters
 * instance, so the date is parsed by the same converter that formatted it.
 */
package org.lanritra.isstag.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import org.joda.time.LocalDateTime;
import org.lanritra.isstag.data.model.StagTokenModel;
import org.lanritra.isstag.utils.DatabaseConverters;

public final class StagTokenDao_Impl extends StagTokenDao {
  private final RoomDatabase db;

  private final EntityInsertionAdapter insertionAdapterOfStagTokenModel;

  private final DatabaseConverters databaseConverters = new DatabaseConverters();

  public StagTokenDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfStagTokenModel = new EntityInsertionAdapter<StagTokenModel>(__db) {
      @Override
      public String createQuery() {
        // OR REPLACE turns a second insert with a clashing key into an overwrite; the five
        // placeholders are filled by bind in this column order.
        return "INSERT OR REPLACE INTO `stagToken`(`id`,`token`,`dateExpiration`,`schoolName`,`schoolWsUrl`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StagTokenModel value) {
        // id is bound directly with bindLong and has no null branch, unlike the text columns
        // below.
        stmt.bindLong(1, value.getId());
        if (value.getToken() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getToken());
        }
        final String _tmp;
        // A null converter result is stored as NULL.
        _tmp = databaseConverters.localDateTimeToString(value.getDateExpiration());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, _tmp);
        }
        if (value.getSchoolName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getSchoolName());
        }
        if (value.getSchoolWsUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getSchoolWsUrl());
        }
      }
    };
  }

  @Override
  public void insertToken(StagTokenModel token) {
    db.beginTransaction();
    try {
      // A failure inside insert leaves the transaction unmarked, so endTransaction rolls it back.
      insertionAdapterOfStagTokenModel.insert(token);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public StagTokenModel getStagToken() {
    // LIMIT 1 with no ORDER BY reads at most one row; if the table holds several, SQL does not
    // define which one comes first.
    final String _sql = "SELECT * FROM stagToken LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfToken = _cursor.getColumnIndexOrThrow("token");
      final int _cursorIndexOfDateExpiration = _cursor.getColumnIndexOrThrow("dateExpiration");
      final int _cursorIndexOfSchoolName = _cursor.getColumnIndexOrThrow("schoolName");
      final int _cursorIndexOfSchoolWsUrl = _cursor.getColumnIndexOrThrow("schoolWsUrl");
      final StagTokenModel _result;
      // An empty table gives null instead of throwing, so callers must handle a missing token.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpToken;
        _tmpToken = _cursor.getString(_cursorIndexOfToken);
        final LocalDateTime _tmpDateExpiration;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfDateExpiration);
        _tmpDateExpiration = databaseConverters.stringToLocalDateTime(_tmp);
        final String _tmpSchoolName;
        _tmpSchoolName = _cursor.getString(_cursorIndexOfSchoolName);
        final String _tmpSchoolWsUrl;
        _tmpSchoolWsUrl = _cursor.getString(_cursorIndexOfSchoolWsUrl);
        _result = new StagTokenModel(_tmpId,_tmpToken,_tmpDateExpiration,_tmpSchoolName,_tmpSchoolWsUrl);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both the cursor and the pooled query are released here, even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }
}
