/*
 * Mutable serializable profile; only authorId and avatar are constructor arguments, and every
 * other field starts at zero, false or null.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

class Girl(
        var authorId: Int,
        avatar: String
) : Serializable {
    /**
     * Copies the non-null constructor argument into a nullable property, so it may later be set to
     * null.
     */
    var avatar: String? = avatar
    var status: String? = null
    var activeTime: Long = 0
    var video = false
    var locked = false
    var resourceList: List<ResourceListBean>? = null
    var likeCount = 0
    var coverReady = false
    var distance = 0
    var nickname: String? = null
    var age = 0

    class ResourceListBean : Serializable {
        var id = 0
        var type: String? = null
        var width = 0
        var cover: String? = null
        var duration = 0
        var height = 0
        var originPlayUrl: String? = null
        var link: String? = null
    }
}
