/*
 * Room access to settings rows: read all of them, insert or update several in one call, and delete
 * one by its sid.
 */
package com.quaretix.timestant.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface SettingsDao {
    @Query("SELECT * FROM settings")
    fun getAll(): List<Settings>

    @Update
    fun update(vararg ent: Settings)

    @Insert
    fun insertAll(vararg ent: Settings)

    @Delete
    fun delete(ent: Settings)
}
