/*
 * Holds one video's metadata as a mutable, Java-serializable record: the author, tags, counters,
 * dimensions, cover, links and playback URLs.
 */
package lover.heart.date.sweet.sweetdate.model

import java.io.Serializable

/**
 * Serialization succeeds only if the author, each tag and the runtime value of placement are
 * serializable too.
 */
data class Video(
    var author: Author,
    var channel: String,
    var commentCount: Int,
    var cover: String,
    var description: String,
    var downloadCount: Int,
    var duration: Int,
    var height: Int,
    var id: Int,
    var library: String,
    var likeCount: Int,
    var liked: Boolean,
    var link: String,
    var originPlayUrl: String,
    var placement: Any,
    var playCount: Int,
    var playUrlList: List<String>,
    var shareCount: Int,
    var tagList: List<Tag>,
    var type: String,
    var width: Int
) : Serializable {}
