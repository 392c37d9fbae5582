/*
 * Delivers one outcome: the data to onSuccess or the error to onFail.
 */
package com.dallelix.wealthfreedom.model;

public interface DataCallback<T> {
    void onSuccess(T data);
    void onFail(Throwable error);
}
