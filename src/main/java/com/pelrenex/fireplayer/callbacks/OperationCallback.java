/*
 * Generic callback: onSuccess yields a T result, onFailure receives the error.
 */
package com.pelrenex.fireplayer.callbacks;

public interface OperationCallback<T> {

    T onSuccess();

    void onFailure(Throwable throwable);

}
