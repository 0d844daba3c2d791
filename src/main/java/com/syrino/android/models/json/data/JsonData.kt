/*
 * Treats a null receiver, or one whose isEmpty() returns true, as empty.
 */
package com.syrino.android.models.json.data

fun JsonData?.isNullOrEmpty() = this?.isEmpty() != false
