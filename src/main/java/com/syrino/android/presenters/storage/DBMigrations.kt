/*
 * Room migration from schema 1 to 2 that adds a non-null priority column to logcat_entry; existing
 * rows get 2.
 */
package com.syrino.android.presenters.storage

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

val MIGRATION_COLORED_LOGS = object : Migration(1, 2) {
    override fun migrate(database: SupportSQLiteDatabase) {
        database.execSQL(
            "ALTER TABLE logcat_entry ADD COLUMN priority INTEGER NOT NULL DEFAULT 2"
        )
    }
}
