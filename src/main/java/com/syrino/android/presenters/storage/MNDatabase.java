package com.syrino.android.presenters.storage;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.syrino.android.models.data.LogcatEntry;

/**
 * The app's local database, "mn_database": the log lines the bug reporter attaches. Version 2
 * added the priority column (see DBMigrations).
 */
@Database(entities = {LogcatEntry.class}, version = 2, exportSchema = false)
public abstract class MNDatabase extends RoomDatabase
{
    public abstract LogcatDAO logcatDao();
}
