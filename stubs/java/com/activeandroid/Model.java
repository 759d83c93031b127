// Stand-in for the ActiveAndroid ORM (com.activeandroid): Model, the base class of stored objects.
// A small working ORM on android.database.sqlite, own code written from this project's callers.
package com.activeandroid;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

/**
 * Base class of a stored object. The table is named by {@link com.activeandroid.annotation.Table},
 * the columns are the fields annotated with {@link com.activeandroid.annotation.Column}; each table
 * also has "Id INTEGER PRIMARY KEY AUTOINCREMENT". Subclasses need a no-argument constructor.
 */
public abstract class Model {

    private Long mId = null;

    public Model() {
    }

    /** The row id, null until the object was saved or when it was not loaded from the table. */
    public Long getId() {
        return mId;
    }

    void setIdInternal(Long id) {
        mId = id;
    }

    /**
     * Stores the object and returns its Id. A new object (no Id) is inserted with a plain INSERT, so
     * the columns' own UNIQUE ON CONFLICT clauses decide (REPLACE replaces the old row; FAIL/ABORT/
     * ROLLBACK throw android.database.sqlite.SQLiteConstraintException). An object with an Id (loaded, or
     * saved before) updates its row; if that row is gone it is inserted again with the same Id.
     */
    public final Long save() {
        TableInfo info = TableInfo.get(getClass());
        SQLiteDatabase db = info.database();
        ContentValues values = info.toValues(this);
        if (mId != null) {
            if (values.size() > 0) {
                int updated = db.update(info.getTableName(), values, TableInfo.ID_COLUMN + " = ?",
                        new String[]{mId.toString()});
                if (updated > 0) {
                    return mId;
                }
            } else if (existsRow(db, info)) {
                return mId;
            }
            values.put(TableInfo.ID_COLUMN, mId);
        }
        long id = db.insertOrThrow(info.getTableName(), TableInfo.ID_COLUMN, values);
        if (id == -1) {
            // IGNORE conflict: nothing stored.
            mId = null;
        } else {
            mId = id;
        }
        return mId;
    }

    private boolean existsRow(SQLiteDatabase db, TableInfo info) {
        android.database.Cursor c = db.rawQuery("SELECT 1 FROM " + info.getTableName() + " WHERE "
                + TableInfo.ID_COLUMN + " = ?", new String[]{mId.toString()});
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    @Override
    public String toString() {
        return TableInfo.get(getClass()).getTableName() + "@" + mId;
    }
}
