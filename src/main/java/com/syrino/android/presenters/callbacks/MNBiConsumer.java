package com.syrino.android.presenters.callbacks;

import java.io.Serializable;

/**
 * Callback taking two values. Call it through MNCallback.safeInvoke, which skips a null callback
 * and keeps an exception from reaching the caller.
 */
public interface MNBiConsumer<T, U> extends Serializable
{
    void accept(T t, U u);
}
