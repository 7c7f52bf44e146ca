/*
 * Keeps a local cache of chat messages for each author in step with the server. loadHistory reads
 * the newest cached row for the author and returns early if its id already reaches the caller's
 * value. Otherwise it fetches messages after that id and writes them on an io thread with
 * insertOrReplace. The DAO is taken from the shared GreenDao session when the singleton is built,
 * so GreenDaoManager must be ready before instance is first used.
 */
package lover.heart.date.sweet.sweetdate.chat

import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import lover.heart.date.sweet.sweetdate.model.ChatItemDao
import lover.heart.date.sweet.sweetdate.model.DaoSession
import lover.heart.date.sweet.sweetdate.model.HistoryListModel
import lover.heart.date.sweet.sweetdate.model.util.GreenDaoManager
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.utils.MessageUtils

class ChatHistoryLoader {

    companion object {
        /**
         * Built when the class is first loaded, and its init block then needs the DAO session to
         * exist already.
         */
        val instance = ChatHistoryLoader()
    }

    val chatItemDao: ChatItemDao

    init {
        val session: DaoSession = GreenDaoManager.getInstance().getmDaoSession()
        chatItemDao = session.chatItemDao
    }

    fun loadHistory(mode: Int, timeStampInList:Long, author: Int) {
        // Stays 0 and is sent to the server as is when the author has no cached rows.
        var id:Long = 0
        val builder = chatItemDao.queryBuilder()
        builder.where(ChatItemDao.Properties.DbAuthorId.eq(author))
        builder.limit(5)
        // Descending order by Id puts the highest cached id at index 0, and the limit of 5 only
        // caps how many rows are read.
        builder.orderDesc(ChatItemDao.Properties.Id)
        val result = builder.build()
        if(result.list().size > 0) {
            val chatItem = result.list()[0]
            // the cached messages already reach the requested id, nothing to fetch
            if(chatItem.id >= timeStampInList)
                return
            else
                id = chatItem.id
        }

        // Fetches from id, which is the newest cached id or 0. Both schedulers are io, so the DAO
        // writes and the debug toast call run off the main thread, and any error goes to
        // PrintErrorConsumer.
        ApiManager.fetchChatListMsg(0, 20, mode, id, author).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(Consumer<HistoryListModel> { data ->
                    for (item in data.itemList) {
                        // Tags each row with the author as a string so the DbAuthorId filter above
                        // finds it on the next call.
                        item.dbAuthorId = author.toString()
                        // A message already cached under the same key is overwritten, not
                        // duplicated.
                        chatItemDao.insertOrReplace(item)
                    }
                    MessageUtils.showDebugToast("updated msg:" + data.itemList.size + ",author:" + author)
                }, PrintErrorConsumer)
    }
}
