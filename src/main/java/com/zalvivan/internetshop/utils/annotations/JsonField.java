/*
 * Runtime-retained field annotation carrying a required key and an optional path, which reflection
 * on the field can read.
 */
package com.zalvivan.internetshop.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface JsonField {
    String path() default "";

    String key();
}
