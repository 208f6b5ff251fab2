/*
 * Robolectric tests of app start. They check that the manifest's launcher activity is
 * TimerActivity. They also check that TimerActivity sends the user on to ProjectsActivity and
 * finishes when no active project is stored or when the stored project has been deleted.
 */
package com.quaretix.timestant

import com.quaretix.timestant.activities.ProjectsActivity
import com.quaretix.timestant.activities.TimerActivity
import com.quaretix.timestant.helpers.CApp
import com.quaretix.timestant.helpers.PreferencesHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Starts the app as Android does: the manifest's application, then its launcher activity. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun launcherSendsToProjectListWhileNoProjectIsActive() {
        val app = RuntimeEnvironment.getApplication()
        // Robolectric builds the application class that the manifest names, so this checks that
        // CApp is registered there.
        assertTrue(app is CApp)
        // The !! fails the test if the manifest declares no launcher activity.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(TimerActivity::class.java.name, launch.component!!.className)

        val timer = Robolectric.buildActivity(TimerActivity::class.java, launch).setup().get()

        // With no "active_project" stored, the redirect happens during setup, without any waiting.
        assertEquals(ProjectsActivity::class.java.name, shadowOf(timer).nextStartedActivity.component!!.className)
        assertTrue(timer.isFinishing)
    }

    @Test
    fun launcherSendsToProjectListWhenTheActiveProjectIsGone() {
        // The project is added and deleted at once, so its id points to no row.
        val project = db { addProject("Website", 20f, "Acme").also { deleteProject(it) } }
        PreferencesHelper.setLong("active_project", project.pid!!)

        val timer = Robolectric.buildActivity(TimerActivity::class.java).setup().get()

        // The test waits here, unlike above, because the redirect comes only after the stored id
        // has been looked up.
        await { timer.isFinishing }
        assertEquals(ProjectsActivity::class.java.name, shadowOf(timer).nextStartedActivity.component!!.className)
    }
}
