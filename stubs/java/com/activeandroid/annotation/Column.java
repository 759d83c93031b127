// Stand-in for the ActiveAndroid ORM (com.activeandroid): the @Column annotation marking a stored field.
// Own code written from the callers in this project (see stubs/java/com/activeandroid/Model.java).
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field of a {@link com.activeandroid.Model} subclass as a table column. An empty name means
 * the field's name. unique adds "UNIQUE ON CONFLICT &lt;onUniqueConflict&gt;" to the column;
 * index adds "CREATE INDEX IF NOT EXISTS index_&lt;table&gt;_&lt;column&gt;".
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {

    /** SQLite conflict clauses, used in "UNIQUE ON CONFLICT ...". */
    enum ConflictAction {
        ROLLBACK, ABORT, FAIL, IGNORE, REPLACE
    }

    String name() default "";

    boolean unique() default false;

    ConflictAction onUniqueConflict() default ConflictAction.FAIL;

    boolean index() default false;
}
