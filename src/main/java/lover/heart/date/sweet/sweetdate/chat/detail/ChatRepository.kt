/*
 * Keeps one lazily created ChatRepository: getInstance builds it on the first call and returns
 * that same object afterwards.
 */
package lover.heart.date.sweet.sweetdate.chat.detail

import lover.heart.date.sweet.sweetdate.contract.Marker

class ChatRepository() : Marker {
    companion object {
        private var instance: ChatRepository? = null
        fun getInstance() = instance ?: ChatRepository().run {
            instance = this
            this
        }
    }
}
