package com.syrino.android.presenters.callbacks;

import java.io.Serializable;

/**
 * Callback taking three values.
 */
public interface MNTriConsumer<T, U, V> extends Serializable
{
    void accept(T t, U u, V v);
}
