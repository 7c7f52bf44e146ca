/*
 * Runs the call screen's card loop over a list shared with GirlCardAdapter, with position as the
 * index of the card in view. showCard moves to a card, and connect wires up that card either at
 * once or from the attach listener once the card is laid out. Video or photos then start the
 * BothLineProgress countdown, and autoNext calls loadNextGirl when it ends. When no cards are
 * left, loadNextGirl asks the presenter for more, and showGirls shows the first new card. authorId
 * marks the card in view, so delayed callbacks for an earlier card are dropped.
 */
package lover.heart.date.sweet.sweetdate.call

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.videochat.dateu.R
import com.zyyoona7.popup.EasyPopup
import kotlin.jvm.internal.Ref
import lover.heart.date.sweet.sweetdate.author.AuthorDetailActivity
import lover.heart.date.sweet.sweetdate.author.AuthorFragment
import lover.heart.date.sweet.sweetdate.call.matched.MatchedActivity
import lover.heart.date.sweet.sweetdate.call.matched.ui.main.MatchedFragment
import lover.heart.date.sweet.sweetdate.call.play.PlayVideoActivity
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.ThreadUtils
import lover.heart.date.sweet.sweetdate.utils.VideoCacheManager
import lover.heart.date.sweet.sweetdate.view.AutoScrollRecyclerView
import lover.heart.date.sweet.sweetdate.view.BothLineProgress

/**
 * The call screen the match tab opens: one girl card at a time, from GirlListPresenterImpl. After
 * a short "connecting" her video plays, or her photo strip scrolls, while a countdown runs to the
 * next girl. Like or the heart shows the "matching" popup, then MatchedActivity; each match counts
 * in the day's free matches.
 */
class CallActivity : AppCompatActivity(), GirlListContract, GirlCardAdapter.OnGirlClickListener {

    /**
     * lateinit, so it must be assigned before the presenter.onCallFinished() call in onCreate
     * runs, or that call throws.
     */
    override lateinit var presenter: CallListener
    /**
     * Set by connect to the girl in view; showAuthorCover returns early when a callback's girl
     * differs from it.
     */
    var authorId = -1
    val pageName = "video_call"
    /**
     * Set when the matching popup is queued and cleared when it is dismissed, so repeated taps
     * queue only one popup.
     */
    var isRapidClick = false
    var isInteractive = false
    var loadingIcon: ImageView? = null
    var loadingName: TextView? = null
    var loadingDot: LottieAnimationView? = null
    var loadingPopup: EasyPopup? = null

