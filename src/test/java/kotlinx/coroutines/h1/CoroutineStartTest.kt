package kotlinx.coroutines.h1

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

class CoroutineStartTest {
    private class Completion<T>(override val context: CoroutineContext) : Continuation<T> {
        val done = CountDownLatch(1)
        var result: Result<T>? = null
        var thread: Thread? = null
        override fun resumeWith(result: Result<T>) {
            this.result = result; thread = Thread.currentThread(); done.countDown()
        }
    }

    @Test
    fun undispatchedStartRunsInTheCallersThreadAndReportsResultOrFailure() {
        val caller = Thread.currentThread()
        var ranIn: Thread? = null
        val ok = Completion<Int>(EmptyCoroutineContext)
        suspend { ranIn = Thread.currentThread(); 42 }.b(ok)
        assertSame(caller, ranIn)
        assertEquals(42, ok.result!!.getOrThrow())

        val failed = Completion<Int>(EmptyCoroutineContext)
        suspend { throw IllegalStateException("boom") }.b(failed)
        assertEquals("boom", failed.result!!.exceptionOrNull()!!.message)
    }

    @Test
    fun interceptedStartRunsOnTheDispatcherAndResumesCompletion() {
        val pool = Executors.newSingleThreadExecutor { Thread(it, "worker") }
        val completion = Completion<String>(pool.asCoroutineDispatcher())
        suspend { yield(); Thread.currentThread().name }.a(completion)
        completion.done.await(5, TimeUnit.SECONDS)
        assertEquals("worker", completion.result!!.getOrThrow())
        pool.shutdown()
    }
}
