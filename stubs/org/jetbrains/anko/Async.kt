// Stand-in for Anko's doAsync and uiThread, which no registry here serves: doAsync runs its block
// on a background thread and hands a failure on to the main thread, uiThread runs on the main thread.
package org.jetbrains.anko

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>(val owner: T)

private val executor = Executors.newCachedThreadPool()

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext(this)
    return executor.submit<Unit> {
        try {
            context.task()
        } catch (e: Throwable) {
            Handler(Looper.getMainLooper()).post { throw e }
        }
    }
}

fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean =
    Handler(Looper.getMainLooper()).post { f(owner) }
