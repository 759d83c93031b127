// Stand-in for the ActiveAndroid ORM (com.activeandroid): the @Table annotation naming a model's table.
// Own code written from the callers in this project (see stubs/java/com/activeandroid/Model.java).
package com.activeandroid.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a {@link com.activeandroid.Model} subclass with the name of its table. An empty name means
 * the class's simple name.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();
}
