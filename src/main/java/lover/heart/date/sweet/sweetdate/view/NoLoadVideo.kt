/*
 * A GSY video player with its own layout that keeps its controls hidden in every UI state, so that
 * only the video and a cover image are seen. loadCover fetches the cover with Glide and remembers
 * its URL and resources, so a fullscreen copy can load the same cover. setViewShowState drops any
 * request to hide the cover layout; the cover is hidden only when onSurfaceUpdated sets its
 * visibility directly.
 */
package lover.heart.date.sweet.sweetdate.view

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.Surface
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYBaseVideoPlayer
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.utils.GlideUtil

class NoLoadVideo : StandardGSYVideoPlayer {
    /**
     * Error resource from the last loadCover call, reused when the fullscreen copy reloads the
     * cover.
     */
    private var errorRes = 0
    var mCoverImage: ImageView? = null
    var mCoverOriginUrl: String? = null
    internal var mDefaultRes = 0
    /**
     * Reset to false in changeUiToNormal. While it is false, changeUiToPlayingShow hides the
     * bottom container and the start button again after the parent shows them.
     */
    protected var byStartedClick = false

    companion object {
        private const val TAG = "NOLoadVideo"
    }

    /**
     * A null fullFlag throws NullPointerException here, before the parent constructor runs.
     */
    constructor(context: Context, fullFlag: Boolean?) : super(context, fullFlag!!) {}

    constructor(context: Context) : super(context) {}
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {}

    override fun getLayoutId(): Int {
        return R.layout.no_load_video_layout_cover
    }

    override fun changeUiToCompleteClear() {
        super.changeUiToCompleteClear()
    }

