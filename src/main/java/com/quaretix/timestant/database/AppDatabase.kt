/*
 * Declares the Room database over the project, entry, client and settings tables at schema version
 * 1, with one data-access object per table.
 */
package com.quaretix.timestant.database

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(entities = arrayOf(Project::class,
                             Entry::class,
                             Client::class,
                             Settings::class), version = 1)
abstract class AppDatabase : RoomDatabase() {
    abstract fun projectDao() : ProjectDao
    abstract fun entryDao() : EntryDao
    abstract fun clientDao() : ClientDao
    abstract fun settingsDao() : SettingsDao

}
