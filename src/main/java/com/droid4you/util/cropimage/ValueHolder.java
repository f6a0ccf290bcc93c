/*
 * Mutable holder for a single value of any type.
 */
package com.droid4you.util.cropimage;

public class ValueHolder<T> {
    public T value;
}
