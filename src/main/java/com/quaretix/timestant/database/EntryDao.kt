/*
 * Room queries for time entries; DatabaseHelper chooses the all-projects or the per-project
 * variant depending on whether it has a project id.
 */
package com.quaretix.timestant.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface EntryDao {
    @Query("SELECT * FROM entry")
    fun getAll(): List<Entry>

    @Query("SELECT * FROM entry WHERE project_id=:pid")
    fun loadByProject(pid: Long): List<Entry>

    @Query("SELECT * FROM Entry WHERE eid=:id")
    fun loadById(id: Long): Entry?

    @Query("SELECT * FROM Entry WHERE date>=:startDate AND date<:endDate")
    fun load(startDate: Long, endDate: Long): List<Entry>

    /**
     * Both range queries treat startDate as inclusive and endDate as exclusive, in epoch
     * milliseconds.
     */
    @Query("SELECT * FROM Entry WHERE project_id=:pid AND date>=:startDate AND date<:endDate")
    fun load(pid: Long, startDate: Long, endDate: Long): List<Entry>

    @Insert
    fun insert(ent: Entry)

    @Delete
    fun delete(ent: Entry)
}
