/*
 * Generic single-method callback that receives one value of type T.
 */
package com.dorvaren.asked.common.listener;

public interface Callback<T> {
    void call(T object);
}
