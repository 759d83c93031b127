// Stand-in for the ActiveAndroid ORM (com.activeandroid): query.Delete, start of a DELETE query.
// Own code written from this project's callers.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Delete().from(Model.class).where(...).execute() deletes the matching rows. */
public final class Delete {

    public Delete() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, true);
    }
}
