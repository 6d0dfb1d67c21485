/*
 * Marker annotation with no elements, kept at runtime so reflection can find the fields it marks.
 */
package com.zalvivan.internetshop.utils.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface ProductDetailsItemsList {
}
