package com.syrino.android.models.json.data

import java.io.Serializable
import org.apache.commons.lang3.builder.EqualsBuilder

abstract class JsonData: Serializable {
  companion object {
    const val DEFAULT_STRING = ""
    const val DEFAULT_INT = -1
    const val DEFAULT_FLOAT = -1f
    const val DEFAULT_LONG = -1L
  }

  override fun equals(other: Any?) = when {
    // Compares every field by reflection. Only instances of this runtime class or its subclasses
    // can be equal.
    javaClass.isInstance(other) -> EqualsBuilder.reflectionEquals(this, javaClass.cast(other))
    else -> false
  }

  abstract fun isEmpty(): Boolean
}

/**
 * Null counts as empty: a null receiver gives null != false, which is true.
 */
fun JsonData?.isNullOrEmpty() = this?.isEmpty() != false
