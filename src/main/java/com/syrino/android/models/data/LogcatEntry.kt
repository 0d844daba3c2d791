package com.syrino.android.models.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = LogcatEntry.TABLE_NAME)
data class LogcatEntry(
    val message: String,
    val priority: Int,
) {
    companion object {
        const val TABLE_NAME = "logcat_entry"
        const val COL_TIMESTAMP = "timestamp"
    }

    /**
     * Declared outside the constructor, so it is excluded from equals, hashCode, toString and
     * copy.
     */
    @PrimaryKey(autoGenerate = true)
    var id: Long = 0

    /**
     * When the line was logged, in milliseconds; the oldest lines are the first trimmed.
     */
    @ColumnInfo(name = COL_TIMESTAMP)
    var timestamp: Long = System.currentTimeMillis()
}
