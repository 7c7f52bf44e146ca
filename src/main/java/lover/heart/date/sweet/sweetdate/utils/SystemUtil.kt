/*
 * Provides device and app information: screen size in pixels, API level, app version name and
 * whether a package is installed, plus clipboard copying. initDeviceInfo and initAppInfo fill the
 * cached properties once; until they run, the size reads 0 and versionName reads null. The size
 * helpers choose how to read the display based on the running API level.
 */
package lover.heart.date.sweet.sweetdate.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Build
import android.util.DisplayMetrics
import android.view.Display
import android.view.WindowManager

object SystemUtil {

    /** Screen size and app version, read once by initDeviceInfo and initAppInfo. */
    var screenWidth = 0
        private set
    var screenHeight = 0
        private set
    var versionName: String? = null
        private set

    fun initDeviceInfo(context: Context) {
        screenWidth = getScreenWidth(context)
        screenHeight = getScreenHeight(context)
    }

    fun initAppInfo(context: Context) {
        // Any failure to look up the package leaves versionName null.
        versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: Exception) {
            null
        }
    }

    /** Returns Android API Level.  */
    val sdkVersion: Int
        get() = Build.VERSION.SDK_INT

    fun getScreenWidth(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return getScreenWidth(windowManager)
    }

    /**
     * An empty name returns false at once; otherwise the method scans the installed-package list
     * the PackageManager returns for an exact name match.
     */
    fun isAppInstalled(context: Context, pkgName: String): Boolean {
        if (pkgName.isNotEmpty()) {
            val packageManager = context.packageManager
            val packages = packageManager.getInstalledPackages(0)
            if (packages.isEmpty()) {
                return false
            }

            for (packageInfo in packages) {
                if (pkgName == packageInfo.packageName) {
                    return true
                }
            }

        }
        return false
    }

    /**
     * On API 14–16 the raw width is read by reflection, on 17 and later getRealSize gives the full
     * display size, and on older versions the metrics width is used. If the reflection fails, the
     * result is 0.
     */
    fun getScreenWidth(windowManager: WindowManager): Int {
        var screenWidth = 0
        val display = windowManager.defaultDisplay

        if (isAtLeastApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && !isAtLeastApi(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            try {
                screenWidth = Display::class.java.getMethod("getRawWidth").invoke(display) as Int
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (isAtLeastApi(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            val size = android.graphics.Point()
            display.getRealSize(size)
            screenWidth = size.x
        } else {
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)
            screenWidth = metrics.widthPixels
        }

        return screenWidth
    }

    /**
     * For example, on API 16 isAtLeastApi(JELLY_BEAN_MR1), which is 17, is false, so the size
     * helpers use the reflection branch.
     */
    fun isAtLeastApi(api: Int): Boolean {
        return SystemUtil.sdkVersion >= api
    }

    fun copyToClipboard(text: String, context: Context) {
        // Gets a handle to the clipboard service.
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Creates a new text clip to put on the clipboard
        val clip = ClipData.newPlainText("", text)
        // Set the clipboard's primary clip.
        clipboard.setPrimaryClip(clip)
    }

    fun getScreenHeight(context: Context): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return getScreenHeight(windowManager)
    }

    /**
     * This uses the same three-way API split as getScreenWidth, but returns the height.
     */
    fun getScreenHeight(windowManager: WindowManager): Int {
        var screenHeight = 0
        val display = windowManager.defaultDisplay

        if (isAtLeastApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH) && !isAtLeastApi(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            try {
                screenHeight = Display::class.java.getMethod("getRawHeight").invoke(display) as Int
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else if (isAtLeastApi(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            val size = android.graphics.Point()
            display.getRealSize(size)
            screenHeight = size.y
        } else {
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)
            screenHeight = metrics.heightPixels
        }

        return screenHeight
    }

    /**
     * These are the install-location choices, with ERROR as a separate value from the three
     * locations.
     */
    enum class InstallOption {
        AUTO,
        EXTERNAL,
        INTERNAL,
        ERROR
    }
}
