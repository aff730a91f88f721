/*
 * Stores and reads user-info rows in the stagUserInfo table through a Room RoomDatabase. The
 * constructor builds one insertion adapter whose bind method copies each model field into a
 * statement parameter, and insertUserInfo runs that adapter inside a transaction. The two read
 * methods run SELECT queries, resolve column indexes by name, and rebuild a model from each cursor
 * row. The field ucitIdno is written and read as text through the shared DatabaseConverters
 * instance. Each query closes its cursor and releases its statement in a finally block.
 */
package org.lanritra.isstag.data.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import org.lanritra.isstag.data.model.StagUserInfoModel;
import org.lanritra.isstag.utils.DatabaseConverters;

@SuppressWarnings({"unchecked", "deprecation"})
public final class StagUserDao_Impl extends StagUserDao {
  private final RoomDatabase db;

  // Built once in the constructor and reused for every insert, so the SQL and field binding live
  // in one place.
  private final EntityInsertionAdapter __insertionAdapterOfStagUserInfoModel;

  // One converter instance is shared by bind and both readers, so ucitIdno goes through the same
  // number-to-string and string-to-number pair in both directions.
  private final DatabaseConverters databaseConverters = new DatabaseConverters();

  public StagUserDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.__insertionAdapterOfStagUserInfoModel = new EntityInsertionAdapter<StagUserInfoModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) sends NULL instead of 0 for the id, so a model with id 0 does not pin the
        // key to 0. OR REPLACE makes a row that conflicts on a unique column (for example id 5
        // when row 5 exists) overwrite the old row instead of failing.
        return "INSERT OR REPLACE INTO `stagUserInfo`(`id`,`userName`,`role`,`roleNazev`,`fakulta`,`katedra`,`ucitIdno`,`aktivni`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, StagUserInfoModel value) {
        // The id is a primitive long and needs no null check. Placeholder indexes 1 to 8 must
        // follow the column order in createQuery, so adding a column means shifting both.
        stmt.bindLong(1, value.getId());
        if (value.getUserName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getUserName());
        }
        if (value.getRole() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getRole());
        }
        if (value.getRoleNazev() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getRoleNazev());
        }
        if (value.getFakulta() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getFakulta());
        }
        if (value.getKatedra() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getKatedra());
        }
        final String _tmp;
        // When the converter returns null, the column gets SQL NULL rather than a string.
        _tmp = databaseConverters.numberToString(value.getUcitIdno());
        if (_tmp == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, _tmp);
        }
        if (value.getAktivni() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getAktivni());
        }
      }
    };
  }

  @Override
  public void insertUserInfo(StagUserInfoModel data) {
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back.
    db.beginTransaction();
    try {
      __insertionAdapterOfStagUserInfoModel.insert(data);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public List<StagUserInfoModel> getUserInfos() {
    final String _sql = "SELECT * FROM stagUserInfo";
    // The statement takes no bind arguments because the query has no placeholders.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    final Cursor _cursor = db.query(_statement);
    try {
      // Indexes are looked up by name once, before the loop. getColumnIndexOrThrow throws if the
      // table lacks a column, so a schema mismatch fails before any row is read.
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      final int _cursorIndexOfRoleNazev = _cursor.getColumnIndexOrThrow("roleNazev");
      final int _cursorIndexOfFakulta = _cursor.getColumnIndexOrThrow("fakulta");
      final int _cursorIndexOfKatedra = _cursor.getColumnIndexOrThrow("katedra");
      final int _cursorIndexOfUcitIdno = _cursor.getColumnIndexOrThrow("ucitIdno");
      final int _cursorIndexOfAktivni = _cursor.getColumnIndexOrThrow("aktivni");
      // The list is presized to the row count. An empty table yields an empty list, never null.
      final List<StagUserInfoModel> _result = new ArrayList<StagUserInfoModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final StagUserInfoModel _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpRole;
        _tmpRole = _cursor.getString(_cursorIndexOfRole);
        final String _tmpRoleNazev;
        _tmpRoleNazev = _cursor.getString(_cursorIndexOfRoleNazev);
        final String _tmpFakulta;
        _tmpFakulta = _cursor.getString(_cursorIndexOfFakulta);
        final String _tmpKatedra;
        _tmpKatedra = _cursor.getString(_cursorIndexOfKatedra);
        final Number _tmpUcitIdno;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfUcitIdno);
        // The stored text is turned back into a Number by the same converter that wrote it.
        _tmpUcitIdno = databaseConverters.stringToNumber(_tmp);
        final String _tmpAktivni;
        _tmpAktivni = _cursor.getString(_cursorIndexOfAktivni);
        _item = new StagUserInfoModel(_tmpId,_tmpUserName,_tmpRole,_tmpRoleNazev,_tmpFakulta,_tmpKatedra,_tmpUcitIdno,_tmpAktivni);
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when reading a row throws, so the cursor is closed and the pooled statement is
      // returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public StagUserInfoModel getUserInfoByUsername(String username) {
    // LIMIT 1 keeps only the first matching row when several share a userName. There is no ORDER
    // BY, so which row that is is not fixed.
    final String _sql = "SELECT * FROM stagUserInfo WHERE userName = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null username binds NULL, and in SQL `userName = NULL` is never true, so a null argument
    // always ends with a null result.
    if (username == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, username);
    }
    final Cursor _cursor = db.query(_statement);
    try {
      final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
      final int _cursorIndexOfUserName = _cursor.getColumnIndexOrThrow("userName");
      final int _cursorIndexOfRole = _cursor.getColumnIndexOrThrow("role");
      final int _cursorIndexOfRoleNazev = _cursor.getColumnIndexOrThrow("roleNazev");
      final int _cursorIndexOfFakulta = _cursor.getColumnIndexOrThrow("fakulta");
      final int _cursorIndexOfKatedra = _cursor.getColumnIndexOrThrow("katedra");
      final int _cursorIndexOfUcitIdno = _cursor.getColumnIndexOrThrow("ucitIdno");
      final int _cursorIndexOfAktivni = _cursor.getColumnIndexOrThrow("aktivni");
      final StagUserInfoModel _result;
      // moveToFirst returns false when nothing matched, which is the only path to a null return.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpUserName;
        _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
        final String _tmpRole;
        _tmpRole = _cursor.getString(_cursorIndexOfRole);
        final String _tmpRoleNazev;
        _tmpRoleNazev = _cursor.getString(_cursorIndexOfRoleNazev);
        final String _tmpFakulta;
        _tmpFakulta = _cursor.getString(_cursorIndexOfFakulta);
        final String _tmpKatedra;
        _tmpKatedra = _cursor.getString(_cursorIndexOfKatedra);
        final Number _tmpUcitIdno;
        final String _tmp;
        _tmp = _cursor.getString(_cursorIndexOfUcitIdno);
        _tmpUcitIdno = databaseConverters.stringToNumber(_tmp);
        final String _tmpAktivni;
        _tmpAktivni = _cursor.getString(_cursorIndexOfAktivni);
        _result = new StagUserInfoModel(_tmpId,_tmpUserName,_tmpRole,_tmpRoleNazev,_tmpFakulta,_tmpKatedra,_tmpUcitIdno,_tmpAktivni);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
