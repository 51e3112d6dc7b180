package com.pelrenex.fireplayer.callbacks;

/**
 * Lets a caller react when an operation is abandoned before it finishes.
 */
public interface CancellationCallback {

    // Called when an operation is cancelled
    void onCancel();

}
