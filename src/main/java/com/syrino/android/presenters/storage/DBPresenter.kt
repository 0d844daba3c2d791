/*
 * Gives static access to one Room database and runs the log queries on the IO scheduler, with
 * results delivered on the main thread. The database is built on first use. Every addLog insert is
 * followed by deleteOldLogs, so the table is trimmed after each write. getLogs turns any query
 * error into an empty list, and getLiveLogs returns Room's LiveData directly.
 */
package com.syrino.android.presenters.storage

import androidx.lifecycle.LiveData
import androidx.room.Room
import com.syrino.android.contexts.MBApplication
import com.syrino.android.models.data.LogcatEntry
import com.syrino.android.presenters.callbacks.MNConsumer
import com.syrino.android.presenters.utils.RxUtil
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class DBPresenter {
    companion object {
        /**
         * Kotlin's default lazy is synchronized, so concurrent first calls build only one
         * instance.
         */
        private val databaseLazy = lazy {
            Room.databaseBuilder(MBApplication.getContext(), MNDatabase::class.java, "mn_database")
                .addMigrations(*getMigrations())
                .build()
        }
        /**
         * Each schema version step of MNDatabase needs a migration listed here, or Room throws
         * when it opens an older database.
         */
        internal fun getMigrations() = arrayOf(
            MIGRATION_COLORED_LOGS
        )
        private fun getDatabase() = databaseLazy.value

        @JvmStatic
        fun deleteOldLogs() {
            // This is fire-and-forget: completion is ignored and the caller is not notified.
            getDatabase()
                .logcatDao()
                .deleteOldLogs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(RxUtil.getEmptyAction())
        }
        @JvmStatic
        fun getLiveLogs(): LiveData<List<LogcatEntry>> = getDatabase().logcatDao().getLiveLogs()
        @JvmStatic
        fun getLogs(onSuccess: MNConsumer<List<LogcatEntry>>) {
            // A query error still calls onSuccess, with an empty list.
            getDatabase().logcatDao()
                .getLogs()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { onSuccess.accept(it) },
                    Consumer { onSuccess.accept(ArrayList<LogcatEntry>()) }
                )
        }
        /**
         * The trim runs only after the insert succeeds, on the main thread.
         */
        fun addLog(logcatEntry: LogcatEntry) {
            getDatabase().logcatDao()
                .insertLogs(logcatEntry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { deleteOldLogs() })
        }
    }
}
