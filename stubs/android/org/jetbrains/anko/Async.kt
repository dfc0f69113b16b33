// Stand-in for Anko's doAsync (Anko is not served): the task runs on a background thread of a
// shared pool, in a context of its own from which it can start further tasks, as the callers use it.
package org.jetbrains.anko

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class AnkoAsyncContext<T>

private val backgroundPool: ExecutorService = Executors.newCachedThreadPool { runnable ->
    Thread(runnable, "doAsync").apply { isDaemon = true }
}

fun <T> T.doAsync(task: AnkoAsyncContext<T>.() -> Unit): Future<Unit> {
    val context = AnkoAsyncContext<T>()
    return backgroundPool.submit<Unit> { context.task() }
}
