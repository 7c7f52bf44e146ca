/*
 * Shows a video with its controls kept hidden in almost every UI state, and shows a cover image
 * until the first frame is drawn. If mUrl is null but mLink is set, prepareVideo fetches a detail
 * record for the link on an io thread. Back on the main thread it takes the video URL from that
 * record, passes it to VideoCacheManager and calls prepareVideoDirect. The pending request is held
 * in linkLookup and disposed when the view detaches. loadCover stores the cover URL and resources
 * so startWindowFullscreen can load the same cover into the fullscreen copy. setViewShowState
 * refuses to hide the thumbnail layout, so onSurfaceUpdated hides it by setting its visibility
 * directly.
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

class NoLoadWithLinkVideo : StandardGSYVideoPlayer {
    /**
     * Used only when mUrl is null, to look up the playable URL; if both are null, prepareVideo
     * shows an error.
     */
    var mLink: String? = null
    /**
     * Set by loadCover; startWindowFullscreen force-unwraps it, so loadCover must run before going
     * fullscreen.
     */
    var mCoverOriginUrl: String? = null
    /**
     * Placeholder resource from the last loadCover call, reused for the fullscreen cover.
     */
    internal var mDefaultRes: Int = 0
    private var errorRes: Int = 0
    /**
     * Set in init and also used as the base class's thumbnail view; loadCover force-unwraps it, so
     * init must have run first.
     */
    var mCoverImage: ImageView? = null
    // The link lookup in flight; it is disposed when the player leaves its window.
    private var linkLookup: Disposable? = null

    /**
     * fullFlag is force-unwrapped, so passing null throws.
     */
    constructor(context: Context, fullFlag: Boolean?)
            : super(context, fullFlag!!)

    constructor(context: Context)
            : super(context)

    constructor(context: Context, attrs: AttributeSet)
            : super(context, attrs)

    override fun changeUiToClear() {
        super.changeUiToClear()
    }

    override fun changeUiToCompleteClear() {
        super.changeUiToCompleteClear()

    }

    override fun changeUiToCompleteShow() {
        // 设置底部
        setViewShowState(mBottomContainer, View.INVISIBLE)
        // 设置loading
        setViewShowState(mProgressBar, View.INVISIBLE)
        // 设置start
        setViewShowState(mStartButton, View.INVISIBLE)
        // 设置底部进度条
        setViewShowState(mBottomProgressBar, View.GONE)
        // 设置顶部
        setViewShowState(mTopContainer, View.GONE)


    }

    override fun changeUiToError() {
        // 设置底部
        setViewShowState(mBottomContainer, View.INVISIBLE)
        // 设置loading
        setViewShowState(mProgressBar, View.INVISIBLE)
        // 设置start
        setViewShowState(mStartButton, View.INVISIBLE)
        // 设置底部进度条
        setViewShowState(mBottomProgressBar, View.GONE)
        // 设置顶部
        setViewShowState(mTopContainer, View.GONE)


    }

    /**
     * Reset here so that changeUiToPlayingShow hides the bottom layout and start button again
     * until the flag is set once more.
     */
    override fun changeUiToNormal() {
        // 底部布局
        byStartedClick = false
        setViewShowState(mBottomContainer, View.INVISIBLE)
        // 进度条
        setViewShowState(mProgressBar, View.INVISIBLE)
        // 开始按钮
        setViewShowState(mStartButton, View.INVISIBLE)
        // 顶部
        setViewShowState(mTopContainer, View.GONE)
        // 开始按钮
        setViewShowState(mStartButton, View.GONE)
    }

    override fun changeUiToPauseClear() {
        super.changeUiToPauseClear()
    }

    override fun changeUiToPauseShow() {
        // 底部布局
        setViewShowState(mBottomContainer, View.INVISIBLE)
        // 进度条
        setViewShowState(mProgressBar, View.INVISIBLE)
        // 开始按钮
        setViewShowState(mStartButton, View.INVISIBLE)
        // 底部进度条
        setViewShowState(mBottomProgressBar, View.GONE)
        // 顶部
        setViewShowState(mTopContainer, View.GONE)
        // 开始按钮
        setViewShowState(mStartButton, View.GONE)

    }

    override fun changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear()
    }


    override fun changeUiToPlayingBufferingShow() {
        // 设置底部
        setViewShowState(mBottomContainer, View.INVISIBLE)
        // 设置loading
        setViewShowState(mProgressBar, View.INVISIBLE)
        // 设置start
        setViewShowState(mStartButton, View.INVISIBLE)
        // 设置底部进度条
        setViewShowState(mBottomProgressBar, View.GONE)
        // 设置顶部
        setViewShowState(mTopContainer, View.GONE)
    }

    override fun changeUiToPlayingClear() {
        super.changeUiToPlayingClear()
    }

    override fun changeUiToPlayingShow() {
        // Super runs first, so the hide calls below override whatever it made visible.
        super.changeUiToPlayingShow()
        // 顶部
        setViewShowState(mTopContainer, View.GONE)
        // 底部进度条
        setViewShowState(mBottomProgressBar, View.GONE)
        if (!byStartedClick) {
            // 底部布局
            setViewShowState(mBottomContainer, View.INVISIBLE)
            // 开始按钮
            setViewShowState(mStartButton, View.INVISIBLE)
        }

    }

    override fun changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear()
    }

    override fun changeUiToPreparingShow() {
        // 设置底部
        setViewShowState(mBottomContainer, View.INVISIBLE)
        // 设置loading
        setViewShowState(mProgressBar, View.INVISIBLE)
        // 设置start
        setViewShowState(mStartButton, View.INVISIBLE)
        // 设置底部进度条
        setViewShowState(mBottomProgressBar, View.GONE)
        // 设置顶部
        setViewShowState(mTopContainer, View.GONE)
    }

    /**
     * 隐藏所有控件
     */
    override fun hideAllWidget() {
        super.hideAllWidget()
        // The bottom progress bar is hidden in addition to whatever super hides.
        setViewShowState(mBottomProgressBar, View.GONE)
    }

    fun showError() {
        // Used by prepareVideo when no URL can be obtained; it passes fixed codes to the base
        // onError handler.
        super.onError(30, 30)
    }

    /**
     * When true, changeUiToPlayingShow leaves the bottom layout and start button as super set
     * them.
     */
    protected var byStartedClick: Boolean = false
    override fun init(context: Context) {
        super.init(context)
        // The thumbImage view in the layout from getLayoutId must be an ImageView, or this cast
        // throws.
        mCoverImage = findViewById<View>(R.id.thumbImage) as ImageView
        mThumbImageView = mCoverImage
        // The cover is shown when the state is -1, normal or error, so it is visible before
        // playback starts.
        if (mThumbImageViewLayout != null && (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR)) {
            mThumbImageViewLayout.visibility = View.VISIBLE
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.no_load_video_layout_cover
    }

    /**
     * 开始预加载
     */
    fun startPreparing() {
        // Goes through the overridden prepareVideo, which may first resolve the URL from mLink.
        prepareVideo()
    }

    fun prepareVideoDirect() {
        // Skips the link lookup; onNext calls it once mUrl has been filled in.
        super.prepareVideo()
    }

    override fun onClickUiToggle() {
        // A tap on the video hides the controls instead of toggling them.
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mTopContainer, View.GONE)
        setViewShowState(mStartButton, View.GONE)
    }

    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        //第一帧出来了才算加载成功
        if (mThumbImageViewLayout != null && mThumbImageViewLayout.visibility == View.VISIBLE) {
            // Visibility is assigned directly because setViewShowState ignores requests to hide
            // the thumbnail layout.
            mThumbImageViewLayout.visibility = View.INVISIBLE
        }
    }

    override fun onVideoPause() {
        super.onVideoPause()
    }

    override fun onVideoResume(seek: Boolean) {
        super.onVideoResume(seek)
    }

    fun setPageName(pageName: String) {

    }

    fun setParameter(parameter: String) {

    }

    override fun prepareVideo() {
        if (mUrl == null) {
            // Both branches of this check show a debug toast before they continue.
            MessageUtils.showDebugToast("no")
            if (mLink == null) {
                // With mUrl now an empty string, a later prepareVideo call takes the else branch
                // and goes straight to prepareVideoDirect.
                mUrl = ""
                showError()
            } else {
                // 没有播放地址时先通过链接获取视频地址
                ApiManager.api
                        .getInsDetail(mLink!!)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<DetailRequest> {
                            override fun onSubscribe(d: Disposable) {
                                // Kept so that onDetachedFromWindow can cancel a lookup that is
                                // still pending.
                                linkLookup = d
                            }

                            override fun onNext(detailRequest: DetailRequest) {
                                try {
                                    // If the media is null or isIs_video is false, no URL is set
                                    // and no error is shown. A failed cast is caught below and
                                    // shows an error.
                                    if (detailRequest.graphql.shortcode_media != null) {
                                        val videoDetailModel = detailRequest.graphql.shortcode_media as VideoDetailModel
                                        if (videoDetailModel.isIs_video) {
                                            // Filling mUrl means any later prepareVideo call skips
                                            // the lookup.
                                            mUrl = videoDetailModel.video_url
                                            mOriginUrl = videoDetailModel.video_url
                                            // The resolved URL is handed to the cache manager
                                            // together with mLink before preparing.
                                            VideoCacheManager.getInstance().loadVideoUrl(App.instance, mUrl, mLink, null, null)
                                            prepareVideoDirect()
                                        }
                                    }
                                } catch (e: Exception) {
                                    Log.e("videoError:", "onNext: ", e)
                                    showError()
                                }

                            }

                            override fun onError(e: Throwable) {
                                // Network or parsing failures both end in the error state.
                                Log.e("videoError:", "onError: ", e)
                                showError()
                            }

                            override fun onComplete() {}
                        })
            }
        } else {
            MessageUtils.showDebugToast("Nice")
            prepareVideoDirect()
        }
    }


    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After dispose, no more callbacks arrive, so onNext cannot change the player once it has
        // detached.
        linkLookup?.dispose()
    }

    override fun touchDoubleUp() {

    }


    override fun setViewShowState(view: View?, showState: Int) {
        // Any request to hide the thumbnail layout is dropped; only a VISIBLE request passes
        // through to super.
        if (view === mThumbImageViewLayout && showState != View.VISIBLE) {
            return
        }
        super.setViewShowState(view, showState)

    }


    override fun showSmallVideo(size: Point, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer {
        val gsyBaseVideoPlayer = super.showSmallVideo(size, actionBar, statusBar) as NoLoadWithLinkVideo
        // The small-window copy has its start button hidden, and the reference to it is cleared.
        gsyBaseVideoPlayer.mStartButton.visibility = View.GONE
        gsyBaseVideoPlayer.mStartButton = null
        return gsyBaseVideoPlayer
    }

    override fun startAfterPrepared() {
        // The flag is cleared before super runs, so the base start logic always sees it as false.
        // Afterwards the controls that super may have shown are hidden again.
        mPauseBeforePrepared = false
        super.startAfterPrepared()
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.GONE)
    }

    override fun startWindowFullscreen(context: Context, actionBar: Boolean,
                                       statusBar: Boolean): GSYBaseVideoPlayer {
        val gsyVideoPlayer = super.startWindowFullscreen(context, actionBar, statusBar)
        (gsyVideoPlayer as NoLoadWithLinkVideo).loadCover(mCoverOriginUrl!!, mDefaultRes, errorRes)
        return gsyVideoPlayer
    }


    fun loadCover(url: String, defaultRes: Int, errorRes: Int) {
        this.mCoverOriginUrl = url
        this.mDefaultRes = defaultRes
        this.errorRes = errorRes
        // frame(1000000) asks Glide for the frame at 1,000,000 microseconds (one second) when the
        // URL points to a video. The image is centred inside the view, with a cross-fade from the
        // placeholder.
        GlideUtil.getRequests(context.applicationContext).setDefaultRequestOptions(RequestOptions()
                .frame(1000000)
                .centerInside()
                .error(errorRes)
                .placeholder(defaultRes)).load(url).transition(DrawableTransitionOptions.withCrossFade()).into(mCoverImage!!)
        // Resets byStartedClick and hides the controls after each new cover.
        changeUiToNormal()
    }

    companion object {

        private const val TAG = "NOLoadVideo"
    }
}
