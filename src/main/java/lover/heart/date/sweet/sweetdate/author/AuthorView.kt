package lover.heart.date.sweet.sweetdate.author

import lover.heart.date.sweet.sweetdate.BaseView
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.Video

/**
 * Operations the presenter offers its view. The view receives them through accept.
 */
interface AuthorView:BaseView {
    fun unlock(girlId:Int)
    fun loadVideos(girlId:Int, videoType:Int)
    fun refresh()
    var currentGirl: Girl?
    fun canAffordUnlock(): Boolean
    fun showVideo(video:Video)
}
