package com.syrino.android.presenters.callbacks;

import java.io.Serializable;

/**
 * Callback taking three values and answering with a result of type R.
 */
public interface MNTriResponder<R, T, U, V> extends Serializable
{
    R accept(T t, U u, V v);
}
