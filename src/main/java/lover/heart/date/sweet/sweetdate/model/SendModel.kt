package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

/**
 * Answer to a sent chat message: on code 0, data is the message as the server stored it.
 */
class SendModel(var code: Int, var data: ChatItem, var msg: String?) : Serializable
