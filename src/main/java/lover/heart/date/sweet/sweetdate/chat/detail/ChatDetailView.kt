/*
 * Declares what the chat presenter asks of its screen: rendering a full list (ArrayList and List
 * overloads), appending, single new messages, author info, and the pay, free and guide prompts.
 */
package lover.heart.date.sweet.sweetdate.chat.detail

import lover.heart.date.sweet.sweetdate.ResultCallback
import lover.heart.date.sweet.sweetdate.model.ChatItem
import lover.heart.date.sweet.sweetdate.model.Girl

interface ChatDetailView : ResultCallback<ChatDetailPresenter> {
    fun showMessageList(list: ArrayList<ChatItem>)
    fun showMessageList(list: List<ChatItem>)
    fun appendMessages(list: List<ChatItem>)
    fun showNewMessage(msg: ChatItem)
    fun showGirlInfo(info: Girl)
    fun showFreeChat()
    fun showPayChat()
    fun showChatGuide()
}
