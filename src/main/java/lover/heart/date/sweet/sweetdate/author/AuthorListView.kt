package lover.heart.date.sweet.sweetdate.author

import lover.heart.date.sweet.sweetdate.ResultCallback
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.Video

/**
 * Receives the presenter through accept while the presenter is being constructed.
 */
interface AuthorListView:ResultCallback<AuthorView>{
    fun showVideos(videos:ArrayList<Video>)
    fun showGirl(girl: Girl)
    fun showLoading()
    fun showVideo(video:Video)
    fun showError()
}
