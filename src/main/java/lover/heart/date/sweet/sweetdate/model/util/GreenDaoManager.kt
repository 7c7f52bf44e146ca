package lover.heart.date.sweet.sweetdate.model.util

import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.model.DaoMaster
import lover.heart.date.sweet.sweetdate.model.DaoSession

/**
 * Opens the app's greenDAO database on first use (with App.instance) and holds its one session.
 */
class GreenDaoManager private constructor() {
    private val mDaoSession: DaoSession =
        DaoMaster(DaoMaster.DevOpenHelper(App.instance, DB_NAME).writableDb).newSession()

    fun getmDaoSession(): DaoSession = mDaoSession

    companion object {
        private const val DB_NAME = "chat.db"
        private val INSTANCE by lazy { GreenDaoManager() }

        @JvmStatic
        fun getInstance(): GreenDaoManager = INSTANCE
    }
}
