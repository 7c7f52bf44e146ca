/*
 * Shows one media item in one of three modes taken from the arguments: a looping video on
 * player_2, a still image in a zoomable photo view, or a one-shot "call" on player with the
 * author's avatar, name and a hang-up button. onCreate runs parseArguments to fix currentType and
 * the data, then onViewCreated runs updateLayoutForType before initPlayer, and both read views
 * from the cached rootView. In phone mode the progress listener stores the position in
 * durationTime and progress; reportDuration sends them on pause and then clears them. The call is
 * left through navigateBack on hang-up, or when playback ends unless openAuthorDetail has set
 * isRedirecting.
 */
package lover.heart.date.sweet.sweetdate.play

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.navigation.fragment.findNavController
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.github.chrisbanes.photoview.PhotoView
import com.hwangjr.rxbus.RxBus
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.shuyu.gsyvideoplayer.video.base.GSYVideoControlView
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.author.AuthorDetailActivity
import lover.heart.date.sweet.sweetdate.author.AuthorFragment
import lover.heart.date.sweet.sweetdate.contract.ServiceFactory
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.Video
import lover.heart.date.sweet.sweetdate.model.VideoCallListItem
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.ThreadUtils
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.SensorsLogConst
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.view.BorderTransformation
import lover.heart.date.sweet.sweetdate.view.NoLoadVideo
import lover.heart.date.sweet.sweetdate.view.SampleCoverVideo
import lover.heart.date.sweet.sweetdate.view.fragment.BaseFragment
import org.json.JSONObject

class PlayFragment : BaseFragment(), PlayView {

    override lateinit var presenter: PlayPresenter

    /**
     * Defaults to video mode; parseArguments replaces it with the argument's type, and may turn
     * video into the private image type.
     */
    private var currentType: String = typeVideo

    /**
     * Set only in phone mode and null otherwise, which is why the phone-mode UI and log code read
     * it with null checks.
     */
    var videoCallItem: VideoCallListItem? = null
        private set
    private var video: Video? = null
    private var rootView: View? = null

    /**
     * Once opening the author page sets this, the end-of-playback callback no longer leaves the
     * call screen; nothing here sets it back to false.
     */
    var isRedirecting = false
        private set

