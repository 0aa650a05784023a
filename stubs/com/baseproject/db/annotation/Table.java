// Stands in for the maker's base library (com.baseproject.db, an ORM over SQLite): names an entity's table.
package com.baseproject.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
    String name();

    /** SQL run once, right after the table is created. */
    String execAfterTableCreated() default "";
}
