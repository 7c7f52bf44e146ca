/*
 * Extends a GSY standard player with a cover image, and keeps the controls hidden while preparing
 * and playing until the user taps the player. When no play URL is set, prepareVideo looks up the
 * link through ApiManager on an IO thread. It takes the video URL from the response on the main
 * thread, hands it to VideoCacheManager and then starts the real preparation; the lookup is
 * disposed on detach. The byStartedClick flag is set in onClickUiToggle and cleared in
 * changeUiToNormal, and it decides whether the playing-state overrides hide the bottom bar and
 * start button. setViewShowState only ever lets the thumbnail layout be shown, so onSurfaceUpdated
 * hides it by writing its visibility directly.
 */
package lover.heart.date.sweet.sweetdate.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.util.Log
import android.view.Surface
import android.view.View
import android.widget.ImageView

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.videochat.dateu.R

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.model.DetailRequest
import lover.heart.date.sweet.sweetdate.model.VideoDetailModel
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.VideoCacheManager

class SampleCoverVideo : StandardGSYVideoPlayer {

    /**
     * After init this is the same view as mThumbImageView, and loadCover draws the cover into it.
     */
    var mCoverImage: ImageView? = null
    /**
     * Stored by loadCover so that startWindowFullscreen can load the same cover into the
     * full-screen copy; it must be set before going full screen, or the !! there throws.
     */
    var mCoverOriginUrl: String? = null

    /**
     * mDefaultRes and errorRes hold the placeholder and error resources from the last loadCover
     * call, and they are passed on to full-screen copies.
     */
    internal var mDefaultRes: Int = 0
    private var errorRes: Int = 0
    /**
     * prepareVideo looks up the video URL with this link when mUrl is null or empty; it is set
     * through setLink.
     */
    private var link: String? = null
    // The link lookup in flight; it is disposed when the player leaves its window.
    private var linkLookup: Disposable? = null

    /**
     * Set once the user has toggled the controls by tapping the player.
     */
    protected var byStartedClick: Boolean = false

