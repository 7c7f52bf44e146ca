/*
 * Names the analytics vocabulary. Each Tasks entry carries a str that is sent as task_name under
 * the task event, while ClickElement and ClickAction list clicked element kinds and click actions
 * as plain constants.
 */
package lover.heart.date.sweet.sweetdate.utils.log

object SensorsLogConst {
    /**
     * The str value, not the constant name, is what reaches the server, so renaming a constant
     * changes nothing sent, but editing a string changes the reported task.
     */
    enum class Tasks(val str: String) {
        /**
         * Each entry pairs a constant with a lowercase snake_case string used as the reported
         * name.
         */
        LANDING_DURATION("landing_duration"),
        RED_ENVELOPE("red_envelope"),
        REQUEST_HOMETAB("request_hometab"),
        VIDEO_REQUEST_TIME("video_request_time"),
        HORIZONTAL_SLIDE("horizontal_slide"),
        VERTICAL_SLIDE("vertical_slide"),
        PURCHASE("purchase"),
        CONFIRM_PURCHASE("confirm_purchase"),
        REQUEST_PRODUCT_INFORMATION("request_product_information"),
        REQUEST_PLAYURL("request_playurl"),
        AD_REQUEST_TIME("ad_request_time"),
        PURCHASE_POP("purchase_pop"),
        TIMES_RUN_OUT_POP("times_run_out_pop"),
        HISTORY_MATCH_POPU("history_match_popu"),
        SLIDE("slide"),
        UNLOCK_MORE_WORKS_POP("unlock_more_works_pop"),
        CHAT("chat"),
        BET_WELCOME_POP("bet_welcome_pop"),
        ADCONFIG_REQUEST_TIME("adconfig_request_time"),
        PLAYER("player"),
        /**
         * UiLogReporter.trackRequestTime uses this, putting the logged text under cost_time.
         */
        REQUEST_TIME_LOG("request_time_log"),
        DOWNLOAD_FAILED("download_failed"),
        PLAYER_NEW("player_new"),
        DOWNLOAD("download"),
        WAITING_TIME("waiting_time"),
        PLAYER_CHANGE_DECODER("player_change_decoder"),
        MARKET_GRADE_GUIDE("market_grade_guide"),
        REGULAR_NOTIFICATION("regular_notification"),
        IRREGULAR_NOTIFICATION("irregular_notification"),
        SHOW_NOTIFICATION("show_notification"),
        VIDEO_ASYNC_DESTROY_TIME("video_async_destroy_time"),
        VIDEO_DOWNLOAD("video_download"),
        SEND_AD_TRACK("send_ad_track"),
        LOGIN("login"),
        FEEDBACK("feedback"),
        CONTRIBUTE("contribute"),
        /**
         * The constant name and its string differ: this entry sends settings_state.
         */
        SETTING_STATE("settings_state"),
        API_REQUEST_TIME("api_request_time"),
        VIDEO_REQUEST_ERROR("video_request_error"),
        JOB_SERVICE_START("job_service_start"),
        LOCAL_DNS_LOOK_UP_ERROR("local_dns_look_up_error"),
        CAPTION_PARSE_ERROR("caption_parse_error"),
        SWITCH("switch"),
        REFRESH_SELECTED_NOTIFICATION("refresh_selected_notification"),
        CLICK_REFRESH_SELECTED_NOTIFICATION("click_refresh_selected_notification"),
        MANUAL_REFRESH("manual_refresh"),
        DISCOVERY_BUBBLE("discovery_bubble"),
        NOTIFICATION_BUBBLE("notification_bubble"),
        /**
         * Each new task needs its own str, since two entries with the same string could not be
         * told apart in reports.
         */
        INFO("info")
    }

    /**
     * Kinds of tapped UI element; unlike Tasks, these have no separate string, so only the
     * constant identifies them.
     */
    enum class ClickElement {
        BUTTON,
        ICON,
        COVER,
        BACK,
        CARD,
        CARD_ELEMENT,
        INPUT_BOX,
        TEXT,
        TEXT_LINK,
        TAB,
        PROGRESS_BAR,
        LIST,
        VOLUME,
        PLAYER_BUTTON,
        PLAYER_ICON,
        PLAYER_END_ICON,
        PLAYER,
        AVATAR,
        BUBBLE
    }

    /**
     * Actions a click performs; SWITCH and NOTIFICATION_BUBBLE share names with Tasks constants
     * but belong to a separate enum type, so they never collide.
     */
    enum class ClickAction {

        FAVORITE,
        SHARE,
        REPLY,
        CACHE,
        DEFINITION,
        FOLLOW,
        SETTINGS,
        LOGIN,
        LOGOUT,
        CHANGE_AVATAR,
        CHANGE_NICK_NAME,
        MUTE,
        UNMUTE,
        PLAY,
        CLOSE,
        REDIRECT,
        OPEN,
        SEARCH,
        SWITCH,
        EDIT,
        EDIT_INFO,
        CANCEL,
        CLEAR,
        SEND,
        LIKE,
        SEEK,
        NEXT,
        BEFORE,
        PAUSE,
        RESUME,
        COMPLETE,
        MORE,
        SELECT,
        FULL_SCREEN,
        SMALL_SCREEN,
        DELETE,
        CLEAN_ALL,
        MORE_ACTION,
        BLOCK,
        UN_BLOCK,
        DONTLIKE,
        UNFOLLOW,
        NOTIFICATION_BUBBLE
    }
}
