/*
 * Robolectric tests of TimerActivity for one project: today's entries and totals, starting,
 * pausing and recounting the timer, and saving entries either quickly or through NewEntryActivity.
 * Each test first calls addProject, which sets project. The lazy controller then stores that
 * project's id as "active_project" and sets up the timer, so any preference meant for the screen
 * must be stored before the timer is first read. The timer and timerView getters look the activity
 * up again on each read, which keeps them current after recreate. Totals are checked as the shown
 * text, with pay at the project's rate of 20.
 */
package com.quaretix.timestant

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.quaretix.timestant.activities.NewEntryActivity
import com.quaretix.timestant.activities.ProjectsActivity
import com.quaretix.timestant.activities.TimerActivity
import com.quaretix.timestant.database.Project
import com.quaretix.timestant.helpers.PreferencesHelper
import com.quaretix.timestant.views.TimerView
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TimerTest {
    private lateinit var project: Project
    /**
     * Reading project here throws if addProject has not run yet.
     */
    private val controller by lazy {
        PreferencesHelper.setLong("active_project", project.pid!!)
        Robolectric.buildActivity(TimerActivity::class.java).setup()
    }
    private val timer get() = controller.get()
    private val timerView get() = timer.findViewById<TimerView>(R.id.timerView)
    private val list by lazy { timer.findViewById<RecyclerView>(R.id.entriesView) }

    private fun text(id: Int) = timer.findViewById<TextView>(id).text.toString()
    private fun timerText() = text(R.id.timerText) + text(R.id.secondsView) + " " + text(R.id.stateView)

    /** Waits for today's entries, with the trailing ad cell, and the totals. */
    private fun awaitEntries(n: Int, hours: String) =
        await { list.adapter?.itemCount == n + 1 && text(R.id.totalHours) == hours }

    /**
     * Besides today's hours, each project gets 5 h dated a day back, which no total for today may
     * include.
     */
    private fun addProject(vararg hoursToday: Float) {
        project = db {
            addProject("Website", 20f, "Acme", Color.BLUE).also { p ->
                hoursToday.forEach { addEntry(p, it, DateTime()) }
                addEntry(p, 5f, DateTime().minusDays(1))
            }
        }
    }

    @Test
    fun tappedProjectOpensItsTimerWithTodaysEntriesAndTotals() {
        // Today holds 1.5 + 0.5 = 2 h, paid 2 × 20 = 40.00. The list's 3 items are the 2 entries
        // and the ad cell.
        addProject(1.5f, 0.5f)
        // The currency is stored before the timer is built, so its totals show "€".
        PreferencesHelper.setString(PreferencesHelper.CURRENCY_KEY, "€")
        val projects = Robolectric.buildActivity(ProjectsActivity::class.java).setup().get()
        val projectList = projects.findViewById<RecyclerView>(R.id.projectsList)
        await { projectList.childCount == 1 }
        projectList.getChildAt(0).performClick()
        val timer = Robolectric.buildActivity(TimerActivity::class.java, shadowOf(projects).nextStartedActivity).setup().get()
        val list = timer.findViewById<RecyclerView>(R.id.entriesView)
        fun text(id: Int) = timer.findViewById<TextView>(id).text.toString()

        await { list.adapter?.itemCount == 3 && text(R.id.totalCost) == "40.00 €" }
        assertEquals("Website", text(R.id.projectTitle))
        assertEquals("2.0 h", text(R.id.totalHours))
        // The new entry button is tinted with the project's colour.
        assertEquals(Color.BLUE, timer.findViewById<FloatingActionButton>(R.id.newEntry).backgroundTintList!!.defaultColor)

        // The project list control opens ProjectsActivity and closes the timer.
        timer.findViewById<View>(R.id.projectList).performClick()
        assertEquals(ProjectsActivity::class.java.name, shadowOf(timer).nextStartedActivity.component!!.className)
        assertTrue(timer.isFinishing)
    }

    @Test
    fun tapsStartAndPauseTheTimerAndResumeRecountsFromTheStoredStart() {
        addProject()
        assertEquals("00:00:00 Tap to start", timerText())

        timerView.performClick()
        // idleFor moves Robolectric's clock on by 5 s and runs the ticks that fall due; the check
        // below leaves room for one tick fewer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        val counted = timerView.seconds
        assertTrue(counted >= 4)
        assertEquals("Tap to pause", text(R.id.stateView))

        timerView.performClick()
        // While paused, ten more seconds go by without changing the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertEquals(counted, timerView.seconds)
        assertEquals("Tap to start", text(R.id.stateView))
        // Pausing and resuming the screen while the timer is stopped keeps the count.
        controller.pause().resume()
        assertEquals(counted, timerView.seconds)

        // Started again, then recreated: the count goes on from the time before the pause.
        timerView.performClick()
        controller.pause().resume()
        assertEquals(counted, timerView.seconds)
        val old = timerView
        // recreate destroys the activity and builds a new one; timerView now finds the new view,
        // which keeps the running state and the count.
        controller.recreate()
        assertEquals(counted, timerView.seconds)
        assertEquals("Tap to pause", text(R.id.stateView))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

        // A start time stored 90.5 s back under the view's key makes resume count 90 whole
        // seconds, shown as 00:01:30.
        PreferencesHelper.setLong(timerView.key, DateTime().millis - 90_500)
        controller.pause().resume()
        assertEquals(90, timerView.seconds)
        assertEquals("00:01:30", text(R.id.timerText) + text(R.id.secondsView))
        // The destroyed screen's view neither ticks nor recounts.
        assertEquals(counted, old.seconds)

        // Setting seconds redraws the text: 3725 s is 1 h, 2 min and 5 s.
        timerView.seconds = 3725
        assertEquals("01:02:05", text(R.id.timerText) + text(R.id.secondsView))
    }

    @Test
    fun quickEntrySavesTheTimersHoursAtOnceAndResetsIt() {
        addProject()
        // The flag is stored before awaitEntries first reads the timer, so the screen starts with
        // quick entry on.
        PreferencesHelper.setBoolean(PreferencesHelper.QUICK_ENTRY_KEY, true)
        awaitEntries(0, "0.0 h")
        // 5400 s is 1.5 h, paid 1.5 × 20 = 30.00.
        timerView.seconds = 5400

        timer.findViewById<View>(R.id.newEntry).performClick()

        awaitEntries(1, "1.5 h")
        assertEquals("30.00 $", text(R.id.totalCost))
        assertEquals(0, timerView.seconds)
        // Dropping yesterday's 5 h entry leaves only the 1.5 h from the quick entry.
        assertEquals(listOf(1.5f), db { getEntries(project.pid) }.map { it.hours }.filter { it != 5f })
    }

    @Test
    fun newEntryScreenConfirmsHoursAndCommentThenSaves() {
        addProject()
        awaitEntries(0, "0.0 h")
        // 2700 s is 0.75 h, which the new entry screen shows to two decimals.
        timerView.seconds = 2700
        timer.findViewById<View>(R.id.newEntry).performClick()
        val started = shadowOf(timer).nextStartedActivity
        val screen = Robolectric.buildActivity(NewEntryActivity::class.java, started).setup().get()
        val hours = screen.findViewById<EditText>(R.id.hoursView)
        assertEquals("0.75", hours.text.toString())

        // An empty hours field is refused with the toast, and no result is set.
        hours.setText("")
        screen.findViewById<Button>(R.id.saveEntry).performClick()
        assertEquals("Fill all fields", ShadowToast.getTextOfLatestToast())

        hours.setText("1.25")
        screen.findViewById<EditText>(R.id.commentView).setText("Review")
        screen.findViewById<Button>(R.id.saveEntry).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        // The result is handed back by hand, because Robolectric does not deliver it.
        shadowOf(timer).receiveResult(started, Activity.RESULT_OK, shadowOf(screen).resultIntent)

        // The confirmed 1.25 h is saved instead of the timer's 0.75 h, and the timer is reset.
        awaitEntries(1, "1.25 h")
        assertEquals("Review", list.getChildAt(0).findViewById<TextView>(R.id.commentView).text)
        assertEquals(0, timerView.seconds)
    }

    @Test
    fun longPressDeletesAnEntryAndReloadsListAndTotals() {
        addProject(1.5f, 0.5f)
        awaitEntries(2, "2.0 h")

        // Row 0 is the 1.5 h entry, so deleting it leaves 0.5 h, paid 0.5 × 20 = 10.00.
        list.getChildAt(0).performLongClick()
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        awaitEntries(1, "0.5 h")
        assertEquals("10.00 $", text(R.id.totalCost))
    }
}