    /**
     * One builder serves both player modes; per fragment only one branch of initPlayer configures
     * it.
     */
    private val videoOptionBuilder = GSYVideoOptionBuilder()
    /**
     * Last playback position in milliseconds from the phone-mode listener; -1 means nothing to
     * report, and reportDuration sets it back to -1 after sending.
     */
    var durationTime = -1
    /**
     * Last progress value from the same listener; reportDuration divides it by 100.0, so 50 is
     * logged as 0.5.
     */
    var progress = -1


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // PlayPresenterImpl calls accept on this view from its init block; arguments are parsed
        // here, before any view exists, so the layout code sees the final type.
        accept(PlayPresenterImpl(ServiceFactory.getPlayRepo(), this))
        parseArguments()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The inflated view is kept, so a recreated view returns the same hierarchy instead of
        // inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_on_phone, container, false)
        }
        return rootView
    }

    override fun onPause() {
        // Playback is paused before reportDuration sends the last stored position and clears it.
        GSYVideoManager.instance().pause()
        reportDuration()
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Visibility is set before playback starts; both calls use requireView, so they only work
        // once the view exists.
        updateLayoutForType()
        initPlayer()
    }

    private fun initPlayer() {
        // Stays empty in image mode, where neither branch runs and no player is started.
        var url = ""
        if (currentType == typeVideo) {
            // Video mode needs a source URL; without one a toast is shown and nothing plays.
            if (video?.originPlayUrl == null) {
                MessageUtils.showToast("Wrong play url, please try again.")
                return
            }
            url = video?.originPlayUrl!!
            // Player setup is run through ThreadUtils.runOnUiThread, and its body reads views with
            // requireView.
            ThreadUtils.runOnUiThread {
                videoOptionBuilder.setIsTouchWiget(false)
                        .setUrl(url)
                        .setCacheWithPlay(true)
                        .setRotateViewAuto(false)
                        .setLockLand(false)
                        .setPlayTag("test")
                        .setShowFullAnimation(false)
                        .setNeedShowWifiTip(false)
                        .setNeedLockFull(false)
                        .setLooping(true)
                        .setThumbPlay(true)
                        .setReleaseWhenLossAudio(true)
                        .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                            val time: AppCompatTextView? = view?.findViewById(R.id.time)
                            // Shows the raw secondary progress number, not a formatted time.
                            time?.text = "" + secProgress
                        }
                        .build(view?.findViewById<SampleCoverVideo>(R.id.player_2))
                val controlView: GSYVideoControlView = requireView().findViewById(R.id.player_2)!!
                // The back button only pauses playback; it does not leave the screen.
                controlView.backButton.setOnClickListener {
                    val player: SampleCoverVideo = requireView().findViewById(R.id.player_2)!!
                    player.onVideoPause()
                }
                val videoPlayer: StandardGSYVideoPlayer = requireView().findViewById(R.id.player_2)!!
                videoPlayer.startPlayLogic()
            }
        } else if (currentType == typePhone) {
            // A missing call item or URL gives an empty URL, which is still passed to the player.
            url = videoCallItem?.playUrl ?: ""
            ThreadUtils.runOnUiThread {
                // Phone mode plays once without looping, so playback ends and fires
                // onAutoComplete.
                videoOptionBuilder.setIsTouchWiget(false)
                        .setUrl(url)
                        .setCacheWithPlay(true)
                        .setRotateViewAuto(false)
                        .setLockLand(true)
                        .setPlayTag("test")
                        .setShowFullAnimation(false)
                        .setNeedShowWifiTip(false)
                        .setNeedLockFull(false)
                        .setLooping(false)
                        .setThumbPlay(true)
                        .setVideoAllCallBack(object : GSYSampleCallBack() {
                            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                                // Leave the call screen unless the author page was opened
                                if (!isRedirecting) {
                                    navigateBack(this@PlayFragment)
                                }
                                super.onAutoComplete(url, *objects)
                            }
                        })
                        .setReleaseWhenLossAudio(true)
                        .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                            val time: AppCompatTextView? = view?.findViewById(R.id.time)
                            // currentPosition is in milliseconds: 83500 gives 83 s, shown as
                            // 01:23; minutes wrap at 60, so 3725000 shows 02:05.
                            time?.text = "" + String.format("%02d:%02d", (currentPosition / 1000) / 60 % 60, (currentPosition / 1000) % 60)
                            // Stored on every tick so that onPause can report how far the call
                            // got.
                            durationTime = currentPosition
                            this.progress = progress
                        }
                        .build(view?.findViewById<NoLoadVideo>(R.id.player))
                val controlView: GSYVideoControlView = requireView().findViewById(R.id.player)!!
                controlView.backButton.setOnClickListener {
                    val player: NoLoadVideo = requireView().findViewById(R.id.player)!!
                    player.onVideoPause()
                }
                val videoPlayer: StandardGSYVideoPlayer = requireView().findViewById(R.id.player)!!
                videoPlayer.startPlayLogic()
            }
        }
    }

    private fun updateLayoutForType() {
        // Video mode hides the call controls and shows player_2.
        if (currentType == typeVideo) {
            val phoneGroup: Group = requireView().findViewById(R.id.on_phone_group)!!
            phoneGroup.visibility = View.GONE
            val videoPlayer: FrameLayout = requireView().findViewById(R.id.player_2)!!
            videoPlayer.visibility = View.VISIBLE
        } else if (currentType == typeImage) {
            val phoneGroup: Group = requireView().findViewById(R.id.on_phone_group)!!
            phoneGroup.visibility = View.GONE

            val videoPlayer: FrameLayout = requireView().findViewById(R.id.player_2)!!
            videoPlayer.visibility = View.GONE

            val photo: ImageView = requireView().findViewById(R.id.photo)!!
            photo.visibility = View.VISIBLE

            GlideUtil.getRequests(requireView().findViewById<ImageView>(R.id.icon))
                .load(video?.cover)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(requireView().findViewById<PhotoView>(R.id.photo)!!)
        } else if (currentType == typePhone) {
            val phoneGroup: Group = requireView().findViewById(R.id.on_phone_group)!!
            phoneGroup.visibility = View.VISIBLE
            // Without a call item, the avatar, name and author clicks are left unset, but the
            // hang-up button is still wired.
            if (videoCallItem != null) {
                GlideUtil.getRequests(requireView().findViewById<ImageView>(R.id.icon))
                    .load(videoCallItem!!.girlInfo?.avatar)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(CenterCrop(), BorderTransformation(App.instance, 1, Color.parseColor("#b79a4e")))
                    .into(requireView().findViewById<ImageView>(R.id.icon)!!)
                // The click overlay and the avatar both open the author page.
                requireView().findViewById<ImageView>(R.id.click)!!.setOnClickListener(ClickAuthorListener(videoCallItem!!, this))
                requireView().findViewById<ImageView>(R.id.icon)!!.setOnClickListener(IconAuthorListener(videoCallItem!!, this))
                val name: TextView = requireView().findViewById(R.id.name)!!
                name.text = videoCallItem!!.girlInfo.nickname
            }
            val hangOut: RelativeLayout = requireView().findViewById(R.id.hang_out)!!
            hangOut.setOnClickListener {
                // A logging failure is only printed, so hang-up still reaches navigateBack.
                try {
                    val tagJson = JSONObject()
                    tagJson.put(PropertyKeys.clickElementKey, "BUTTON")
                    tagJson.put(PropertyKeys.clickNameKey, "hung_up")
                    tagJson.put(PropertyKeys.clickActionKey, "HUNG_UP")
                    tagJson.put("author_name", videoCallItem?.girlInfo?.nickname)
                    tagJson.put("video_id", videoCallItem?.videoId)
                    tagJson.put("page_url", "calling")
                    UiLogReporter.instance.trackClick(tagJson)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Hang-up leaves the screen whatever the value of isRedirecting.
                navigateBack(this)
            }
        }
    }

    /**
     * Sends one play record for phone playback: the last position, plus progress scaled so 45
     * becomes 0.45. It returns at once while durationTime is -1, which holds in video and image
     * modes because only the phone listener sets it.
     */
    fun reportDuration() {
        if (durationTime == -1) {
            return
        }
        try {
            val tagJson = JSONObject()
            tagJson.put("duration_time", durationTime)
            tagJson.put("video_id", videoCallItem?.videoId)
            tagJson.put("author_name", videoCallItem?.girlInfo?.nickname)
            tagJson.put("progress", progress / 100.0)
            tagJson.put("page_url", "calling")
            UiLogReporter.instance.trackTask(SensorsLogConst.Tasks.PLAYER_NEW, tagJson)
            // Cleared only after trackTask returns, so when logging throws, the value stays for
            // the next pause.
            durationTime = -1
        } catch (e: Exception) {
        }
    }

    override fun accept(callback: PlayPresenter) {
    }

    private fun parseArguments() {
        // The arguments must hold a String type; a missing or other-typed value makes this cast
        // throw.
        currentType = arguments?.get(argTypeKey) as String
        if (currentType == typeVideo) {
            video = arguments?.get(argDataKey) as Video
            // A Video whose type is "picture" switches to image mode; any other type stays in
            // video mode.
            currentType = if (video!!.type == "picture") {
                typeImage
            } else {
                typeVideo
            }
        } else if (currentType == typePhone) {
            // The page view is logged from onCreate, once for each fragment creation.
            UiLogReporter.instance.trackPageShow("calling")
            videoCallItem = arguments?.get(argDataKey) as VideoCallListItem
        } else {
            // Any other type string is kept and a Video is read, but no layout or player branch
            // matches that type.
            video = arguments?.get(argDataKey) as Video
        }
    }

    // Asks for a rating once, then leaves this screen
    private fun navigateBack(fragment: PlayFragment) {
        // The flag is stored after SHOW_RATE is posted, so later calls skip the prompt.
        if (!SpUtils.defaultInstance.getBoolean("hasRate", false)) {
            RxBus.get().post("SHOW_RATE", "s")
            SpUtils.defaultInstance.putBoolean("hasRate", true, true)
        }
        try {
            // Outside a NavHost (PlayActivity) there is no NavController: the host activity is
            // closed instead.
            fragment.findNavController().navigateUp()
        } catch (e: Exception) {
            fragment.activity?.finish()

        }
    }

    internal fun openAuthorDetail(girl: Girl?) {
        // Set first so that a completion callback arriving later does not navigate back.
        isRedirecting = true
        // Only the phone-mode player is paused; the nullable lookup also handles a fragment
        // without a view.
        val player: NoLoadVideo? = view?.findViewById(R.id.player)
        player?.onVideoPause()
        try {
            val tagJson = JSONObject()
            tagJson.put(PropertyKeys.clickElementKey, "AVATOR")
            tagJson.put(PropertyKeys.clickActionKey, "REDIRECT")
            tagJson.put("page_url", "calling")
            tagJson.put("author_name", videoCallItem?.girlInfo?.nickname)
            tagJson.put("video_id", videoCallItem?.videoId)
            tagJson.put("tag_name", videoCallItem?.videoId)
            UiLogReporter.instance.trackClick(tagJson)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val args = Bundle()
        // The Girl is passed as a Serializable under AuthorFragment's key, the key the author
        // screen reads.
        args.putSerializable(AuthorFragment.argDataKey, girl)
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(args)
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The image type is private because parseArguments only derives it from a picture Video;
         * callers never pass it in.
         */
        val argTypeKey = "param1"
        val typePhone = "type_phone"
        val typeVideo = "type_video"
        private val typeImage = "ARG_TYPE_IMAGE"
        val argDataKey = "param2"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         *
         * @return A new instance of fragment PlayFragment.
         */
        fun newInstance(bundle: Bundle): PlayFragment {
            // The bundle is used unchanged; it must hold argTypeKey and argDataKey for
            // parseArguments.
            val fragment = PlayFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

}
