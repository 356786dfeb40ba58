package com.android.taflib.interfaces;

/**
 * Single-method contract for producing a value of type T, with no checked exception in the
 * signature.
 */
public interface Callable<T> {

    /**
     * Returns a result object
     *
     * @return T object
     */
    T call();

}
