package com.quaretix.timestant

import android.graphics.Color
import android.os.Looper
import com.quaretix.timestant.database.Client
import com.quaretix.timestant.database.DatabaseHelper
import com.quaretix.timestant.database.Entry
import com.quaretix.timestant.database.Project
import org.joda.time.DateTime
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.FutureTask

/** Runs the main looper until [done] holds while doAsync's background work goes on; 10 s at most. */
fun await(done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > deadline) fail("timed out waiting")
        Thread.sleep(10)
    }
}

/** Runs [block] with the app's DatabaseHelper on a background thread, as Room refuses the main one. */
fun <T> db(block: DatabaseHelper.() -> T): T =
    FutureTask { DatabaseHelper(RuntimeEnvironment.getApplication()).block() }.also { Thread(it).start() }.get()

fun DatabaseHelper.addProject(title: String, rate: Float, client: String, color: Int = Color.RED): Project {
    saveProject(Project(null, title, saveClient(Client(null, client)), color, rate))
    return getProjects().first { it.title == title }
}

fun DatabaseHelper.addEntry(project: Project, hours: Float, date: DateTime, comment: String = "") =
    saveEntry(Entry(null, project.pid, hours, comment, date.millis))
