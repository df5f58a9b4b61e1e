/*
 * A generic one-method listener that receives one result of type T.
 */
package com.elvovia.ad.internal.handler;

public interface Callback<T> {
    void onResult(T result);
}
