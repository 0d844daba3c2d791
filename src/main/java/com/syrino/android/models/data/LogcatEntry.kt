package com.syrino.android.models.data

data class LogcatEntry(
    val message: String,
    val priority: Int,
) {
    /**
     * Declared outside the constructor, so it is excluded from equals, hashCode, toString and
     * copy.
     */
    var id: Long = 0
}
