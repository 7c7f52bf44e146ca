/*
 * Installs itself as the process-wide handler for uncaught exceptions and builds a crash report
 * from the stack trace, its cause chain and Build fields. It sends that report to the analytics
 * service and, if storage access allows, also writes it to a log file. init must run first,
 * because it records the context and the previous default handler that the other methods rely on.
 * After a crash is handled, the handler waits briefly and then ends the process.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import com.umeng.analytics.MobclickAgent
import java.io.File
import java.io.FileOutputStream
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date

class CrashHandler private constructor() : Thread.UncaughtExceptionHandler {

    //系统默认的UncaughtException处理类
    private var defaultHandler: Thread.UncaughtExceptionHandler? = null
    //用来存储设备信息和异常信息
    private val customInfo = HashMap<String, String>()
    /**
     * This pattern puts a readable time in the file name; the millisecond timestamp added next to
     * it keeps two crashes in the same second from using the same name.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd-HH-mm-ss")

    /**
     * Set only by init; saveCrashLog asserts it is non-null, so init must come before any crash
     * that reaches this handler.
     */
    private var context: Context? = null

    /**
     * 初始化
     *
     * @param context
     */
    fun init(context: Context) {
        this.context = context
        // The earlier default is saved before this handler replaces it, so it can still be called
        // for exceptions that are not handled here.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    companion object {

        private const val TAG = "CrashHandler"

        /**
         * Eager single instance; the private constructor means this is the only one.
         */
        val instance = CrashHandler()
    }

    /**
     * 当UncaughtException发生时会转入该重写的方法来处理
     */
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        // handleException returns false only for a null throwable, so nearly every crash goes to
        // the else branch; the system handler runs only when it returns false and a previous
        // handler exists.
        if (!handleException(ex) && defaultHandler != null) {
            //如果自定义的没有处理则让系统默认的异常处理器来处理
            defaultHandler!!.uncaughtException(thread, ex)
        } else {
            try {
                // This gives the report and file write time to finish before the process is
                // killed.
                Thread.sleep(3000)
            } catch (e: InterruptedException) {
                Log.e(TAG, "error : ", e)
            }

            android.os.Process.killProcess(android.os.Process.myPid())
            System.exit(1)
        }
    }

    /**
     * 自定义错误处理,收集错误信息 发送错误报告等操作均在此完成.
     *
     * @return true:如果处理了该异常信息;否则返回false.
     */
    private fun handleException(e: Throwable?): Boolean {
        if (e == null) {
            return false
        }
        //收集设备参数信息
        collectDeviceInfo(context)
        //保存日志文件
        saveCrashLog(e)
        return true
    }

    /**
     * 保存错误信息到文件中
     *
     * @param e
     * @return 返回文件名称
     */
    private fun saveCrashLog(e: Throwable): String? {

        // The writer receives the top-level trace first, and the loop below then prints each cause
        // in turn, so nested causes also appear as their own traces.
        e.printStackTrace()

        val sb = StringBuffer()
        val w = StringWriter()
        val pw = PrintWriter(w)
        val cause = e.cause
        e.printStackTrace(pw)
        var th = cause
        while (th != null) {
            th.printStackTrace(pw)
            th = th.cause
        }
        pw.close()
        val result = w.toString()
        sb.append(result)
        // Device fields are added after the trace as key=value lines, one per entry.
        for ((key, value) in customInfo) {
            sb.append(key + "=" + value + "\n")
        }

        MobclickAgent.reportError(context, sb.toString())


        // Without the storage permission the report is sent only to analytics, and the method
        // returns null.
        val hasPermission = ContextCompat.checkSelfPermission(context!!, WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED

        if (!hasPermission)
            return null
        try {
            val timestamp = System.currentTimeMillis()
            val time = dateFormat.format(Date())
            val fileName = "crash-" + time + "-" + timestamp + ".log"
            if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
                val dir = File(Environment.getExternalStorageDirectory(), "crash")
                if (!dir.exists()) {
                    dir.mkdirs()
                }

                val fos = FileOutputStream(File(dir, fileName))
                fos.write(sb.toString().toByteArray(charset("utf-8")))
                fos.close()
            }
            // The file name is returned even when storage is not mounted and no file was written.
            return fileName
        } catch (e1: Exception) {
            Log.e(TAG, "an error occured while writing file...", e1)
        }

        return null
    }

    /**
     * 收集设备参数信息
     */
    private fun collectDeviceInfo(ctx: Context?) {
        // These version values are fixed strings, not read from the package.
        customInfo.put("versionName", "1.0.11")
        customInfo.put("versionCode", 11.toString())

        // This reads every declared static field of Build by reflection, for example MODEL or
        // SDK_INT, and stores it by field name; a field that fails is logged and skipped.
        val fields = Build::class.java.declaredFields
        for (field in fields) {
            try {
                field.isAccessible = true
                customInfo[field.name] = field.get(null).toString()
            } catch (e: Exception) {
                Log.e(TAG, "an error occured when collect crash info", e)
            }

        }
    }
}