    /**
     * fullFlag must not be null, because the !! throws a NullPointerException.
     */
    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag!!)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    fun setLink(link: String?) {
        this.link = link
    }

    /**
     * In the normal state the tap flag is cleared, so the next playback starts with its controls
     * hidden again; the thumbnail is shown and the top bar and bottom progress bar are hidden.
     */
    override fun changeUiToNormal() {
        super.changeUiToNormal()
        byStartedClick = false
        setViewShowState(mThumbImageView, View.VISIBLE)
        setViewShowState(mThumbImageViewLayout, View.VISIBLE)
        setViewShowState(mTopContainer, View.GONE)
        setViewShowState(mBottomProgressBar, View.GONE)
    }

    override fun changeUiToPlayingBufferingShow() {
        super.changeUiToPlayingBufferingShow()
        setViewShowState(mBottomProgressBar, View.GONE)
        setViewShowState(mTopContainer, View.GONE)
        // Without a user tap, buffering keeps the bottom bar and the start button hidden; after a
        // tap, the base class's visibility stands.
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, View.INVISIBLE)
            setViewShowState(mStartButton, View.INVISIBLE)
        }
    }

    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        setViewShowState(mTopContainer, View.GONE)
        setViewShowState(mBottomProgressBar, View.GONE)
        // Same rule as for buffering: the controls stay hidden until the user has tapped.
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, View.INVISIBLE)
            setViewShowState(mStartButton, View.INVISIBLE)
        }
    }

    /**
     * Preparing hides the controls whatever byStartedClick holds.
     */
    override fun changeUiToPreparingShow() {
        super.changeUiToPreparingShow()
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.GONE)
        setViewShowState(mTopContainer, View.GONE)
    }

    override fun hideAllWidget() {
        super.hideAllWidget()
        setViewShowState(mBottomProgressBar, View.GONE)
    }

    /**
     * Shows the base class's error state by passing the same fixed value for both codes; the
     * lookup path uses this on failure.
     */
    fun showError() {
        super.onError(30, 30)
    }

    override fun init(context: Context) {
        super.init(context)
        // The thumbImage view of video_layout_cover replaces the base thumbnail view, so a cover
        // loaded here is what the base shows as its thumbnail.
        mCoverImage = findViewById<View>(R.id.thumbImage) as ImageView
        mThumbImageView = mCoverImage
        if (mThumbImageViewLayout != null) {
            // A state of -1 shows the thumbnail layout, just as the normal and error states do.
            if (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR) {
                mThumbImageViewLayout!!.visibility = VISIBLE
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.video_layout_cover
    }

    /**
     * Goes through the overridden prepareVideo, which may first look up the URL from the link.
     */
    fun prepare() {
        prepareVideo()
    }

    /**
     * Calls the base preparation directly and skips the link lookup.
     */
    fun prepareVideoNow() {
        super.prepareVideo()
    }

    override fun onClickUiToggle() {
        // In full screen, with the screen locked and locking enabled, a tap only reveals the lock
        // button and leaves byStartedClick unchanged.
        if (mIfCurrentIsFullscreen && mLockCurScreen && mNeedLockFull) {
            setViewShowState(mLockScreen, View.VISIBLE)
            return
        }

        // Set before the base toggle runs, so any changeUiTo override called from it already sees
        // the tap and leaves the controls as the base sets them.
        byStartedClick = true

        super.onClickUiToggle()

        setViewShowState(mBottomProgressBar, View.GONE)
    }

    /**
     * Once the video surface updates, the thumbnail is hidden by writing its visibility directly,
     * because setViewShowState refuses to hide that layout.
     */
    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        if (mThumbImageViewLayout != null) {
            if (mThumbImageViewLayout!!.visibility == View.VISIBLE) {
                mThumbImageViewLayout!!.visibility = View.INVISIBLE
            }
        }
    }

    override fun onVideoPause() {
        super.onVideoPause()
    }


    override fun onVideoResume(isResume: Boolean) {
        super.onVideoResume(isResume)
    }


    fun setPageName(pageName: String) {
    }

    fun setParameter(parameter: String) {
    }

    /**
     * With a null or empty mUrl the URL is fetched from link, or the error UI is shown if there is
     * no link. Playback starts only when the response is a video.
     */
    override fun prepareVideo() {
        if (mUrl.isNullOrEmpty()) {
            MessageUtils.showDebugToast("no")
            // With no link there is nothing to look up, so the error UI is shown and preparation
            // stops.
            val insLink = link ?: kotlin.run {
                showError()
                return
            }
            val api = ApiManager.api
            // The request runs on an IO thread and its callbacks run on the main thread, where the
            // player's fields and views are changed.
            api.getInsDetail(insLink)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Observer<DetailRequest> {
                        override fun onComplete() {

                        }

                        override fun onSubscribe(d: Disposable) {
                            // Kept so that onDetachedFromWindow can dispose the lookup and stop
                            // its callbacks reaching a detached player.
                            linkLookup = d
                        }

                        override fun onNext(detailRequest: DetailRequest) {
                            try {
                                // A failed cast to VideoDetailModel lands in the catch and shows
                                // the error UI. A null shortcode_media or a non-video response
                                // changes nothing and shows no error.
                                if (detailRequest.graphql.shortcode_media != null) {
                                    val videoDetail = detailRequest.graphql.shortcode_media as VideoDetailModel

                                    if (videoDetail.isIs_video) {
                                        // Both URLs are set so that the base preparation uses the
                                        // fetched address; prepareVideoNow is called instead of
                                        // prepareVideo, so the lookup does not run again.
                                        mUrl = videoDetail.video_url
                                        mOriginUrl = videoDetail.video_url
                                        VideoCacheManager.getInstance().loadVideoUrl(App.instance, mUrl, link, null, null)
                                        prepareVideoNow()
                                    }
                                }
                            } catch (e: Exception) {
                                Log.e(TAG, "onNext: ", e)
                                showError()
                            }

                        }

                        // A failed request shows the error UI.
                        override fun onError(e: Throwable) {
                            Log.e(TAG, "onError: ", e)
                            showError()
                        }
                    })
        } else {
            MessageUtils.showDebugToast("Nice")
            prepareVideoNow()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // If no lookup was started, linkLookup is null and nothing happens.
        linkLookup?.dispose()
    }

    override fun startAfterPrepared() {
        // Cleared before the base start runs, so the base sees false whatever was set earlier.
        mPauseBeforePrepared = false
        super.startAfterPrepared()
        // Playback begins with its controls hidden, as in the other playing states.
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.GONE)
    }

    fun loadCover(url: String, defaultRes: Int, errorRes: Int) {
        mCoverOriginUrl = url
        this.mDefaultRes = defaultRes
        this.errorRes = errorRes
        // Glide loads the URL into mCoverImage, centred inside the view, with a cross-fade. For a
        // video URL, frame(1000000) picks the frame at one second, since Glide reads the value in
        // microseconds. defaultRes shows while loading and errorRes shows on failure.
        GlideUtil.getRequests(context.applicationContext)
                .setDefaultRequestOptions(
                        RequestOptions().frame(1000000).
                                centerInside().
                                error(errorRes).
                                placeholder(defaultRes)
                )
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mCoverImage!!)
        // Resets to the normal state, so the thumbnail with the new cover is visible and the tap
        // flag is cleared.
        changeUiToNormal()
    }

    override fun showSmallVideo(size: Point, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer? {

        // The small-window copy gets no start button: the button is hidden first, then dropped
        // from the copy's field.
        val sampleCoverVideo = super.showSmallVideo(size, actionBar, statusBar) as SampleCoverVideo
        sampleCoverVideo.mStartButton.visibility = GONE
        sampleCoverVideo.mStartButton = null
        return sampleCoverVideo
    }

    override fun startWindowFullscreen(context: Context, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer? {

        // The full-screen copy is a separate player, so its cover is loaded again from the stored
        // URL and resources.
        val sampleCoverVideo = super.startWindowFullscreen(context, actionBar, statusBar) as SampleCoverVideo

        sampleCoverVideo.loadCover(mCoverOriginUrl!!, mDefaultRes, errorRes)

        return sampleCoverVideo
    }

    fun playUrl(videoUrl: String) {
        // With an empty string, prepareVideo still treats the URL as missing and falls back to the
        // link lookup.
        mUrl = videoUrl

        prepare()
    }

    /**
     * Replaces the url (e.g. after a play error) and plays the new one.
     */
    fun updateVideoUrl(videoUrl: String) {
        // setUp keeps the current cache flag and title for the new URL, and startPlayLogic then
        // starts playing it.
        setUp(videoUrl, mCache, mTitle)
        startPlayLogic()
    }

    override fun setViewShowState(view: View?, visibility: Int) {

        // the thumbnail layout is never hidden through this method
        if (view === mThumbImageViewLayout && visibility != View.VISIBLE) {
            return
        }

        super.setViewShowState(view, visibility)
    }

    companion object {

        /**
         * Log tag for lookup errors.
         */
        private val TAG = "SampleCoverVideo"
    }
}
