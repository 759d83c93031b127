// Stand-in for the ActiveAndroid ORM (com.activeandroid): ActiveAndroid, the static entry point
// (initialization and transactions). Own code written from this project's callers.
package com.activeandroid;

import android.content.Context;

/**
 * Initialization and transactions. Transactions are those of the one SQLiteDatabase that
 * {@link Cache#openDatabase()} opens (they nest the way SQLiteDatabase transactions nest).
 */
public final class ActiveAndroid {

    private ActiveAndroid() {
    }

    /** Remembers the (application) context; the database is opened lazily on first use. */
    public static void initialize(Context context) {
        Cache.initialize(context);
    }

    public static void beginTransaction() {
        Cache.openDatabase().beginTransaction();
    }

    public static void setTransactionSuccessful() {
        Cache.openDatabase().setTransactionSuccessful();
    }

    public static void endTransaction() {
        Cache.openDatabase().endTransaction();
    }
}
