/*
 * Room DAO for the logcat table. It inserts entries, reads every row oldest first as either
 * LiveData or a Maybe, and trims the table to the newest timestamps.
 */
package com.syrino.android.presenters.storage

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Transaction
import com.syrino.android.models.data.LogcatEntry
import io.reactivex.Completable
import io.reactivex.Maybe
import io.reactivex.Single

@Dao
interface LogcatDAO {
    companion object {
        /**
         * The row cap applied by deleteOldLogs.
         */
        const val MAX_NUMBER_LOGS_IN_DB = 2000
    }
    /**
     * Keeps rows whose timestamp is among the 2000 largest. For example, with 2500 distinct
     * timestamps the 500 oldest go. Rows that share a kept timestamp all stay, so more than 2000
     * can remain.
     */
    @Transaction
    @Query("DELETE FROM ${LogcatEntry.TABLE_NAME} WHERE ${LogcatEntry.COL_TIMESTAMP} " +
            "NOT IN (SELECT ${LogcatEntry.COL_TIMESTAMP} FROM ${LogcatEntry.TABLE_NAME} " +
            "ORDER BY ${LogcatEntry.COL_TIMESTAMP} DESC LIMIT $MAX_NUMBER_LOGS_IN_DB)")
    fun deleteOldLogs(): Completable
    @Transaction
    @Query("SELECT * FROM ${LogcatEntry.TABLE_NAME} ORDER BY ${LogcatEntry.COL_TIMESTAMP}")
    fun getLiveLogs(): LiveData<List<LogcatEntry>>
    @Transaction
    @Query("SELECT * FROM ${LogcatEntry.TABLE_NAME} ORDER BY ${LogcatEntry.COL_TIMESTAMP}")
    fun getLogs(): Maybe<List<LogcatEntry>>
    /**
     * Emits the new row ids in argument order.
     */
    @Insert
    fun insertLogs(vararg logs: LogcatEntry): Single<List<Long>>
}