    private val cards = ArrayList<Girl>()
    private val adapter = GirlCardAdapter(cards, this)
    /**
     * -1 until the first card is shown; onResume does nothing while it is still negative.
     */
    private var position = -1
    private var list: RecyclerView? = null
    private var progress: BothLineProgress? = null
    /**
     * Set only for video cards; connect sets it to null for photo cards, so onResume then restarts
     * only the countdown.
     */
    private var reconnect: ReconnectTask? = null
    /**
     * When the countdown runs out, the screen moves on exactly as if next had been tapped.
     */
    private val autoNext = object : BothLineProgress.ProgressListener {
        override fun onFinished() = loadNextGirl()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call)
        list = findViewById(R.id.list)
        // Cards move only through next, like and the countdown, not by dragging.
        list?.layoutManager = object : LinearLayoutManager(this, HORIZONTAL, false) {
            override fun canScrollHorizontally() = false
        }
        list?.adapter = adapter
        // scrollToPosition may lay out the target card later, so the card is connected here when
        // it attaches, and only if it is the one in position.
        list?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                val holder = list?.getChildViewHolder(view)
                if (holder != null && holder.adapterPosition == position) connect(holder)
            }

            // Stops a card's photo auto-scroll once the card leaves the window, so it does not
            // keep scrolling off screen.
            override fun onChildViewDetachedFromWindow(view: View) {
                (list?.getChildViewHolder(view) as? GirlCardAdapter.CardViewHolder)?.authorPhotos?.stopAutoScroll()
            }
        })
        progress = findViewById(R.id.call_progress)
        loadingPopup = EasyPopup.create()
            .setContentView(this, R.layout.popu_matching)
            .setFocusAndOutsideEnable(false)
            .setOnDismissListener(PopupWindow.OnDismissListener {
                // Closing the popup within its wait cancels the matched screen (PopupShowTask).
                isInteractive = false
                isRapidClick = false
            })
            .apply()
        loadingIcon = loadingPopup?.findViewById(R.id.icon)
        loadingName = loadingPopup?.findViewById(R.id.name)
        loadingDot = loadingPopup?.findViewById(R.id.loading)
        loadingPopup?.findViewById<View>(R.id.close)?.setOnClickListener(PopupCloseClickListener(loadingPopup))
        findViewById<View>(R.id.history_btn)?.setOnClickListener {
            val intent = Intent(this, GirlHistoryActivity::class.java)
            intent.putExtra(GirlHistoryFragment.ARG_GIRLS, ArrayList(GirlRepository.obtain().girls))
            startActivity(intent)
        }
        // With position -1 and no cards, the first showGirls finds -1 == 0 - 1 and shows card 0.
        GirlListPresenterImpl(GirlRepository.obtain(), this)
        presenter.onCallFinished()
    }

    override fun onResume() {
        super.onResume()
        // Returning to the screen restarts the video through reconnect and starts the countdown
        // again. The onPause below stopped both.
        if (position >= 0) {
            reconnect?.run()
            resumeLoading()
        }
    }

    override fun onPause() {
        progress?.stop()
        GSYVideoManager.instance().pause()
        super.onPause()
    }

    override fun onDestroy() {
        // Dismisses the popup so its window does not outlive the activity, and frees the shared
        // player.
        loadingPopup?.dismiss()
        GSYVideoManager.instance().releaseMediaPlayer()
        super.onDestroy()
    }

    override fun showGirls(girls: List<Girl>) {
        // Warms the video cache for each girl whose first resource is a video, before her card
        // comes up.
        girls.forEach { girl ->
            val resource = girl.resourceList?.firstOrNull()
            if (girl.video && resource != null) {
                VideoCacheManager.getInstance().loadVideoUrl(this, resource.originPlayUrl, resource.link, null, ResourceUrlCallback(girl))
            }
        }
        // The first batch, or the one asked for when next ran out of cards, shows its first girl.
        val waiting = position == cards.size - 1
        adapter.addGirls(girls)
        if (waiting && girls.isNotEmpty()) showCard(position + 1)
    }

    override fun onGirlClick(girl: Girl) {
        val intent = Intent(this, AuthorDetailActivity::class.java)
        intent.putExtra(AuthorFragment.argDataKey, girl)
        startActivity(intent)
    }

    private fun showCard(next: Int) {
        // Stops the old countdown and player before position changes. connect reads
        // cards[position], and the attach listener compares against position.
        progress?.stop()
        GSYVideoManager.instance().releaseMediaPlayer()
        position = next
        list?.scrollToPosition(next)
        // A card already laid out is connected now; otherwise when it is attached.
        list?.findViewHolderForAdapterPosition(next)?.let { connect(it) }
    }

    private fun connect(viewHolder: RecyclerView.ViewHolder) {
        val holder = viewHolder as GirlCardAdapter.CardViewHolder
        val girl = cards[position]
        authorId = girl.authorId
        // Shared between the cover, player and task callbacks, so each can see whether the cover
        // has loaded and the player has started.
        val coverLoaded = Ref.BooleanRef()
        val playerStarted = Ref.BooleanRef()
        holder.heart.visibility = View.VISIBLE
        holder.connecting.visibility = View.GONE
        holder.heart.setOnClickListener(HeartAnimationClickListener(holder.heart, holder.connecting, girl, this))
        // The like and next buttons are rebound to the girl on each connect, so a tap always acts
        // on the card in view.
        findViewById<View>(R.id.like_btn)?.setOnClickListener(LikeButtonClickListener(girl, this))
        findViewById<View>(R.id.next_btn)?.setOnClickListener(NextButtonClickListener(girl, this))
        val resource = girl.resourceList?.firstOrNull()
        if (girl.video && resource != null) {
            val player = holder.videoPlayer
            player.setUp(resource.originPlayUrl, true, girl.nickname)
            player.setLooping(true)
            player.setVideoAllCallBack(PlayerStateListener(holder.statusText, holder.thumbConnect, playerStarted, holder.videoCover, girl, this))
            player.setGSYVideoProgressListener(EmptyVideoListener)
            if (resource.cover != null) {
                GlideUtil.getRequests(holder.videoCover).load(resource.cover)
                    .listener(CoverLoadListener(coverLoaded, playerStarted, player, holder.thumbConnect, holder.videoCover, holder.authorPhotos, girl, this))
                    .into(holder.videoCover)
            }
            // Kept so onResume can retry playback for this girl with the same shared flags.
            reconnect = ReconnectTask(coverLoaded, playerStarted, player, girl, this)
            player.startPlayLogic()
        } else {
            // No player to wait for: the photo strip shows once "connecting" is over.
            reconnect = null
            // There is no player in this branch, so the flag counts as started at once and
            // ConnectTask waits only on the cover flag.
            playerStarted.element = true
            holder.thumbConnect.visibility = View.VISIBLE
            ThreadUtils.postDelayed(ConnectTask(coverLoaded, playerStarted, holder.thumbConnect, holder.videoCover, holder.authorPhotos, girl, this), connectMillis)
        }
    }

    /**
     * Example: ConnectTask for girl A is posted for 1500 ms, and next moves to girl B before it
     * runs. authorId now holds B's id, so A's task returns here without touching B's card.
     */
    fun showAuthorCover(girl: Girl, connect: ImageView, authorCover: AppCompatImageView, authorImg: AutoScrollRecyclerView) {
        if (girl.authorId != authorId) return
        connect.visibility = View.GONE
        authorCover.visibility = View.GONE
        val resources = girl.resourceList
        if (!resources.isNullOrEmpty()) {
            authorImg.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            authorImg.adapter = ResourceAdapter(resources)
            authorImg.startAutoScroll()
        }
        // The countdown to the next girl starts only once her photos or video are showing.
        resumeLoading()
    }

    fun showMatchLoading(girl: Girl, authorId: Int) {
        // The authorId here is the parameter, not the field. The call is ignored while a popup is
        // already queued.
        if (isRapidClick || girl.authorId != authorId) return
        isRapidClick = true
        progress?.stop()
        // Posted to the list's queue with the girl's index in cards, which is -1 if she is no
        // longer in the list.
        list?.post(PopupShowTask(this, girl, cards.indexOf(girl)))
    }

    fun loadNextGirl() {
        // Example: with 4 cards and position 3, there is no next card, so the countdown stops and
        // the presenter is asked for more. showGirls then continues from card 4.
        if (position + 1 < cards.size) {
            showCard(position + 1)
        } else {
            progress?.stop()
            presenter.onCallFinished()
        }
    }

    fun resumeLoading() {
        // Turns the configured seconds into milliseconds, for example 10 into 10000.
        progress?.start(AppConfigManager.instance.autoNextSeconds * 1000L, autoNext)
    }

    fun openMatched(girl: Girl, position: Int) {
        val settings = SpUtils.defaultInstance
        val matchCountKey = AppSettings.matchCountKey
        // Adds one to the stored match count, starting from 0 when none is stored yet.
        settings.putInt(matchCountKey, settings.getInt(matchCountKey, 0) + 1, true)
        val intent = Intent(this, MatchedActivity::class.java)
        intent.putExtra(MatchedFragment.argGirlKey, girl)
        intent.putExtra(PlayVideoActivity.positionExtraKey, position)
        startActivity(intent)
    }

    companion object {
        /**
         * How long a photo card shows "connecting" before her photos appear.
         */
        private const val connectMillis = 1500L
    }
}
