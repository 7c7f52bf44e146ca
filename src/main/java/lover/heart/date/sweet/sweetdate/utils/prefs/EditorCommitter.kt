/*
 * Commits SharedPreferences edits. When SystemUtil.isAtLeastApi reports GINGERBREAD or later, the
 * commit runs synchronously on the calling thread; otherwise it is queued on one background
 * thread, so queued commits run in submission order.
 */
package lover.heart.date.sweet.sweetdate.utils.prefs

import android.annotation.TargetApi
import android.content.SharedPreferences
import android.os.Build.VERSION_CODES
import lover.heart.date.sweet.sweetdate.utils.SystemUtil
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

object EditorCommitter {

    private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    private class CommitTask(private val editor: SharedPreferences.Editor) : Runnable {
        override fun run() {
            editor.commit()
        }
    }

    @TargetApi(VERSION_CODES.GINGERBREAD)
    fun commit(editor: SharedPreferences.Editor) {
        if (SystemUtil.isAtLeastApi(VERSION_CODES.GINGERBREAD)) {
            editor.commit()
        } else {
            executor.execute(CommitTask(editor))
        }
    }
}
