/*
 * Holds a client that is not stored, which DatabaseHelper.getProjects fills in for each project.
 */
package com.quaretix.timestant.database

import androidx.room.Ignore

open class ClientProject(@Ignore var client: Client?) {
}
