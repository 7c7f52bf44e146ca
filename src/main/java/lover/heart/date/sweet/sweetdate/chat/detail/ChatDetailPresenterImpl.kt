/*
 * Runs one conversation with a single author. loadHistory shows the stored messages and tells the
 * server which one was read. It then starts a poll loop: scheduleFetch waits a configured delay,
 * and fetchHistory pulls a page, stores it, updates the view and schedules the next poll.
 * pageIndex, chatId, lastMsgId and lastTimelineTime carry state between these calls, and release
 * ends the loop through destroyed. Timeline items (ChatItems with msgType "timeline" whose content
 * is a send time) mark gaps of ten minutes or more. The coin balance and the per-author first-chat
 * and guide records decide which chat mode the view shows.
 */
package lover.heart.date.sweet.sweetdate.chat.detail

import android.util.Log
import com.hwangjr.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import lover.heart.date.sweet.sweetdate.model.ChatItem
import lover.heart.date.sweet.sweetdate.model.ChatItemDao
import lover.heart.date.sweet.sweetdate.model.CommonResponse
import lover.heart.date.sweet.sweetdate.model.UserChatInfoDao
import lover.heart.date.sweet.sweetdate.model.VideoListModel
import lover.heart.date.sweet.sweetdate.model.util.GreenDaoManager
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.DeviceId
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import lover.heart.date.sweet.sweetdate.utils.SpUtils

