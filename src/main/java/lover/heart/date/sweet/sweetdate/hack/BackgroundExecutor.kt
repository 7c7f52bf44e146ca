package lover.heart.date.sweet.sweetdate.hack

import java.util.concurrent.Executor
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * Runs tasks in submission order on at most [threads] worker threads named [threadName]. A worker
 * that has been idle for [timeoutMs] ends; the next task starts a new one.
 */
class BackgroundExecutor(threads: Int, timeoutMs: Long, threadName: String) : Executor {
    private val pool = ThreadPoolExecutor(
        threads, threads, timeoutMs, TimeUnit.MILLISECONDS, LinkedBlockingQueue<Runnable>(),
        ThreadFactory { r -> Thread(r, threadName).apply { isDaemon = true } }
    ).apply { allowCoreThreadTimeOut(true) }

    override fun execute(command: Runnable) = pool.execute(command)
}
