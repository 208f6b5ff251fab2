/*
 * Robolectric tests that drive ProjectsActivity and the screens it starts: settings, new or edited
 * project, statistics and delete. A started screen is built from the intent recorded on the list's
 * shadow, and its result is handed back with returnTo, because Robolectric neither launches
 * screens nor returns their results itself. The list is built lazily on first use, so projects
 * added with db before that point appear in its first load; projects added later need
 * updateProjects or a returned result. Rows and statistics fill in through background work, so the
 * assertions first wait with await or awaitRows.
 */
package com.quaretix.timestant

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.SystemClock
import android.view.View
import android.widget.Button
import android.widget.CalendarView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quaretix.timestant.activities.NewProjectActivity
import com.quaretix.timestant.activities.ProjectsActivity
import com.quaretix.timestant.activities.SettingsActivity
import com.quaretix.timestant.activities.StatisticsActivity
import com.quaretix.timestant.helpers.PreferencesHelper
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ProjectsTest {
    /**
     * Reading projects or list for the first time creates and sets up the activity; the edit and
     * delete tests add their data before that and rely on it.
     */
    private val projects by lazy { Robolectric.buildActivity(ProjectsActivity::class.java).setup().get() }
    private val list by lazy { projects.findViewById<RecyclerView>(R.id.projectsList) }

    /** The calendar reads Robolectric's clock, which starts in 1970: set it to today. */
    @Before
    fun setClock() {
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis())
    }

    /**
     * Reads laid-out child views, not adapter data, so it is only meaningful once awaitRows has
     * seen the rows attached.
     */
    private fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<TextView>(id).text.toString()

    /**
     * Both counts must match, because the adapter may hold the new data before the RecyclerView
     * has laid out its children.
     */
    private fun awaitRows(n: Int) = await { list.adapter!!.itemCount == n && list.childCount == n }

    /** Long-presses a project row and picks Edit (0), Report (1) or Delete (2). */
    private fun longPress(i: Int, action: Int) {
        list.getChildAt(i).performLongClick()
        // The long press opens a list dialog, and clicking its item by index picks the action.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action)
    }

    /** Hands a finished screen's result back to the list, as Android does. */
    private fun returnTo(started: Intent, screen: Activity) =
        shadowOf(projects).receiveResult(started, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

    @Test
    fun listShowsEachProjectOrTheEmptyView() {
        // Touching projects here creates the list before any project exists, so the empty view
        // must show once loading ends.
        await { projects.findViewById<View>(R.id.emptyView).visibility == View.VISIBLE }

        db { addProject("Website", 25f, "Acme", Color.BLUE); addProject("App", 40f, "Globex") }
        // The list is already built, so the two new projects appear only after this reload.
        projects.updateProjects()
        awaitRows(2)

        assertEquals(View.INVISIBLE, projects.findViewById<View>(R.id.emptyView).visibility)
        assertEquals("Website", row(0, R.id.titleView))
        assertEquals("Acme", row(0, R.id.clientView))
        // The rate is shown as the Float's text, the default currency and "/h", so 25f gives "25.0
        // $/h".
        assertEquals("25.0 $/h", row(0, R.id.rateView))
        // The project's colour is shown as the colour view's ColorDrawable background.
        assertEquals(Color.BLUE, (list.getChildAt(0).findViewById<View>(R.id.colorView).background as ColorDrawable).color)
        assertEquals("Globex", row(1, R.id.clientView))
    }

    @Test
    fun settingsChangeTheCurrencyAndQuickEntryThatOtherScreensRead() {
        projects.findViewById<View>(R.id.settingsButton).performClick()
        // The settings screen is built from the intent that the button recorded on the list's
        // shadow.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(projects).nextStartedActivity).setup().get()
        val currency = settings.findViewById<EditText>(R.id.currencyView)
        val quickEntry = settings.findViewById<CheckBox>(R.id.quickEntry)
        assertEquals("$", currency.text.toString())
        assertFalse(quickEntry.isChecked)

        currency.setText("€")
        quickEntry.isChecked = true
        settings.findViewById<Button>(R.id.saveSettings).performClick()

        assertTrue(settings.isFinishing)
        assertTrue(PreferencesHelper.getBoolean(PreferencesHelper.QUICK_ENTRY_KEY))
        // A NewProjectActivity built afterwards shows the saved currency, so the value went
        // through the stored preferences.
        val newProject = Robolectric.buildActivity(NewProjectActivity::class.java).setup().get()
        assertEquals("€", newProject.findViewById<TextView>(R.id.currencyView).text.toString())
    }

    @Test
    fun newProjectNeedsAllFieldsThenSavesWithAPickedColorAndNewClient() {
        projects.findViewById<View>(R.id.newProjectButton).performClick()
        val started = shadowOf(projects).nextStartedActivity
        val screen = Robolectric.buildActivity(NewProjectActivity::class.java, started).setup().get()
        screen.findViewById<EditText>(R.id.titleView).setText("Website")
        screen.findViewById<EditText>(R.id.hourlyRate).setText("30")

        // With no colour picked and no client named, the title and rate alone are refused with the
        // toast.
        screen.findViewById<Button>(R.id.saveNewProject).performClick()
        assertEquals("Fill all fields", ShadowToast.getTextOfLatestToast())

        screen.findViewById<View>(R.id.colorView).performClick()
        // Index 2 picks the third colour in the picker dialog, which lists #43A047 third; the
        // database check at the end of the test expects that value.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        screen.findViewById<EditText>(R.id.clientName).setText("Acme")
        screen.findViewById<Button>(R.id.saveNewProject).performClick()
        // Finishing is awaited rather than asserted, because the save may complete through
        // background work.
        await { screen.isFinishing }
        // Handing the result back lets the list reload and show the new row.
        returnTo(started, screen)
        awaitRows(1)

        assertEquals("Acme", row(0, R.id.clientView))
        assertEquals("30.0 $/h", row(0, R.id.rateView))
        // The stored colour is the one picked in the dialog, read back off the main thread by db.
        assertEquals(Color.parseColor("#43A047"), db { getProjects()[0].color })
    }

    @Test
    fun editOpensFilledInWithItsClientAndUpdatesTheRow() {
        db { addProject("Website", 25f, "Acme"); addProject("App", 40f, "Globex") }
        // Both projects were added before the list was first touched, so its first load shows
        // them.
        awaitRows(2)
        // This picks Edit on the second row, which is App.
        longPress(1, 0)
        val started = shadowOf(projects).nextStartedActivity
        val screen = Robolectric.buildActivity(NewProjectActivity::class.java, started).setup().get()
        val spinner = screen.findViewById<Spinner>(R.id.clientSpinner)
        // The client spinner fills in later, so the test waits for it to select App's client,
        // Globex.
        await { spinner.selectedItem == "Globex" }
        assertEquals("App", screen.findViewById<EditText>(R.id.titleView).text.toString())
        // The 40f rate comes back as its Float text, "40.0".
        assertEquals("40.0", screen.findViewById<EditText>(R.id.hourlyRate).text.toString())

        screen.findViewById<EditText>(R.id.titleView).setText("Mobile app")
        screen.findViewById<Button>(R.id.saveNewProject).performClick()
        await { screen.isFinishing }
        returnTo(started, screen)

        // Row 1 is still App's row, now retitled, and it keeps the same client.
        await { list.childCount == 2 && row(1, R.id.titleView) == "Mobile app" }
        assertEquals("Globex", row(1, R.id.clientView))
        // There are still two projects, because saving an edited project updates it rather than
        // adding one.
        assertEquals(2, db { getProjects().size })
    }

    @Test
    fun deleteTakesTheProjectAndItsEntries() {
        // db returns the pair, so the test keeps both projects together with their database ids.
        val (gone, kept) = db {
            val gone = addProject("Website", 25f, "Acme")
            val kept = addProject("App", 40f, "Globex")
            addEntry(gone, 1f, DateTime()); addEntry(gone, 2f, DateTime()); addEntry(kept, 3f, DateTime())
            Pair(gone, kept)
        }
        awaitRows(2)
        // This picks Delete on the first row, Website, and then presses the confirmation's
        // positive button.
        longPress(0, 2)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        awaitRows(1)
        assertEquals("App", row(0, R.id.titleView))
        // Deleting the project also removed both of its entries, while App's single entry stays.
        assertEquals(0, db { getEntries(gone.pid) }.size)
        assertEquals(1, db { getEntries(kept.pid) }.size)
    }

    @Test
    fun reportShowsTheProjectsTotalsAndReloadsForAnotherDay() {
        // Website has 2 h today, 1.5 h on 10 March 2020 and 1 h on 20 March 2020; App's 8 h must
        // not count in Website's report.
        db {
            val p = addProject("Website", 20f, "Acme")
            addEntry(p, 2f, DateTime())
            addEntry(p, 1.5f, DateTime(2020, 3, 10, 9, 0), "Design")
            addEntry(p, 1f, DateTime(2020, 3, 20, 9, 0))
            addProject("App", 40f, "Globex").let { addEntry(it, 8f, DateTime()) }
        }
        awaitRows(2)
        longPress(0, 1)
        val stats = Robolectric.buildActivity(StatisticsActivity::class.java, shadowOf(projects).nextStartedActivity).setup().get()
        fun text(id: Int) = stats.findViewById<TextView>(id).text.toString()
        val entries = stats.findViewById<LinearLayout>(R.id.entryContainer)

        // All time is 2 + 1.5 + 1 = 4.5 h, paid 4.5 × 20 = 90. This month and today hold only the
        // 2 h, paid 40, and only today's entry is listed.
        await { text(R.id.titleView) == "Website" && text(R.id.allTimeHours) == "4.5h" && entries.childCount == 1 }
        assertEquals("90.0$", text(R.id.allTimeEarn))
        assertEquals("2.0h", text(R.id.monthHours))
        assertEquals("2.0h", text(R.id.dayHours))
        assertEquals("40.0$", text(R.id.dayEarn))

        // The calendar's own listener, as a tap on 10 March 2020 calls it.
        val calendar = stats.findViewById<CalendarView>(R.id.calendar)
        val listener = ReflectionHelpers.getField<CalendarView.OnDateChangeListener>(
            ReflectionHelpers.getField(calendar, "mDelegate"), "mOnDateChangeListener")
        // Months are counted from zero here, so 2 is March.
        listener.onSelectedDayChange(calendar, 2020, 2, 10)

        // Choosing 10 March 2020 reloads that day and its month: 1.5 h on the day and 1.5 + 1 =
        // 2.5 h in March, paid 2.5 × 20 = 50, with only the Design entry listed.
        await { text(R.id.dayHours) == "1.5h" }
        assertEquals("2.5h", text(R.id.monthHours))
        assertEquals("50.0$", text(R.id.monthEarn))
        assertEquals("March, 2020", text(R.id.monthName))
        assertEquals(1, entries.childCount)
        assertEquals("Design", entries.getChildAt(0).findViewById<TextView>(R.id.commentView).text)
    }

    @Test
    fun statisticsOfAllProjectsHidePay() {
        db {
            addProject("Website", 20f, "Acme").let { addEntry(it, 2f, DateTime()) }
            addProject("App", 40f, "Globex").let { addEntry(it, 3f, DateTime()) }
        }
        // The statistics button opens StatisticsActivity for all projects rather than for one.
        projects.findViewById<View>(R.id.statsButton).performClick()
        val stats = Robolectric.buildActivity(StatisticsActivity::class.java, shadowOf(projects).nextStartedActivity).setup().get()
        fun view(id: Int) = stats.findViewById<TextView>(id)

        // The totals add both projects, 2 + 3 = 5 h, all of it logged today.
        await { view(R.id.allTimeHours).text == "5.0h" && view(R.id.dayHours).text == "5.0h" }
        assertEquals(2, stats.findViewById<LinearLayout>(R.id.entryContainer).childCount)
        // With mixed rates no pay is shown, so the title, the dash and all three earn views are
        // hidden.
        for (id in listOf(R.id.titleView, R.id.dashView, R.id.allTimeEarn, R.id.monthEarn, R.id.dayEarn)) {
            assertEquals(View.INVISIBLE, view(id).visibility)
        }
    }
}
