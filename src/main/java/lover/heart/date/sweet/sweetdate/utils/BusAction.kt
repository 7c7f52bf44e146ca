/*
 * Holds the string constants that name the actions passed around the app, presumably as event-bus
 * messages. The class keeps no state; every value sits in its companion object as a compile-time
 * constant. Each listed value is distinct, so a receiver can tell one action from another by
 * comparing strings. The class is Serializable, so it can go wherever a serializable payload is
 * required.
 */
package lover.heart.date.sweet.sweetdate.utils

import java.io.Serializable

class BusAction : Serializable {
    companion object {
        /**
         * These are const vals, so each value is copied into the code that uses it; after changing
         * a value, rebuild everything that refers to it.
         */
        const val UPDATE_PERIOD_COINS = "UPDATE_PERIOD_COINS"
        const val UPDATE_PACKAGE = "UPDATE_PACKAGE"
        const val SHOW_RATE = "SHOW_RATE"
        const val SHOW_FORYOU = "SHOW_FORYOU"
        /**
         * From here on, some values are not the same as their constant's name, so code should
         * always match on the constant and never on its name written out as text.
         */
        const val SHOW_FOLLOW_ANIMATION = "wfdcs"
        const val SHOW_FOLLOW = "svww"
        const val LOAD_FOLLOW_TAB = "fsfws"
        const val SHOW_FRESH_COIN = "SHOW_FRESH_COIN"
        const val ANIMATE = "ANIMATE"
        const val CHECK_ANIMATE = "wfdgsd"
        const val HIDE_CHECK = "wfsgds"
        const val DAIYLY_CHECK = "DAIYLY_CHECK"
        const val COIN_PAUSE = "fsfs"
        const val COIN_RESUME = "sdfwfwf"
        const val HIDE_COIN = "cwffsfs"
        const val JUMP = "wvsds"
        const val SHOW_WALLET = "sfwvsd"
        const val LOAD_WALLET_DATA = "fsfsgsd"
        const val UPDATE_COINS = "wer23"
        const val SHARE_WALLET_GO = "sgws"
        const val SHAKE_WALLET = "wwrts"
        const val UPDATE_TASK = "UPDATE_TASK"
        const val SHOW_LIKE = "SHOW_LIKE"
        const val UPDATE_APP = "UPDATE_APP"
        const val SHOW_MSG_LIST = "SHOW_MSG_LIST"
        const val UPDATE_UNREAD = "UPDATE_UNREAD"
        const val UPDATE_MSG_LIST_ITEM = "UPDATE_MSG_LIST_ITEM"
        const val UPDATE_PROGRESS = "UPDATE_PROGRESS"
        const val SHOW_DOWNLOAD = "SHOW_DOWNLOAD"
        const val HIDE_RIGHT = "HIDE_RIGHT"
        const val SHOW_SUCCESS = "SHOW_SUCCESS"
        const val LOAD = "load"
        const val SHARE_TASK = "sharetask"
        const val SHOW_ACTION = "SHOW_ACTION"
        const val UPDATE_REWARD_TASK = "fwvs"
        const val WHATH_TASK = "whattask"
        const val SHOW_AUTHOR_AD = "SHOW_AUTHOR_AD"
        const val SHOW_DOWNLOAD_AD = "SHOW_DOWNLOAD_AD"
        const val SHOW_DRAW_LAYOUT = "SHOW_DRAW_LAYOUT"
        const val LANDING_AD = "sfwsgdd"
        const val SHOW_LANDING_GG_AD = "2fs2"
        const val AD_JUMP = "AD_JUMP"
    }
}
