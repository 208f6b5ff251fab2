/*
 * Time entry row that records hours logged against a project, with a comment and a date in epoch
 * milliseconds, which DatabaseHelper's range queries compare against.
 */
package com.quaretix.timestant.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.ForeignKey
import androidx.room.Index
import androidx.room.PrimaryKey

/**
 * Deleting a project row makes the database delete its entries too; the index covers project_id
 * lookups.
 */
@Entity(foreignKeys = arrayOf(ForeignKey(entity = Project::class,
        parentColumns = arrayOf("pid"),
        childColumns = arrayOf("project_id"),
        onDelete = ForeignKey.CASCADE)),
        indices=arrayOf(Index(value = ["project_id"], name = "entry_project_ix")))
data class Entry(@PrimaryKey(autoGenerate = true) val eid: Long?,
                 @ColumnInfo(name = "project_id") val projectId: Long?,
                 val hours: Float?,
                 val comment: String?,
                 val date: Long?): ProjectEntry(null)