class ChatDetailPresenterImpl(repository: ChatRepository,
                              private var view: ChatDetailView,
                              private val authorId: String) : ChatDetailPresenter {

    private val chatType = "chat"
    private val chatItemDao: ChatItemDao
    private val userChatInfoDao: UserChatInfoDao
    /**
     * Grows by the number of items kept from each polled page and is sent as the page argument of
     * the next fetch.
     */
    private var pageIndex = 0
    private var chatId: Int = 0
    /**
     * Id of the newest known message; while it is 0, the next fetched page takes the first-load
     * path in fetchHistory instead of the update path.
     */
    private var lastMsgId = 0L
    private val chatItems = arrayListOf<ChatItem>()
    /**
     * Newest message seen, whether fetched, loaded or sent; updateMsgItem broadcasts it.
     */
    private var currentItem: ChatItem? = null
    private var timerDisposable: Disposable? = null
    /**
     * 1 when this author is not yet recorded in fe_data; consumeFirstChatFlag turns it back to 0,
     * and checkPayment reads it.
     */
    private var firstLoadFlag: Int = 0

    /**
     * 1000 * 60 * 10 = 600000 ms, so a timeline marker appears after a gap of ten minutes or more.
     */
    private val timelineInterval = 1000 * 60 * 10L
    /**
     * Send time of the last timeline marker. Starting at 0 means the first message considered
     * always gets a marker, because any real epoch time is more than ten minutes past 0.
     */
    private var lastTimelineTime = 0L

    /**
     * Set when the last polled page brought messages, so the next wait restarts from the first
     * interval instead of backing off.
     */
    private var resetTimeline = false

    /**
     * Poll waits in milliseconds, parsed once from fetchIntervals.
     */
    private var timeLineProgress = arrayListOf<Long>()
    private var currentInterval = 0
    /**
     * Polls scheduled but not yet answered; fetchHistory's callbacks decrement it.
     */
    private var requestCount = 0

    private var destroyed = false

    private val sentMessages = arrayListOf<ChatItem>()

    init {
        chatItemDao = GreenDaoManager.getInstance().getmDaoSession().getChatItemDao()
        // The !! makes construction throw if AppConfigManager has no userChatInfoDao.
        userChatInfoDao = AppConfigManager.instance.userChatInfoDao!!
        view.accept(this)
    }

    /**
     * Arms a one-shot timer that runs fetchHistory after the next wait in timeLineProgress; each
     * result of that fetch calls back here, which forms the loop.
     */
    private fun scheduleFetch() {
        // With two polls already pending, no third is started.
        if (requestCount > 1) return
        if (destroyed) return

        // Parses a setting such as "5-10-30" into 5000, 10000 and 30000 ms; parts that are not
        // integers are skipped.
        if (timeLineProgress.size == 0) {
            val temp = AppConfigManager.instance.fetchIntervals.split("-")
            if (temp.isNotEmpty()) {
                temp.forEach {
                    try {
                        timeLineProgress.add(it.toInt() * 1000L)
                    } catch (exception: Exception) {

                    }
                }
            }
        }
        // If nothing parsed, the poll waits a fixed 30 seconds.
        if (timeLineProgress.size == 0) {
            timeLineProgress.add(30000L)
        }
        if (resetTimeline) {
            currentInterval = 0
        }
        // The index stops at the last entry, so with [5000, 10000, 30000] the waits run 5 s, 10 s,
        // 30 s, 30 s and so on until resetTimeline sends them back to 5 s.
        val interval = timeLineProgress[currentInterval]
        currentInterval++
        if (currentInterval >= timeLineProgress.size - 1) {
            currentInterval = timeLineProgress.size - 1
        }

        requestCount++

        timerDisposable?.dispose()
        // intervalRange with count 1 emits once after interval / 1000 whole seconds (1500 ms
        // becomes 1 s), and the map step then calls fetchHistory, which only starts its own
        // request.
        timerDisposable = Observable.intervalRange(0, 1, interval / 1000, 100, TimeUnit.SECONDS)
                .map { fetchHistory() }
                .take(1)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(IntervalTickConsumer)
    }

    /**
     * Ignores the tick; the work happens in the map step above.
     */
    private object IntervalTickConsumer : Consumer<Unit> {
        override fun accept(l: Unit) {
        }
    }

    /**
     * Requests a page of 20 messages using pageIndex, chatId, lastMsgId and the author id, applies
     * the result on the main thread and always ends by calling scheduleFetch, on success or on
     * error.
     */
    fun fetchHistory() {
        ApiManager.fetchChatListMsg(pageIndex, 20, chatId, lastMsgId, Integer.parseInt(authorId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Returning here also skips requestCount-- and scheduleFetch, so the poll loop
                    // ends after release.
                    if (destroyed) return@subscribe
                    // The next poll is scheduled after this page is processed, so it sees whether
                    // this page brought new messages; its wait counts from this response.
                    requestCount--
                    val iterator = it.itemList.iterator()
                    // Captures lastMsgId before it is overwritten; 0 selects the first-load branch
                    // below.
                    val originIndex = lastMsgId
                    // Items are reversed before display, so index 0 is treated as the newest and
                    // supplies chatId and lastMsgId.
                    if (it.itemList.size > 0) {
                        chatId = it.itemList[0].chatId
                        lastMsgId = it.itemList[0].id
                        currentItem = it.itemList[0]
                        // Tells the server the newest id has been read; the response and any error
                        // are ignored.
                        ApiManager.api
                                .readMsg(DeviceId.getDeviceId(), Integer.parseInt(authorId), chatId, lastMsgId.toInt())
                                .subscribeOn(Schedulers.io())
                                .subscribe(HistoryReadMsgConsumer, HistoryReadMsgErrorConsumer)
                        // Saves the newest id per author under readMsgKey, as sendMessage and
                        // loadHistory also do.
                        SpUtils.getInstance(AppSettings.readMsgKey)
                                .putLong(authorId, lastMsgId, true)
                    }
                    // Update branch: messages sent from this device were already shown by
                    // sendMessage or sendNewMessage, so they are removed, and the rest are stored
                    // under this author. No timeline markers are added on this path.
                    if (originIndex != 0L) {
                        while (iterator.hasNext()) {
                            val item = iterator.next()
                            if (item.fromId == DeviceId.getDeviceId()) {
                                iterator.remove()
                            } else {
                                item.dbAuthorId = authorId
                                chatItemDao.insertOrReplace(item)
                            }
                        }
                        // Reversed to oldest-first before appending to the screen.
                        it.itemList.reverse()
                        pageIndex += it.itemList.size
                        if (it.itemList.size > 0) {
                            view.appendMessages(it.itemList)
                        }
                        // For example, a page with 3 new messages resets the waits to the first
                        // interval, and an empty page lets them keep growing.
                        resetTimeline = it.itemList.size > 0
                    } else {
                        // First-load branch: every item, own messages included, is stored and the
                        // whole page is shown with timeline markers.
                        it.itemList.reverse()
                        it.itemList.forEach { item ->
                            item.dbAuthorId = authorId
                            chatItemDao.insertOrReplace(item)
                        }
                        pageIndex += it.itemList.size
                        if (it.itemList.size > 0) {
                            val filterList = arrayListOf<ChatItem>()
                            for (i in 0 until it.itemList.size) {
                                // With lastTimelineTime 0, the first item gets a marker; a message
                                // 5 minutes later gets none, and one 12 minutes after that marker
                                // gets a new one.
                                if (it.itemList[i].sendTime - lastTimelineTime >= timelineInterval) {
                                    val item = ChatItem()
                                    item.msgType = "timeline"
                                    item.content = "${it.itemList[i].sendTime}"
                                    filterList.add(item)
                                    lastTimelineTime = it.itemList[i].sendTime
                                }
                                filterList.add(it.itemList[i])
                            }

                            Log.e("gap_test2", "$lastTimelineTime")
                            // The cast picks the List overload of showMessageList rather than the
                            // ArrayList one.
                            view.showMessageList(filterList as List<ChatItem>)
                        }
                        resetTimeline = it.itemList.size > 0
                    }
                    scheduleFetch()
                }, { error ->
                    error.printStackTrace()
                    // An error frees the pending slot and schedules the next poll; resetTimeline
                    // is left as it was, so the wait does not restart.
                    requestCount--
                    scheduleFetch()
                })
    }

    /**
     * Only raises the flag; later fetch results and scheduleFetch calls see it and stop.
     */
    override fun release() {
        destroyed = true
    }

    /**
     * Broadcasts the newest message on RxBus with the tag "UPDATE_MSG_LIST_ITEM"; nothing is
     * posted while none is known.
     */
    override fun updateMsgItem() {
        if (null != currentItem) {
            RxBus.get().post("UPDATE_MSG_LIST_ITEM", currentItem)
        }
    }

    /**
     * Same as sendMessage, except that a successful send also charges coins through consumeCoins.
     */
    override fun sendNewMessage(msg: ChatItem) {
        val current = System.currentTimeMillis()
        // The message is shown right away, before the server answers, and gets a marker first if
        // ten minutes have passed since the last one.
        if (current - lastTimelineTime >= timelineInterval) {
            val item = ChatItem()
            item.msgType = "timeline"
            item.content = "$current"
            view.showNewMessage(item)
            lastTimelineTime = current
        }
        sentMessages.add(msg)
        view.showNewMessage(msg)

        // A null content is sent as an empty string.
        ApiManager.sendMsg(msg.content ?: "", msg.msgType, Integer.parseInt(authorId)).subscribe({
            // Only code 0 counts as success; then the server's copy is stored under this author
            // and becomes the read position and currentItem.
            if (it.code == 0) {
                it.data.dbAuthorId = authorId
                chatItemDao.insertOrReplace(it.data)
                consumeCoins()
                SpUtils.getInstance(AppSettings.readMsgKey)
                        .putLong(authorId, it.data.id, true)
                currentItem = it.data
            }
        }, NewMsgErrorConsumer)
    }

    /**
     * Shows the message with a marker if one is due, sends it, and on code 0 stores the server's
     * copy and updates the read position without charging coins.
     */
    override fun sendMessage(msg: ChatItem) {
        val current = System.currentTimeMillis()
        if (current - lastTimelineTime >= timelineInterval) {
            val item = ChatItem()
            item.msgType = "timeline"
            item.content = "$current"
            view.showNewMessage(item)
            lastTimelineTime = current
        }
        sentMessages.add(msg)
        view.showNewMessage(msg)

        ApiManager.sendMsg(msg.content ?: "", msg.msgType, Integer.parseInt(authorId)).subscribe({
            if (it.code == 0) {
                it.data.dbAuthorId = authorId
                chatItemDao.insertOrReplace(it.data)
                SpUtils.getInstance(AppSettings.readMsgKey)
                        .putLong(authorId, it.data.id, true)
                currentItem = it.data
            }
        }, SendMsgErrorConsumer)
    }

    private object SendMsgErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }
    private object NewMsgErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            t.printStackTrace()
        }
    }

    private object HistoryReadMsgConsumer : Consumer<CommonResponse> {
        override fun accept(response: CommonResponse) {
        }
    }

    private object HistoryReadMsgErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }

    /**
     * Passes the key "coinsPerChat" to AppConfigManager; it is called only after a successful
     * sendNewMessage.
     */
    fun consumeCoins() {
        AppConfigManager.instance.consumeCoins("coinsPerChat")
    }

    /**
     * Replaces le_data with a list holding only this author, so only the author saved last counts
     * as having seen the chat guide in loadHistory.
     */
    override fun saveChatState() {
        var userChatInfo = AppConfigManager.instance.userChatInfo
        if (null == userChatInfo) {
            userChatInfo = AppConfigManager.instance.loadUserChatInfo()
        }
        if (null != userChatInfo) {
            userChatInfo.le_data = arrayListOf()
            userChatInfo.le_data.add(authorId)
            userChatInfoDao.insertOrReplace(userChatInfo)
        }
    }

    /**
     * Returns whatever AppConfigManager.addLikeAuthor reports for this author.
     */
    override fun checkCanChat(): Boolean {
        return AppConfigManager.instance.addLikeAuthor(authorId)
    }

    /**
     * Loads this author's stored messages in ascending id order, adds timeline markers, shows them
     * and starts polling. The last stored message becomes the read position, and the guide and
     * first-chat records are then checked.
     */
    override fun loadHistory() {
        val queryBuilder = chatItemDao.queryBuilder()
        queryBuilder.where(ChatItemDao.Properties.DbAuthorId.eq(authorId))
        queryBuilder.orderAsc(ChatItemDao.Properties.Id)
        val query = queryBuilder.build()
        val listResult = ArrayList<ChatItem>(query.list())
        chatItems.addAll(listResult)
        val filterList = arrayListOf<ChatItem>()
        for (i in 0 until chatItems.size) {
            if (i == 0) {
                val item = ChatItem()
                item.msgType = "timeline"
                item.content = "${chatItems[i].sendTime}"
                filterList.add(item)
                lastTimelineTime = chatItems[i].sendTime
            }
            // For i = 0 the marker was just set to this same time, so the gap is 0 and no second
            // marker is added.
            if (chatItems[i].sendTime - lastTimelineTime >= timelineInterval) {
                val item = ChatItem()
                item.msgType = "timeline"
                item.content = "${chatItems[i].sendTime}"
                filterList.add(item)
                lastTimelineTime = chatItems[i].sendTime
            }
            filterList.add(chatItems[i])
        }

        view.showMessageList(filterList)

        //send readMsg
        if (listResult.size > 0) {
            // Ascending order makes the last item the newest. Setting lastMsgId here sends the
            // first poll down the update branch; with no stored messages it stays 0 and the first
            // poll is a full load.
            val item = listResult[listResult.size - 1]
            chatId = item.chatId
            lastMsgId = item.id
            currentItem = item
            ApiManager.api
                    .readMsg(DeviceId.getDeviceId(), Integer.parseInt(authorId), chatId, lastMsgId.toInt())
                    .subscribeOn(Schedulers.io())
                    .subscribe(ReadMsgConsumer, ReadMsgErrorConsumer)
            SpUtils.getInstance(AppSettings.readMsgKey)
                    .putLong(authorId, lastMsgId, true)
        }

        // Polling starts only after the local state above is set, so the first fetch continues
        // from it.
        scheduleFetch()
        var userChatInfo = AppConfigManager.instance.userChatInfo
        if (null == userChatInfo) {
            userChatInfo = AppConfigManager.instance.loadUserChatInfo()
        }
        if (null != userChatInfo) {
            // The guide shows when le_data is missing or lacks this author, which saveChatState
            // records.
            if (null == userChatInfo.le_data) {
                view.showChatGuide()
            } else if (!userChatInfo.le_data.contains(authorId)) {
                view.showChatGuide()
            }
            if (null == userChatInfo.fe_data) {
                firstLoadFlag = 1
            } else if (!userChatInfo.fe_data.contains(authorId)) {
                firstLoadFlag = 1
            }
        }
    }

    /**
     * Returns true at most once per loadHistory. On that call it adds the author to fe_data and
     * saves it, so later loads leave firstLoadFlag at 0 for this author.
     */
    override fun consumeFirstChatFlag(): Boolean {
        val firstLoad = firstLoadFlag == 1
        firstLoadFlag = 0
        if (firstLoad) {
            var userChatInfo = AppConfigManager.instance.userChatInfo
            if (null == userChatInfo) {
                userChatInfo = AppConfigManager.instance.loadUserChatInfo()
            }
            if (null != userChatInfo) {
                if (null == userChatInfo.fe_data) {
                    userChatInfo.fe_data = arrayListOf()
                }
                userChatInfo.fe_data.add(authorId)
                userChatInfoDao.insertOrReplace(userChatInfo)
            }
        }
        return firstLoad
    }

    /**
     * Requests the author's video data and passes each result's girlInfo to the view; errors are
     * ignored.
     */
    override fun loadGirlVideo() {
        val observer = object : Observer<VideoListModel> {
            override fun onSubscribe(d: Disposable) {
            }

            override fun onNext(t: VideoListModel) {
                // Like the polls, an answer that comes after release (the screen has gone) is dropped.
                if (destroyed) return
                view.showGirlInfo(t.girlInfo)
            }

            override fun onError(e: Throwable) {
            }

            override fun onComplete() {
            }

        }
        ApiManager.loadGirlsVideo(0, 1, Integer.parseInt(authorId), observer, -1)
    }

    /**
     * For example, 10 coins with coinsPerChat 10 passes, and 9 does not.
     */
    override fun hasEnoughCoins(): Boolean {
        return AppConfigManager.instance.coins >= AppConfigManager.instance.coinsPerChat
    }

    /**
     * A first chat or enough coins shows the pay chat view; otherwise the free chat view is shown.
     */
    override fun checkPayment() {
        if (firstLoadFlag == 1 || hasEnoughCoins()) {
            view.showPayChat()
        } else {
            view.showFreeChat()
        }
    }


    private object ReadMsgConsumer : Consumer<CommonResponse> {
        override fun accept(response: CommonResponse) {
        }
    }

    private object ReadMsgErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
        }
    }
}
