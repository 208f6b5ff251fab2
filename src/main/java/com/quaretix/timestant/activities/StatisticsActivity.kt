/*
 * Shows hour and earnings totals for one project, chosen by a "pid" extra on the launching intent,
 * or with no project when that extra is absent. Each query runs through doAsync on a background
 * thread against DatabaseHelper, and its uiThread block then writes the results into views bound
 * in onCreate. Picking a day on the calendar reruns the month and day queries and rebuilds that
 * day's entry list. When no project is loaded, the title and earnings fields are hidden while hour
 * figures stay visible.
 */
package com.quaretix.timestant.activities

import android.os.Bundle
import android.view.View
import android.widget.CalendarView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.quaretix.timestant.R
import com.quaretix.timestant.database.DatabaseHelper
import com.quaretix.timestant.database.Project
import com.quaretix.timestant.helpers.PreferencesHelper
import com.quaretix.timestant.views.EntryCell
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import org.joda.time.DateTime

class StatisticsActivity : AppCompatActivity() {
    private lateinit var helper: DatabaseHelper
    private lateinit var project: Project

    private lateinit var titleView: TextView
    private lateinit var dashView: TextView

    private lateinit var allTimeEarned: TextView
    private lateinit var allTimeHours: TextView

    private lateinit var calendarView: CalendarView
    private lateinit var monthNameView: TextView
    private lateinit var monthEarn: TextView
    private lateinit var monthHours: TextView

    private lateinit var dayNameView: TextView
    private lateinit var dayEarn: TextView
    private lateinit var dayHours: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_statistics)

        MobileAds.initialize(this) {}
        val adRequest = AdRequest.Builder().build()
        findViewById<AdView>(R.id.adView2).loadAd(adRequest)

        // getLongExtra returns -1 when the extra is missing, and -1 is the "no project" marker
        // that each later call turns into a null id.
        val optPid = intent.getLongExtra("pid", -1)

        helper = DatabaseHelper(this)

        titleView = findViewById(R.id.titleView)
        dashView = findViewById(R.id.dashView)
        allTimeEarned = findViewById(R.id.allTimeEarn)
        allTimeHours = findViewById(R.id.allTimeHours)
        calendarView = findViewById(R.id.calendar)

        monthNameView = findViewById(R.id.monthName)
        monthEarn = findViewById(R.id.monthEarn)
        monthHours = findViewById(R.id.monthHours)

        dayNameView = findViewById(R.id.dayName)
        dayHours = findViewById(R.id.dayHours)
        dayEarn = findViewById(R.id.dayEarn)

        // All view binding above must finish first, since hideViews and the loaders' UI blocks
        // write to these fields.
        if (optPid != -1L) {
            loadProject(optPid)
        } else {
            hideViews()
        }

        setTotals(if (optPid == -1L) null else optPid)
        // CalendarView.date holds the selected day in epoch milliseconds, so the first load shows
        // totals for the calendar's initial selection.
        setDateTotals(if (optPid == -1L) null else optPid, DateTime(calendarView.date))

        calendarView.setOnDateChangeListener { _, year, month, day ->
            // CalendarView months are zero-based
            val date = DateTime(year, month + 1, day, 0, 0)

            setDateTotals(if (optPid == -1L) null else optPid, date)
        }

    }

    /**
     * Month and day totals come back as pairs of hours then earnings; the three queries run in
     * turn on one background thread, and all views are updated together in a single UI block.
     */
    private fun setDateTotals(optPid: Long?, date: DateTime) {
        doAsync {
            val totalsMonth = helper.getTotalsForMonth(optPid, date)
            val totalsDay = helper.getTotalsForDay(optPid, date)
            val entries = helper.getEntriesForDay(optPid, date)

            uiThread {
                // A Float's toString() always prints a decimal, so 8 hours shows as "8.0h" and 7.5
                // as "7.5h".
                val monthHoursText = totalsMonth.first.toString() + "h"
                val monthEarnedText = totalsMonth.second.toString() + PreferencesHelper.currency

                monthHours.text = monthHoursText
                monthEarn.text = monthEarnedText

                val dayHoursText = totalsDay.first.toString() + "h"
                val dayEarnedText = totalsDay.second.toString() + PreferencesHelper.currency

                dayHours.text = dayHoursText
                dayEarn.text = dayEarnedText

                dayNameView.text = date.toString("d. MMMM, Y")
                monthNameView.text = date.toString("MMMM, Y")

                // Clearing first stops cells from a previously selected day piling up, because
                // each date change appends one fresh cell per entry.
                findViewById<LinearLayout>(R.id.entryContainer).removeAllViews()

                for (entry in entries) {
                    val cell = EntryCell(this@StatisticsActivity, entry)
                    findViewById<LinearLayout>(R.id.entryContainer).addView(cell)
                }


            }
        }
    }

    private fun setTotals(optPid: Long?) {
        doAsync {
            val totals = helper.getTotals(optPid)

            uiThread {
                val hourSuffixed = totals.first.toString() + "h"
                val earnFormatted = totals.second.toString() + PreferencesHelper.currency

                allTimeHours.text = hourSuffixed
                allTimeEarned.text = earnFormatted
            }
        }
    }

    private fun loadProject(pid: Long) {
        doAsync {
            val project = helper.getProject(pid)
            uiThread {
                // A pid with no matching project falls back to the same hidden layout as having no
                // pid at all.
                if (project != null) {
                    this@StatisticsActivity.project = project
                    titleView.text = project.title
                } else {
                    hideViews()
                }
            }
        }
    }

    /**
     * INVISIBLE keeps the hidden views' space, so the layout does not shift when earnings, title
     * and dash disappear.
     */
    fun hideViews() {
        titleView.visibility = View.INVISIBLE
        dashView.visibility = View.INVISIBLE
        dayEarn.visibility = View.INVISIBLE
        monthEarn.visibility = View.INVISIBLE
        allTimeEarned.visibility = View.INVISIBLE
    }
}
