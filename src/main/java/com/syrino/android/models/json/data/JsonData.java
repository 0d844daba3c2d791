package com.syrino.android.models.json.data;

import java.io.Serializable;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Written in Java so that Kotlin callers may read isEmpty() as the property isEmpty as well.
 */
public abstract class JsonData implements Serializable
{
    public static final String DEFAULT_STRING = "";
    public static final int DEFAULT_INT = -1;
    public static final float DEFAULT_FLOAT = -1f;
    public static final long DEFAULT_LONG = -1L;

    @Override
    public boolean equals(Object other)
    {
        // Compares every field by reflection. Only instances of this runtime class or its
        // subclasses can be equal.
        return getClass().isInstance(other) && EqualsBuilder.reflectionEquals(this, getClass().cast(other));
    }

    public abstract boolean isEmpty();
}
