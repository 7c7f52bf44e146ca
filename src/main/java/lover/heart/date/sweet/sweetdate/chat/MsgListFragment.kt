/*
 * Keeps one list, items, that loadList replaces from the server and updateItem patches in place.
 * MsgListAdapter reads items directly, so each change is followed by a notify call. After each
 * load, loadList also starts ChatHistoryLoader for every conversation with a user. updateItem
 * falls back to a full reload when it gets a message for a chat that is not in the list.
 */
package lover.heart.date.sweet.sweetdate.chat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.videochat.dateu.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.model.ChatContentModel
import lover.heart.date.sweet.sweetdate.model.ChatItem
import lover.heart.date.sweet.sweetdate.model.MsgListModel.MsgListItem
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import lover.heart.date.sweet.sweetdate.view.fragment.BaseViewPagerFragment

/**
 * Message tab: this device's conversations from the server, refreshed each time the tab is shown.
 * A row is unread while its last message id is above the "readMsg" mark that the chat screen
 * stores per author; a tap opens that chat, and "UPDATE_MSG_LIST_ITEM" carries its newest message.
 */
class MsgListFragment : BaseViewPagerFragment() {
    /**
     * Read by the adapter on every bind, so it is changed only on the main thread, followed by a
     * notify.
     */
    private val items = ArrayList<MsgListItem>()
    private val adapter = MsgListAdapter()

    override fun getPageName(): String = "message"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val list = inflater.inflate(R.layout.fragment_msg_list, container, false) as RecyclerView
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        return list
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
        if (isVisible) {
            loadList()
        }
    }

    private fun loadList() {
        ApiManager.fetchChatList(0, 50)
                .compose(bindToLifecycle())
                .subscribe({ model ->
                    items.clear()
                    // A null itemList leaves the list empty after the clear.
                    model.itemList?.let { items.addAll(it) }
                    adapter.notifyDataSetChanged()
                    // Fetches each conversation's newer messages into the local store ahead of a tap.
                    for (item in items) {
                        // Rows without a user are skipped; a missing msgId is passed as 0.
                        val author = item.user ?: continue
                        ChatHistoryLoader.instance.loadHistory(item.chatId, item.msgId ?: 0L, author.id)
                    }
                }, PrintErrorConsumer)
    }

    @Subscribe(tags = [Tag("UPDATE_MSG_LIST_ITEM")], thread = EventThread.MAIN_THREAD)
    fun updateItem(chatItem: ChatItem) {
        val index = items.indexOfFirst { it.chatId == chatItem.chatId }
        // A message for a conversation not yet listed means the row is new, so the whole list is
        // fetched again.
        if (index < 0) {
            loadList()
            return
        }
        val item = items[index]
        item.msgId = chatItem.id
        item.type = chatItem.msgType
        item.content = chatItem.content
        item.sendTime = chatItem.sendTime
        adapter.notifyItemChanged(index)
    }

    /**
     * text and like bodies are JSON, and their text is shown. Bad JSON or a missing text shows "".
     * Any other type shows in brackets, for example "image" as "[image]", and a null type as "[]".
     */
    private fun lastMessage(item: MsgListItem): String = when (item.type) {
        "text", "like" -> try {
            AppConfigManager.instance.gson.fromJson(item.content, ChatContentModel::class.java)?.text ?: ""
        } catch (e: Exception) {
            ""
        }
        else -> "[${item.type ?: ""}]"
    }

    private inner class MsgListAdapter : RecyclerView.Adapter<ChatItemViewHolder>() {
        private val timeFormat = SimpleDateFormat("MM-dd HH:mm", Locale.getDefault())

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChatItemViewHolder =
                ChatItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_list, parent, false))

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(holder: ChatItemViewHolder, position: Int) {
            val item = items[position]
            val author = item.user
            // A row without a user uses author id 0, both for the read mark and for the chat it
            // opens.
            val authorId = author?.id ?: 0
            GlideUtil.getRequests(holder.iconView).load(author?.avatar).into(holder.iconView)
            // Example: msgId 120 with a stored mark of 118 shows the unread dot; a mark of 120
            // hides it. With no stored mark, the value is 0, so any positive msgId counts as
            // unread.
            val readMark = SpUtils.getInstance(AppSettings.readMsgKey).getLong(authorId.toString(), 0L)
            holder.statusView.visibility = if ((item.msgId ?: 0L) > readMark) View.VISIBLE else View.INVISIBLE
            holder.nameView.text = author?.nickname ?: ""
            holder.msgView.text = lastMessage(item)
            // sendTime is taken as epoch milliseconds by Date.
            holder.timeView.text = timeFormat.format(Date(item.sendTime))
            holder.itemView.setOnClickListener {
                val intent = Intent(it.context, ChatDetailActivity::class.java)
                intent.putExtras(Bundle().apply {
                    putInt(ChatFragment.argIdKey, authorId)
                    putString(ChatFragment.argNameKey, author?.nickname)
                    putString(ChatFragment.argAvatarKey, author?.avatar)
                })
                startActivity(intent)
            }
        }
    }
}
