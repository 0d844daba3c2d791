package com.syrino.android.presenters.callbacks;

import java.io.Serializable;

/**
 * Callback taking one value and answering with a result of type R.
 */
public interface MNResponder<R, T> extends Serializable
{
    R accept(T t);
}
