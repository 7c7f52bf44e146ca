package lover.heart.date.sweet.sweetdate.utils.prefs

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Environment
import android.preference.PreferenceManager
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.utils.SpUtils

/**
 * Preferences are kept in the default SharedPreferences of the App instance. Booleans are stored
 * as the strings "true" and "false".
 */
object AppSettings {

    val showFirstCoinKey = "show_first_coin"
    val checkPeriodCoinsKey = "CHECK_PERIOD_COINS"

    val sdswgKey = "sdswg"
    val wgwegwKey = "wgwegw"
    val sfwsgsKey = "sfwsgs"
    val swfwgwgwgsdKey = "swfwgwgwgsd"
    val sgwvsgKey = "sgwvsg"
    val sfsf2sfsfsfKey = "sfsf2sfsfsf"
    val readMsgKey = "readMsg"
    val hasAddIconKey = "HAS_ADD_ICON"
    const val hasShowFreshGuideKey = "HAS_SHOW_FRESH_GUIDE"
    const val matchConsumeTimeKey = "MATCH_CONSUME_TIME"

    /**
     * This is read once, when the object is first used, so later writes under that key do not
     * change it.
     */
    val isSomeFlag = SpUtils.defaultInstance.getBoolean(KeyHolder.flagKey, false)

    init {
        val path = "${Environment.getExternalStorageDirectory()}/download/chosen/download"
    }

    object ValueHolder {
        val value = "woofjwf"
        /** The FCM token key, under the names its writers and readers use. */
        val id get() = value
        val instance get() = this
    }
    object FeedbackHolder { val feedBackKey = "feed" + "_back" }
    object KeyHolder {
        val fwsKey = "f" + "ws"; val sdfwKey = "SDfw"; val flagKey = "asdfasfsafsafsdf"
        val instance get() = this
        val ratedKey get() = fwsKey
        fun getKeyB() = sdfwKey
        /** The debug flag that isSomeFlag reads. */
        val keyC get() = flagKey
    }

    /**
     * Callers reach these settings as AppSettings, AppSettings.instance and AppSettings.PrefKeys
     * (also as EventNames.AppSettings); all are this one object.
     */
    val instance: AppSettings get() = this
    val PrefKeys: AppSettings get() = this

    val feedBackKey get() = FeedbackHolder.feedBackKey
    val rateFlagKey get() = sfsf2sfsfsfKey

    /** Spin count of the current period; getNextResetKey holds the time it is next cleared. */
    fun getKeyD() = sdswgKey
    fun getNextResetKey() = sgwvsgKey

    /** Matches used today; matchConsumeTimeKey holds the time they are blocked until. */
    @JvmField val keyE = wgwegwKey
    fun getKeyE() = keyE
    fun getMatchCountKey() = keyE
    fun getMatchConsumeTimeKey() = matchConsumeTimeKey
    fun getLastResetKey() = matchConsumeTimeKey

    fun getKeyJ() = sfwsgsKey
    /** The Facebook landing placement id the server config stores (EventNames.landingPlacementId). */
    fun getKeyL() = swfwgwgwgsdKey
    fun getHasShowFreshGuideKey() = hasShowFreshGuideKey

    fun shortcutAddedKey() = hasAddIconKey
    fun periodCoinsEnabledKey() = checkPeriodCoinsKey
    fun lastCoinsTimeKey() = "LAST_COINS_TIME"
    fun lastExitTimeKey() = "LAST_EXIT_TIME"

    fun isDebugEnabled() = isSomeFlag

    private var preferences: SharedPreferences? = null

    /**
     * The getter is synchronized, so concurrent first calls create only one instance.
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

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return try {
            // A missing or unparsable value reads as false, not as defaultValue. The catch covers
            // a key that holds a non-string value.
            java.lang.Boolean.parseBoolean(getString(key, defaultValue.toString()))
        } catch (e: Exception) {
            defaultValue
        }
    }

    fun putBoolean(key: String, value: Boolean) {
        putString(key, java.lang.Boolean.toString(value))
    }
}
