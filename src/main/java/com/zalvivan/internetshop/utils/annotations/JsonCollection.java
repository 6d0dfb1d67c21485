/*
 * Runtime-retained field annotation carrying a key string and a class, which reflection on the
 * field can read.
 */
package com.zalvivan.internetshop.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface JsonCollection {
    Class clazz();

    String key();
}
