/*
 * Client table row; a null cid lets Room generate the key on insert.
 */
package com.quaretix.timestant.database

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
data class Client(@PrimaryKey(autoGenerate = true) val cid: Long?,
                  val name: String?)
