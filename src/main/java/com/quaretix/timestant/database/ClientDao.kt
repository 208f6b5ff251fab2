/*
 * Room queries for the client table; DatabaseHelper calls them to list clients, look them up by id
 * or name, insert them (returning the new row id) and delete them.
 */
package com.quaretix.timestant.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query

@Dao
interface ClientDao {
    @Query("SELECT * FROM client")
    fun getAll(): List<Client>

    @Query("SELECT * FROM client WHERE cid=:id")
    fun getById(id: Long): Client?

    /**
     * Returns null when no client has this name.
     */
    @Query("SELECT * FROM client WHERE name=:name")
    fun getByName(name: String): Client?

    @Insert
    fun insert(ent: Client): Long

    @Delete
    fun delete(ent: Client)
}
