// Stand-in for annotatedsql's @Column (android-annotatedsql-api, not on Maven Central): a table column with its type.
package com.annotatedsql.annotation.sql;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {
    enum Type {
        TEXT, INTEGER, REAL
    }

    Type type();

    String defVal() default "";
}
