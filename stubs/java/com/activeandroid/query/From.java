// Stand-in for the ActiveAndroid ORM (com.activeandroid): query.From, the FROM part of a Select or Delete
// query that builds and runs the SQL. Own code written from this project's callers.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.activeandroid.Model;
import com.activeandroid.TableInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The table and clauses of a query. where(String) takes raw SQL; where(String, Object...) binds its
 * arguments to the "?" placeholders as strings (booleans as 1/0, dates as epoch milliseconds; SQLite
 * compares a numeric string equal to an INTEGER/REAL column value). A second where() is joined with AND.
 */
public final class From {

    private final Class<? extends Model> mType;
    private final boolean mDelete;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<String>();
    private String mOrderBy;
    private Integer mLimit;

    From(Class<? extends Model> type, boolean delete) {
        mType = type;
        mDelete = delete;
    }

    public From where(String clause) {
        if (clause == null || clause.trim().length() == 0) {
            return this;
        }
        if (mWhere.length() > 0) {
            mWhere.insert(0, '(').append(") AND ");
        }
        mWhere.append('(').append(clause).append(')');
        return this;
    }

    public From where(String clause, Object... args) {
        where(clause);
        if (args != null) {
            for (Object arg : args) {
                mArgs.add(TableInfo.argToString(arg));
            }
        }
        return this;
    }

    public From orderBy(String orderBy) {
        mOrderBy = orderBy;
        return this;
    }

    public From limit(int limit) {
        mLimit = limit;
        return this;
    }

    private String[] args() {
        return mArgs.isEmpty() ? null : mArgs.toArray(new String[mArgs.size()]);
    }

    private String selectSql(String columns) {
        String table = TableInfo.get(mType).getTableName();
        StringBuilder sql = new StringBuilder("SELECT ").append(columns).append(" FROM ").append(table);
        if (mWhere.length() > 0) {
            sql.append(" WHERE ").append(mWhere);
        }
        if (mOrderBy != null && mOrderBy.trim().length() > 0) {
            sql.append(" ORDER BY ").append(mOrderBy);
        }
        if (mLimit != null) {
            sql.append(" LIMIT ").append(mLimit.intValue());
        }
        return sql.toString();
    }

    /** The SQL this query runs. */
    private String toSql() {
        if (!mDelete) {
            return selectSql("*");
        }
        String table = TableInfo.get(mType).getTableName();
        if (mLimit != null || (mOrderBy != null && mOrderBy.trim().length() > 0)) {
            return "DELETE FROM " + table + " WHERE " + TableInfo.ID_COLUMN + " IN (" + selectSql(TableInfo.ID_COLUMN) + ")";
        }
        return "DELETE FROM " + table + (mWhere.length() > 0 ? " WHERE " + mWhere : "");
    }

    /**
     * Select: the matching rows as models (each keeps its Id). Delete: deletes the matching rows and
     * returns an empty list.
     */
    public <T extends Model> List<T> execute() {
        TableInfo info = TableInfo.get(mType);
        SQLiteDatabase db = info.database();
        List<T> result = new ArrayList<T>();
        if (mDelete) {
            String[] args = args();
            if (args == null) {
                db.execSQL(toSql());
            } else {
                db.execSQL(toSql(), args);
            }
            return result;
        }
        Cursor cursor = db.rawQuery(toSql(), args());
        try {
            while (cursor.moveToNext()) {
                result.add(info.fromCursor(cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
