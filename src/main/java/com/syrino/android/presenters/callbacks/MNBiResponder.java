package com.syrino.android.presenters.callbacks;

import java.io.Serializable;

/**
 * Callback taking two values and answering with a result of type R.
 */
public interface MNBiResponder<R, T, U> extends Serializable
{
    R accept(T t, U u);
}