    /**
     * 正常
     */
    override fun changeUiToNormal() {
        // The start button is set INVISIBLE and then GONE, so it ends up GONE and takes no layout
        // space.
        byStartedClick = false
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mTopContainer, View.GONE)
        setViewShowState(mStartButton, View.GONE)
    }

    override fun prepareVideo() {
        super.prepareVideo()
    }

    /**
     * 播放中
     */
    override fun changeUiToPlayingShow() {
        super.changeUiToPlayingShow()
        setViewShowState(mTopContainer, View.GONE)
        setViewShowState(mBottomProgressBar, View.GONE)
        if (!byStartedClick) {
            setViewShowState(mBottomContainer, View.INVISIBLE)
            setViewShowState(mStartButton, View.INVISIBLE)
        }
    }

    override fun changeUiToPlayingClear() {
        super.changeUiToPlayingClear()
    }

    /**
     * 播放完成显示
     */
    override fun changeUiToCompleteShow() {
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.GONE)
        setViewShowState(mTopContainer, View.GONE)
    }

    override fun hideAllWidget() {
        super.hideAllWidget()
        setViewShowState(mBottomProgressBar, View.GONE)
    }

    /**
     * 准备中显示
     */
    override fun changeUiToPreparingShow() {
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.GONE)
        setViewShowState(mTopContainer, View.GONE)
    }

    /**
     * 播放错误显示
     */
    override fun changeUiToError() {
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.GONE)
        setViewShowState(mTopContainer, View.GONE)
    }

    /**
     * 点击显示或隐藏事件
     */
    override fun onClickUiToggle() {
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mTopContainer, View.GONE)
        setViewShowState(mStartButton, View.GONE)
    }

    fun startPlayback() {
        prepareVideo()
    }

    override fun init(context: Context) {
        super.init(context)
        // If the layout has no view with id thumbImage, the non-null cast throws. The view is also
        // assigned to mThumbImageView, so both names point at the image that loadCover fills.
        mCoverImage = findViewById<View>(R.id.thumbImage) as ImageView
        mThumbImageView = mCoverImage
        if (mThumbImageViewLayout != null) {
            // State -1, the normal state or the error state shows the cover layout; any other
            // state leaves its visibility as the parent set it.
            if (mCurrentState == -1 || mCurrentState == CURRENT_STATE_NORMAL || mCurrentState == CURRENT_STATE_ERROR) {
                mThumbImageViewLayout.visibility = VISIBLE
            }
        }
    }

    override fun touchDoubleUp() {
        //不需要双击暂停
    }

    override fun changeUiToClear() {
        super.changeUiToClear()
    }

    override fun changeUiToPauseShow() {
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.GONE)
        setViewShowState(mTopContainer, View.GONE)
        setViewShowState(mStartButton, View.GONE)
    }

    override fun changeUiToPauseClear() {
        super.changeUiToPauseClear()
    }

    override fun changeUiToPlayingBufferingShow() {
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mProgressBar, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.GONE)
        setViewShowState(mTopContainer, View.GONE)
    }

    override fun changeUiToPlayingBufferingClear() {
        super.changeUiToPlayingBufferingClear()
    }

    override fun changeUiToPrepareingClear() {
        super.changeUiToPrepareingClear()
    }

    override fun showSmallVideo(size: Point, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer? {
        // The cast assumes the parent built a NoLoadVideo for the small window.
        val nlv = super.showSmallVideo(size, actionBar, statusBar) as NoLoadVideo
        nlv.mStartButton.visibility = GONE //小窗口不显示开始按钮
        nlv.mStartButton = null
        return nlv
    }

    override fun startWindowFullscreen(context: Context, actionBar: Boolean, statusBar: Boolean): GSYBaseVideoPlayer? {
        val nlv = super.startWindowFullscreen(context, actionBar, statusBar) as NoLoadVideo
        // Needs loadCover to have run on this instance, because a null mCoverOriginUrl throws
        // here. The fullscreen copy is a separate view, so the cover is loaded again with the same
        // URL and resources.
        nlv.loadCover(mCoverOriginUrl!!, mDefaultRes, errorRes)
        return nlv
    }

    override fun onSurfaceUpdated(surface: Surface?) {
        super.onSurfaceUpdated(surface)
        // Visibility is set directly here because setViewShowState ignores requests to hide
        // mThumbImageViewLayout; once a surface is updated, the cover gives way to the video.
        if (mThumbImageViewLayout != null) {
            if (mThumbImageViewLayout.visibility == VISIBLE) {
                mThumbImageViewLayout.visibility = INVISIBLE
            }
        }
    }

    public override fun startAfterPrepared() {
        // Cleared before the parent runs, so a pause flag set before preparation does not hold
        // back the start. Afterwards, the controls the parent may have shown are hidden again.
        mPauseBeforePrepared = false
        super.startAfterPrepared()
        setViewShowState(mBottomContainer, View.INVISIBLE)
        setViewShowState(mStartButton, View.INVISIBLE)
        setViewShowState(mBottomProgressBar, View.GONE)
    }

    fun setPageName(pageName: String) { //页面名称
    }

    fun setParameter(parameter: String) { //自定义参数
    }

    fun loadCover(url: String, placeholderRes: Int, errorRes: Int) {
        // Stored so that startWindowFullscreen can load the same cover on the fullscreen copy.
        this.mCoverOriginUrl = url
        this.mDefaultRes = placeholderRes
        this.errorRes = errorRes
        // frame(1000000) asks Glide for the frame at 1,000,000 µs, that is 1 s, when url points to
        // a video. mCoverImage must already have been set by init, or the !! throws. The call to
        // changeUiToNormal afterwards resets byStartedClick and hides the controls.
        GlideUtil.getRequests(context.applicationContext)
                .setDefaultRequestOptions(
                        RequestOptions()
                                .error(errorRes)
                                .frame(1000000)
                                .centerInside()
                                .placeholder(placeholderRes))
                .load(url)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(mCoverImage!!)
        changeUiToNormal()
    }

    override fun setViewShowState(view: View?, visibility: Int) {
        // Any request to hide the cover layout through this method is dropped. VISIBLE requests,
        // and every other view, pass to the parent.
        if (view === mThumbImageViewLayout && visibility != VISIBLE) {
            return
        }
        super.setViewShowState(view, visibility)
    }

    override fun onVideoPause() {
        super.onVideoPause()
    }

    override fun onVideoResume(resume: Boolean) {
        super.onVideoResume(resume)
    }
}
