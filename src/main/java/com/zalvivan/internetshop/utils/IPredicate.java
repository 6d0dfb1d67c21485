/*
 * Single-method test returning whether a given item matches.
 */
package com.zalvivan.internetshop.utils;

public interface IPredicate<T> {
    boolean apply(T item);
}
