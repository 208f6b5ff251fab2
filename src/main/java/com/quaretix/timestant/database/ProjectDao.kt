/*
 * Room queries for projects; update and delete match rows by pid, and insertAll takes any number
 * of projects in one call.
 */
package com.quaretix.timestant.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface ProjectDao {
    @Query("SELECT * FROM project")
    fun getAll(): List<Project>

    @Query("SELECT * FROM project WHERE pid=:id")
    fun loadById(id: Long): Project?

    @Insert
    fun insertAll(vararg project: Project)

    @Update
    fun update(proj: Project)

    @Delete
    fun delete(proj: Project)
}
