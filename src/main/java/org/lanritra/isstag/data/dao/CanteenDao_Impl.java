/*
 * Stores and reads canteen meals in the canteenMeals table through a RoomDatabase. The constructor
 * builds the insert adapter and the shared delete statement once, and later calls reuse them.
 * insertCanteenMeals, updateAllMeals and deleteAllCanteenMeals each run inside a transaction that
 * ends in a finally block. If a step throws, setTransactionSuccessful is never reached and the
 * writes roll back. getCanteenMeals returns LiveData that reruns its query on the database's query
 * executor whenever the invalidation tracker reports a change to canteenMeals. Dates go through
 * one DatabaseConverters instance in both directions.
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
import org.lanritra.isstag.data.model.CanteenMealModel;
import org.lanritra.isstag.utils.DatabaseConverters;

/**
 * Room implementation of CanteenDao over the canteenMeals table.
 */
@SuppressWarnings({"unchecked", "deprecation"})
public final class CanteenDao_Impl extends CanteenDao {
  private final RoomDatabase __db;

  // Reused for every meal in a batch. Because of OR REPLACE, a row that clashes with an existing
  // row on a unique key replaces that row instead of failing.
  private final EntityInsertionAdapter<CanteenMealModel> __insertionAdapterOfCanteenMealModel;

  private final DatabaseConverters __databaseConverters = new DatabaseConverters();

  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCanteenMeals;

  public CanteenDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCanteenMealModel = new EntityInsertionAdapter<CanteenMealModel>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) stores a mealId of 0 as NULL; any other id is written unchanged.
        return "INSERT OR REPLACE INTO `canteenMeals` (`mealId`,`number`,`name`,`date`,`foodType`,`externalPrice`,`employeePrice`,`studentPrice`,`allergensIds`,`allergens`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CanteenMealModel value) {
        stmt.bindLong(1, value.getMealId());
        stmt.bindLong(2, value.getNumber());
        stmt.bindString(3, value.getName());
        // The date is converted to text first. A null result is bound with bindNull, because
        // bindString rejects null.
        final String _tmp = __databaseConverters.localDateToString(value.getDate());
        if (_tmp == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, _tmp);
        }
        stmt.bindString(5, value.getFoodType());
        stmt.bindLong(6, value.getExternalPrice());
        stmt.bindLong(7, value.getEmployeePrice());
        stmt.bindLong(8, value.getStudentPrice());
        stmt.bindString(9, value.getAllergensIds());
        stmt.bindString(10, value.getAllergens());
      }
    };
    // One compiled DELETE shared across calls; acquire and release hand it out and take it back,
    // so it is not compiled again on each call.
    this.__preparedStmtOfDeleteAllCanteenMeals = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM canteenMeals";
      }
    };
  }

  @Override
  public void insertCanteenMeals(List<CanteenMealModel> meals) {
    // Every meal in the list is written in one transaction, so a failure part way leaves none of
    // them stored.
    __db.beginTransaction();
    try {
      __insertionAdapterOfCanteenMealModel.insert(meals);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateAllMeals(List<CanteenMealModel> meals) {
    __db.beginTransaction();
    try {
      // The parent class supplies updateAllMeals' own steps; wrapping them here makes those steps
      // commit or roll back together.
      super.updateAllMeals(meals);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteAllCanteenMeals() {
    // The statement is acquired before the transaction and released in the finally block after the
    // transaction ends, so it is returned to the shared slot even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCanteenMeals.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAllCanteenMeals.release(_stmt);
    }
  }

  @Override
  public LiveData<List<CanteenMealModel>> getCanteenMeals() {
    final String _sql = "SELECT * FROM canteenMeals";
    // The query has no bind arguments (0 slots). The same RoomSQLiteQuery is reused on every
    // recompute and released only when this ComputableLiveData is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return new ComputableLiveData<List<CanteenMealModel>>(__db.getQueryExecutor()) {
      private InvalidationTracker.Observer _observer;

      @Override
      protected List<CanteenMealModel> compute() {
        // The observer is created on the first compute and registered weakly, so the tracker does
        // not keep this LiveData reachable. After that, any change to canteenMeals calls
        // invalidate, which schedules another compute.
        if (_observer == null) {
          _observer = new InvalidationTracker.Observer("canteenMeals") {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
              invalidate();
            }
          };
          __db.getInvalidationTracker().addWeakObserver(_observer);
        }
        final Cursor _cursor = __db.query(_statement);
        try {
          // Column positions are resolved by name once per compute. getColumnIndexOrThrow throws
          // if the result lacks a column, so these names must match the table.
          final int _cursorIndexOfMealId = _cursor.getColumnIndexOrThrow("mealId");
          final int _cursorIndexOfNumber = _cursor.getColumnIndexOrThrow("number");
          final int _cursorIndexOfName = _cursor.getColumnIndexOrThrow("name");
          final int _cursorIndexOfDate = _cursor.getColumnIndexOrThrow("date");
          final int _cursorIndexOfFoodType = _cursor.getColumnIndexOrThrow("foodType");
          final int _cursorIndexOfExternalPrice = _cursor.getColumnIndexOrThrow("externalPrice");
          final int _cursorIndexOfEmployeePrice = _cursor.getColumnIndexOrThrow("employeePrice");
          final int _cursorIndexOfStudentPrice = _cursor.getColumnIndexOrThrow("studentPrice");
          final int _cursorIndexOfAllergensIds = _cursor.getColumnIndexOrThrow("allergensIds");
          final int _cursorIndexOfAllergens = _cursor.getColumnIndexOrThrow("allergens");
          // Sized to the row count, so adding rows does not grow the list.
          final List<CanteenMealModel> _result = new ArrayList<CanteenMealModel>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // The stored date text is turned back into a LocalDate by the same converter that
            // wrote it.
            final LocalDate _tmpDate = __databaseConverters.stringToLocalDate(_cursor.getString(_cursorIndexOfDate));
            final CanteenMealModel _item = new CanteenMealModel(
                _cursor.getLong(_cursorIndexOfMealId),
                _cursor.getInt(_cursorIndexOfNumber),
                _cursor.getString(_cursorIndexOfName),
                _tmpDate,
                _cursor.getString(_cursorIndexOfFoodType),
                _cursor.getInt(_cursorIndexOfExternalPrice),
                _cursor.getInt(_cursorIndexOfEmployeePrice),
                _cursor.getInt(_cursorIndexOfStudentPrice),
                _cursor.getString(_cursorIndexOfAllergensIds),
                _cursor.getString(_cursorIndexOfAllergens));
            _result.add(_item);
          }
          return _result;
        } finally {
          // The cursor is closed on every path, including when a column lookup throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Returns the pooled query only once this LiveData's computer is garbage-collected.
        _statement.release();
      }
    }.getLiveData();
  }
}
