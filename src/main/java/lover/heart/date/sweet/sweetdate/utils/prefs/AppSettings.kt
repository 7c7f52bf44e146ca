/*
 * Holds preference key names and a small string-based store over the app's default
 * SharedPreferences. Reads and writes go through a lazily created, synchronized preferences
 * handle, and writes are handed to EditorCommitter. Booleans are kept as their text form, so
 * putBoolean and getBoolean round-trip through putString and getString.
 */
package lover.heart.date.sweet.sweetdate.utils.prefs

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.preference.PreferenceManager
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.utils.SpUtils

object AppSettings {

    val showFirstCoinKey = "show_first_coin"
    val checkPeriodCoinsKey = "CHECK_PERIOD_COINS"

    /** Spin count of the current period; nextResetKey holds the time it is next cleared. */
    val spinCountKey = "sdswg"
    /** Matches used today; matchConsumeTimeKey holds the time they are blocked until. */
    val matchCountKey = "wgwegw"
    val lastGiftTimeKey = "sfwsgs"
    /** The Facebook landing placement id the server config stores. */
    val landingPlacementKey = "swfwgwgwgsd"
    val nextResetKey = "sgwvsg"
    val rateFlagKey = "sfsf2sfsfsf"
    val readMsgKey = "readMsg"
    val hasAddIconKey = "HAS_ADD_ICON"
    const val hasShowFreshGuideKey = "HAS_SHOW_FRESH_GUIDE"
    const val matchConsumeTimeKey = "MATCH_CONSUME_TIME"

    /**
     * Read once, when the object is first touched, so a later change to the stored flag is not
     * seen by this val while the process lives.
     */
    val isDebugEnabled = SpUtils.defaultInstance.getBoolean(KeyHolder.debugFlagKey, false)

    /** The FCM token key. */
    object ValueHolder { val fcmTokenKey = "woofjwf" }
    object FeedbackHolder { val feedBackKey = "feed" + "_back" }
    object KeyHolder { val ratedKey = "f" + "ws"; val deviceIdKey = "SDfw"; val debugFlagKey = "asdfasfsafsafsdf" }

    fun lastCoinsTimeKey() = "LAST_COINS_TIME"
    fun lastExitTimeKey() = "LAST_EXIT_TIME"

    private var preferences: SharedPreferences? = null

    /**
     * Loads the default preferences for App.instance on first access and caches them; the
     * synchronized getter serializes the null check and the assignment.
     */
    @get:Synchronized
    val sharedPreferences: SharedPreferences?
        get() {
            if (preferences == null) {
                preferences = PreferenceManager.getDefaultSharedPreferences(App.instance)
            }

            return preferences
        }

    fun getString(key: String, defaultValue: String): String? {
        return sharedPreferences!!.getString(key, defaultValue)
    }

    @SuppressLint("CommitPrefEdits")
    fun putString(key: String, value: String?) {
        val editor = sharedPreferences!!.edit()
        editor.putString(key, value)
        EditorCommitter.commit(editor)
    }

    /**
     * An entry stored elsewhere as a real boolean makes getString throw ClassCastException, which
     * lands in the catch and yields defaultValue; any text other than "true", ignoring case,
     * parses as false.
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return try {
            java.lang.Boolean.parseBoolean(getString(key, defaultValue.toString()))
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        putString(key, java.lang.Boolean.toString(value))
    }
}
