package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

/**
 * A page of chat messages, newest first. itemList is mutable: callers drop and reorder items.
 */
class HistoryListModel(
    var count: Int = 0,
    var itemList: MutableList<ChatItem> = ArrayList()
) : Serializable
