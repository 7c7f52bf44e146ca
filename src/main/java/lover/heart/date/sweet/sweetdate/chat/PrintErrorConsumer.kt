/*
 * Shared RxJava error handler that prints the stack trace and does nothing else.
 */
package lover.heart.date.sweet.sweetdate.chat

import io.reactivex.functions.Consumer

object PrintErrorConsumer : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
