package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

/**
 * The author of a Video.
 */
class Author : Serializable {
    var username: String? = null
    var nickname: String? = null
}
