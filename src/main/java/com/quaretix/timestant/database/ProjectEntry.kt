/*
 * Holds a project that is not stored, which DatabaseHelper.getEntriesForDay sets on each entry.
 */
package com.quaretix.timestant.database

import androidx.room.Ignore

open class ProjectEntry(@Ignore var project: Project?) {
}
