/*
 * Generic settings row that stores a string key and value against an integer entity id.
 */
package com.quaretix.timestant.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Settings(@PrimaryKey(autoGenerate = true) val sid: Int?,
                    val entityId: Int?,
                    val key: String?,
                    val value: String?)
