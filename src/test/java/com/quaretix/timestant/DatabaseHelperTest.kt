/*
 * Robolectric tests of DatabaseHelper's totals and entry queries, plus round trips through
 * PreferencesHelper and a Room SettingsDao. The database work runs on a background thread through
 * the db, addProject and addEntry helpers. Totals come back as a Pair of hours and pay, and the
 * day and month queries accept any time inside that day or month. The preference test reads the
 * defaults first, so it relies on Robolectric giving each test fresh storage.
 */
package com.quaretix.timestant

import androidx.room.Room
import com.quaretix.timestant.database.AppDatabase
import com.quaretix.timestant.database.Settings
import com.quaretix.timestant.helpers.AdUnitHelper
import com.quaretix.timestant.helpers.PreferencesHelper
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DatabaseHelperTest {
    @Test
    fun totalsAndEntriesForAProjectOrAllProjects() = db {
        val web = addProject("Website", 20f, "Acme")
        val app = addProject("App", 30f, "Globex")
        addEntry(web, 2.5f, DateTime())
        addEntry(web, 1f, DateTime(2020, 3, 10, 9, 0))
        addEntry(app, 0.5f, DateTime())
        addEntry(app, 4f, DateTime(2020, 3, 11, 9, 0))

        // Pay is hours times the project's rate: Website has 2.5 + 1 = 3.5 h at 20, so 70, and
        // today alone 2.5 h gives 50; App's March 2020 entry is 4 h at 30, so 120.
        assertEquals(Pair(3.5f, 70f), getTotals(web.pid))
        assertEquals(Pair(2.5f, 50f), getTotalsToday(web.pid))
        assertEquals(Pair(1f, 20f), getTotalsForDay(web.pid, DateTime(2020, 3, 10, 18, 0)))
        assertEquals(Pair(4f, 120f), getTotalsForMonth(app.pid, DateTime(2020, 3, 31, 0, 0)))
        // With no project the pay is -1, as the projects' rates differ.
        assertEquals(Pair(8f, -1f), getTotals(null))
        // Today's entries over both projects make 2.5 + 0.5 = 3 h, and March 2020 over both makes
        // 1 + 4 = 5 h.
        assertEquals(Pair(3f, -1f), getTotalsToday(null))
        assertEquals(Pair(5f, -1f), getTotalsForMonth(null, DateTime(2020, 3, 1, 0, 0)))
        // Each entry comes with its project filled in, and today's entries are expected in the
        // order they were added.
        assertEquals(listOf("Website", "App"), getEntriesToday(null).map { it.project!!.title })
        assertEquals(2, getEntries(app.pid).size)
    }

    @Test
    fun monthAndDayRangesAreHalfOpen() = db {
        val web = addProject("Website", 20f, "Acme")
        // A month runs from its first midnight up to, but not including, the next month's first
        // midnight, and a day works the same way; these three entries sit on either side of those
        // boundaries.
        addEntry(web, 1f, DateTime(2020, 3, 31, 23, 59))
        addEntry(web, 2f, DateTime(2020, 4, 1, 0, 0))
        addEntry(web, 4f, DateTime(2020, 5, 1, 0, 0))

        // Any time inside March selects March, so only the 23:59 entry on 31 March counts; the
        // entry at midnight on 1 April belongs to April alone.
        assertEquals(1f, getTotalsForMonth(web.pid, DateTime(2020, 3, 15, 12, 0)).first)
        assertEquals(2f, getTotalsForMonth(web.pid, DateTime(2020, 4, 30, 23, 0)).first)
        // The day of 31 March at 08:00 likewise keeps only the 23:59 entry.
        assertEquals(1f, getTotalsForDay(web.pid, DateTime(2020, 3, 31, 8, 0)).first)
        assertEquals(listOf(2f), getEntriesForDay(null, DateTime(2020, 4, 1, 8, 0)).map { it.hours })
    }

    @Test
    fun preferencesKeepEachTypeAndTheDatabaseKeepsSettings() {
        // These are the defaults before anything is stored: the currency is "$", and getLong gives
        // the fallback it is passed.
        assertEquals("$", PreferencesHelper.currency)
        assertEquals(-1L, PreferencesHelper.getLong("active_project", -1))
        PreferencesHelper.setString(PreferencesHelper.CURRENCY_KEY, "€")
        PreferencesHelper.setBoolean(PreferencesHelper.QUICK_ENTRY_KEY, true)
        PreferencesHelper.setLong("active_project", 7)
        PreferencesHelper.setInt("count", 3)
        assertEquals("€", PreferencesHelper.currency)
        assertTrue(PreferencesHelper.getBoolean(PreferencesHelper.QUICK_ENTRY_KEY))
        assertEquals(7L, PreferencesHelper.getLong("active_project", -1))
        assertEquals(3, PreferencesHelper.getInt("count"))
        assertEquals(AdUnitHelper.TEST_UNIT_ID, AdUnitHelper.getMainUnitID())

        // SettingsDao is checked on its own in-memory database, and allowMainThreadQueries lets it
        // run on the test thread instead of going through db.
        val settings = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase::class.java)
            .allowMainThreadQueries().build().settingsDao()
        settings.insertAll(Settings(null, 1, "cur", "$"))
        // Update and delete work on the row read back by getAll rather than on the inserted
        // object, whose first field is null.
        settings.update(settings.getAll()[0].copy(value = "€"))
        assertEquals(listOf("€"), settings.getAll().map { it.value })
        settings.delete(settings.getAll()[0])
        assertEquals(0, settings.getAll().size)
    }
}
