package org.litepal.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stand-in for LitePal's @Column (org.litepal), written for this project: column options read
 * when a model's table is made.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Column {

    /** False makes the column NOT NULL. */
    boolean nullable() default true;

    /** True makes the column UNIQUE. */
    boolean unique() default false;

    /** True keeps the field out of the table. */
    boolean ignore() default false;
}
