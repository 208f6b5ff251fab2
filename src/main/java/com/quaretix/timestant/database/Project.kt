/*
 * Project row with a title, an optional client id, a colour and an hourly rate; only
 * DatabaseHelper.getProjects fills the ignored client field.
 */
package com.quaretix.timestant.database

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Project(@PrimaryKey(autoGenerate = true) val pid: Long?,
                   var title: String?,
                   @ColumnInfo(name = "client_id") var client_id: Long?,
                   var color: Int?,
                   @ColumnInfo(name = "hourly_rate") var hourlyRate: Float?): ClientProject(null)
