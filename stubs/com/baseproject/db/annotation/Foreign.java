// Stands in for the maker's base library (com.baseproject.db, an ORM over SQLite): a field holding another entity.
package com.baseproject.db.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Stored as `column`, holding the child's value of its column `foreign`; the child is saved and loaded with the parent. */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Foreign {
    String column();

    String foreign();
}
