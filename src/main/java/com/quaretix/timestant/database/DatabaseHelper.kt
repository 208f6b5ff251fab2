/*
 * Opens the Room database in one file and provides the app's reads and writes: entries by project,
 * by month or by day, hour and pay totals over those entries, and saves and deletes for projects,
 * clients and entries. Each query helper uses the per-project DAO query when it gets a project id
 * and the all-projects query when the id is null, and each totals method passes its list to
 * calcTotals. By default Room rejects these calls on the main thread, so callers must run them in
 * the background.
 */
package com.quaretix.timestant.database

import android.content.Context
import androidx.room.Room
import org.joda.time.DateTime

class DatabaseHelper {
    companion object {
        private const val DB_NAME = "timestant.db";
    }

    private val db: AppDatabase;

    constructor(context: Context) {
        db = Room.databaseBuilder(context, AppDatabase::class.java, DB_NAME).build()
    }

    fun getTotals(pid: Long?): Pair<Float, Float> {
        return calcTotals(pid, this.getEntries(pid))
    }

    fun getEntries(pid: Long?): List<Entry> {
        return if (pid != null) db.entryDao().loadByProject(pid) else db.entryDao().getAll()
    }

    fun getTotalsForMonth(pid: Long?, month: DateTime): Pair<Float, Float> {
        return calcTotals(pid, this.getEntriesForMonth(pid, month))
    }

    fun getEntriesForMonth(pid: Long?, month: DateTime): List<Entry> {
        // The range is half-open. For any day in a month, it runs from midnight on that month's
        // 1st up to, but not including, midnight on the next month's 1st, because the DAO checks
        // date < endDate.
        val monthStart = month.withDayOfMonth(1).withTimeAtStartOfDay()
        val monthEnd = month.plusMonths(1).withDayOfMonth(1).withTimeAtStartOfDay()
        val startDate = monthStart.millis
        val endDate = monthEnd.millis
        return if (pid != null) db.entryDao().load(pid, startDate, endDate) else db.entryDao().load(startDate, endDate)
    }

    fun getTotalsForDay(pid: Long?, day: DateTime): Pair<Float, Float> {
        return calcTotals(pid, this.getEntriesForDay(pid, day))
    }

    fun getEntriesForDay(pid: Long?, day: DateTime): List<Entry> {
        val dayStart = day.withTimeAtStartOfDay()
        // The end is the next midnight, and load excludes it, so an entry dated exactly at
        // midnight counts toward the following day.
        val dayEnd = dayStart.plusDays(1).withTimeAtStartOfDay()
        val startDate = dayStart.millis
        val endDate = dayEnd.millis
        val entries = if (pid != null) db.entryDao().load(pid, startDate, endDate) else db.entryDao().load(startDate, endDate)
        val pDao = db.projectDao()
        // Attaches each entry's project, which Room does not store; every entry must have a
        // non-null projectId or the !! throws.
        for (ent in entries) {
            ent.project = pDao.loadById(ent.projectId!!)
        }
        return entries
    }

    fun getTotalsToday(pid: Long?): Pair<Float, Float> {
        return calcTotals(pid, this.getEntriesToday(pid))
    }

    fun getEntriesToday(pid: Long?): List<Entry> {
        return this.getEntriesForDay(pid, DateTime())
    }

    /**
     * Sums the hours and prices them at the project's rate. For example, entries of 2.5 and 1.5
     * hours at rate 40 give (4.0, 160.0). Without a project id the pay is -1, and an empty list
     * gives 0 hours. A null hours value, a missing project or a null rate throws.
     */
    private fun calcTotals(pid: Long?, entries: List<Entry>): Pair<Float, Float> {
        var totalHours: Float = 0f
        for (ent in entries) {
            totalHours += ent.hours!!
        }
        val totalPay = if (pid != null) totalHours * this.getProject(pid)!!.hourlyRate!! else -1.0f
        return Pair(totalHours, totalPay)
    }

    fun getProjects(): List<Project> {
        val projs = db.projectDao().getAll()
        // Fills the ignored client field only for projects that have a client id.
        for (p in projs) {
            if (p.client_id != null) {
                p.client = db.clientDao().getById(p.client_id!!)
            }
        }
        return projs
    }

    fun getProject(id: Long): Project? {
        return db.projectDao().loadById(id)
    }

    fun deleteEntry(ent: Entry): Unit {
        db.entryDao().delete(ent)
    }

    fun deleteProject(proj: Project): Unit {
        val eDao = db.entryDao()
        val projId = proj.pid!!
        // Deletes the project's entries one at a time before deleting the project itself.
        for (e in eDao.loadByProject(projId)) {
            db.entryDao().delete(e)
        }
        db.projectDao().delete(proj)
    }

    fun getClient(id: Long) = db.clientDao().getById(id)

    fun getClientByName(name: String) = db.clientDao().getByName(name)

    fun getClients() = db.clientDao().getAll()

    fun updateProject(ent: Project): Unit {
        db.projectDao().update(ent)
    }

    /**
     * Returns the row id Room generated for the new client.
     */
    fun saveClient(ent: Client): Long {
        return db.clientDao().insert(ent)
    }

    fun saveProject(ent: Project): Unit {
        db.projectDao().insertAll(ent)
    }

    fun saveEntry(ent: Entry): Unit {
        db.entryDao().insert(ent)
    }
}
