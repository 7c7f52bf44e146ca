@file:JvmName("b_2")
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlinx.coroutines.h1

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext

// Runs the block at once in the caller's thread, with the completion's context installed.
fun <T> (suspend () -> T).b(completion: Continuation<T>) {
    probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        // Installs the context's thread state before the call. The finally restores the previous
        // value even when the block throws.
        val oldValue = updateThreadContext(context, null)

        val result = try {
            (this as Function1<Continuation<T>, Any?>).invoke(completion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
        result
    } catch (e: Throwable) {
        // A throw from the block is reported through completion and never reaches the caller.
        return completion.resumeWith(Result.failure(e))
    }
    // A suspended block resumes completion itself later, so completion is resumed here only for a
    // direct result.
    if (result !== COROUTINE_SUSPENDED) {
        completion.resumeWith(Result.success(result as T))
    }
}

fun <R, T> (suspend R.() -> T).b(
    receiver: R,
    completion: Continuation<T>
) {
    probeCoroutineCreated(completion)
    val result = try {
        val context = completion.context
        val oldValue = updateThreadContext(context, null)

        val result = try {
            (this as Function2<R, Continuation<T>, Any?>).invoke(receiver, completion)
        } finally {
            restoreThreadContext(context, oldValue)
        }
        result
    } catch (e: Throwable) {
        return completion.resumeWith(Result.failure(e))
    }
    if (result !== COROUTINE_SUSPENDED) {
        completion.resumeWith(Result.success(result as T))
    }
}
