/*
 * Declares the operations the chat detail screen calls on its presenter: sending messages, loading
 * local and server history, first-chat, guide and coin checks, and release when the screen goes
 * away.
 */
package lover.heart.date.sweet.sweetdate.chat.detail

import lover.heart.date.sweet.sweetdate.BaseView
import lover.heart.date.sweet.sweetdate.model.ChatItem

interface ChatDetailPresenter : BaseView {
    fun sendMessage(msg: ChatItem)
    fun sendNewMessage(msg: ChatItem)
    fun checkCanChat(): Boolean
    fun loadHistory()
    fun saveChatState()
    fun consumeFirstChatFlag(): Boolean
    fun loadGirlVideo()
    fun hasEnoughCoins(): Boolean
    fun checkPayment()
    fun updateMsgItem()
    fun release()
}
