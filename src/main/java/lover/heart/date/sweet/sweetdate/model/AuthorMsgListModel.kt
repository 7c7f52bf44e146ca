package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

/**
 * Answer of Api.fetchAuthorList. No caller reads a member of it.
 */
class AuthorMsgListModel : Serializable
