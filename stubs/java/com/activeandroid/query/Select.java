// Stand-in for the ActiveAndroid ORM (com.activeandroid): query.Select, start of a SELECT query.
// Own code written from this project's callers.
package com.activeandroid.query;

import com.activeandroid.Model;

/** new Select().from(Model.class).where(...).orderBy(...).limit(...).execute(). */
public final class Select {

    public Select() {
    }

    public From from(Class<? extends Model> table) {
        return new From(table, false);
    }
}
