/*
 * Shows one author's profile page: a header with avatar, name, last-active time and like count,
 * and a three-column grid of that author's videos supplied by an AuthorPresenter. onCreate creates
 * the presenter and copies the fragment arguments into fields and into presenter.currentGirl.
 * onViewCreated wires the header through initView and asks the presenter to load videos, and the
 * presenter answers through showLoading, showVideos, showGirl, showVideo and showError. Taps open
 * chat, video playback, a report dialog or coin popups for unlocking videos and paid video calls,
 * and most taps send a click event to UiLogReporter tagged with pageName.
 */
package lover.heart.date.sweet.sweetdate.author

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.videochat.dateu.R
import com.zyyoona7.popup.EasyPopup

import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.call.play.PlayVideoActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.coin.AddActivity
import lover.heart.date.sweet.sweetdate.coin.BillingRepository
import lover.heart.date.sweet.sweetdate.contract.ServiceFactory
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.Video
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.play.PlayActivity
import lover.heart.date.sweet.sweetdate.play.PlayFragment
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.ImagePool
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.UiUtils
import lover.heart.date.sweet.sweetdate.utils.UiUtils.GridSpacingItemDecoration
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.SensorsLogConst.Tasks
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.view.chat.VideoAdapter as AuthorAdapter
import lover.heart.date.sweet.sweetdate.view.fragment.BaseFragment

import me.jessyan.autosize.utils.AutoSizeUtils

import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements AuthorListView so the presenter can drive the page. The presenter is lateinit and
 * assigned in onCreate, so no member that reads it may run before onCreate.
 */
class AuthorFragment : BaseFragment(), AuthorListView {

    /**
     * Its currentGirl is the shared state that the header, the adapters and the popups all read.
     */
    override lateinit var presenter: AuthorView

    private var tipView: AppCompatTextView? = null
    /**
     * Built on the first call of showVideoCallPopup, then reused, so the Girl captured at that
     * first build is the one every later call opens.
     */
    private var videoCallPopup: EasyPopup? = null
    /**
     * Built once by showCoinPopup and reused on later calls.
     */
    private var coinPopup: EasyPopup? = null

    /**
     * This list is handed to every AuthorAdapter. showVideos and showError pick the empty state
     * from its size.
     */
    private val videos = ArrayList<Video>()
    /**
     * The root view, and with it the RecyclerView, is reused, so this flag stops a second spacing
     * decoration from being stacked on the same list.
     */
    private var decorationAdded = false
    /**
     * Kept across onDestroyView and onCreateView, so a fragment coming back from the back stack
     * returns the same view tree.
     */
    private var rootView: View? = null
    /**
     * Stays 0 unless the arguments contain argVideoIdKey. It is passed as-is to
     * presenter.loadVideos.
     */
    private var videoId = 0
    /**
     * Defaults to empty when the argument is missing. initView uses it together with authorId to
     * look up the avatar in ImagePool.
     */
    private var avatarUrl = ""
    /**
     * -1 means no author id is known: reporting is refused and onViewCreated falls back to
     * currentGirl's id. showLoading overwrites it with currentGirl.authorId.
     */
    var authorId = -1
    /**
     * Created lazily by showUnlockPopup and never reset, so the first build is reused.
     */
    var unlockPopup: PopupWindow? = null
    /**
     * Set false in onCreate and true in onDestroyView. onViewCreated reads it to tell a first view
     * from a recreated one.
     */
    private var viewDestroyed = false

    /**
     * Passes the id, nickname and avatar under ChatFragment's argument keys. The message button
     * wired in initView uses it.
     */
    private fun openChat(girl: Girl) {
        val intent = Intent(context, ChatDetailActivity::class.java)
        val extras = Bundle()
        extras.putInt(ChatFragment.argIdKey, girl.authorId)
        extras.putString(ChatFragment.argNameKey, girl.nickname)
        extras.putString(ChatFragment.argAvatarKey, girl.avatar)
        intent.putExtras(extras)
        startActivity(intent)
    }

    /**
     * The whole Girl travels as an intent extra, with a position of -1. This is reached only from
     * the confirm button of the video-call popup.
     */
    private fun openVideoCall(girl: Girl) {
        val intent = Intent(context, PlayVideoActivity::class.java)
        intent.putExtra(PlayVideoActivity.girlExtraKey, girl)
        intent.putExtra(PlayVideoActivity.positionExtraKey, -1)
        startActivity(intent)
    }

    /**
     * Must run after the presenter exists, because it writes presenter.currentGirl. Example: a
     * bundle with argAuthorIdKey = 42 and no video id leaves authorId = 42, videoId = 0 and
     * avatarUrl empty.
     */
    private fun readArguments() {
        if (arguments == null) {
            return
        }

        arguments?.apply {
            if (get(argDataKey) != null) {
                // Unchecked cast: a value of another type under argDataKey throws
                // ClassCastException here.
                presenter.currentGirl = get(argDataKey) as Girl
            }
            if (get(argVideoIdKey) != null) {
                videoId = getInt(argVideoIdKey, -1)
            }
            avatarUrl = getString(argAvatarKey, "") ?: ""
            authorId = getInt(argAuthorIdKey, -1)
        }
    }

    /**
     * Builds a new report dialog on each call. When the fragment is detached, it only shows an
     * "error" toast.
     */
    private fun showReportPopup() {
        if (context == null) {
            MessageUtils.showToast("error")
            return
        }
        requireActivity().runOnUiThread {
            // Fixed at 330 dp wide. Outside taps do not close it, so only the close or report
            // buttons dismiss it.
            var popup = EasyPopup.create()
                .setContentView(context, R.layout.popu_report, AutoSizeUtils.dp2px(App.instance, 330f), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setFocusAndOutsideEnable(false)
                .apply()
            val group = popup?.findViewById<RadioGroup>(R.id.group)

            // Empty until a radio button is checked. Any checked id other than the four listed
            // maps to "other".
            var reason = ""
            group?.setOnCheckedChangeListener { _, checkedId ->
                reason = when (checkedId) {
                    R.id.fake -> "fake"
                    R.id.religion -> "religion"
                    R.id.sexy -> "sexy"
                    R.id.violence -> "violence"
                    else -> "other"
                }
            }

            val editText = popup?.findViewById<EditText>(R.id.edit_msg)

            popup?.findViewById<View>(R.id.close)?.setOnClickListener {
                popup?.dismiss()
            }
            popup?.findViewById<View>(R.id.report)?.setOnClickListener {
                // Checks run in order: a known author first, then a chosen reason. The free-text
                // message may be empty or null.
                if (authorId == -1) {
                    MessageUtils.showToast("Wrong author information")
                    return@setOnClickListener
                }
                if (reason.isEmpty()) {
                    MessageUtils.showToast("Please select a reason")
                    return@setOnClickListener
                }

                ApiManager.reportAuthor(authorId, reason, editText?.text?.toString())
                popup?.dismiss()
            }
            // The icon only supplies the window token. Gravity.CENTER with zero offsets centers
            // the dialog on screen.
            popup?.showAtLocation(requireView().findViewById<ImageView>(R.id.message), Gravity.CENTER, 0, 0)
        }
    }

    private fun openVideoPlayer(video: Video) {
        val extras = Bundle()
        extras.putSerializable(PlayFragment.argDataKey, video)
        extras.putString(PlayFragment.argTypeKey, PlayFragment.typeVideo)
        val intent = Intent(context, PlayActivity::class.java)
        intent.putExtras(extras)
        startActivity(intent)
    }

    /**
     * The popup's confirm action unlocks, its dismiss restores the window, and purchase results
     * open the success or message popup.
     */
    private fun showCoinPopup(girl: Girl?) {
        if (coinPopup == null) {
            val popup = UiUtils.showBuyCoinsPopup(
                activity!!,
                girl,
                "author",
                "${AppConfigManager.instance.coinsPerUnLock} coins",
                "coinsPerUnLock",
                View.OnClickListener {
                    // Reads the authorId field at click time, so the cached popup still unlocks
                    // the current author.
                    presenter.unlock(authorId)
                },
                PopupWindow.OnDismissListener {
                    restoreWindow()
                },
                object : BillingRepository.BuyCallBack {
                    override fun onPurchaseSuccess() {
                        showCoinSuccessPopup()
                    }

                    override fun onPurchaseError(message: String) {
                        showMessagePopup(message)
                    }

                }
            )
            coinPopup = popup
        }
        // Shows the cached popup again on every call, anchored to the name view.
        coinPopup?.showAtLocation(requireView().findViewById<AppCompatTextView>(R.id.name), Gravity.CENTER, 0, 0)
    }

    /**
     * Same popup builder as showCoinPopup, but it prices per minute, and its confirm action starts
     * the call instead of unlocking.
     */
    private fun showVideoCallPopup(girl: Girl) {
        if (videoCallPopup == null) {
            val popup = UiUtils.showBuyCoinsPopup(
                activity!!,
                girl,
                "author",
                "${AppConfigManager.instance.coinsPerVideoCall} coins / min",
                "coinsPerVideoCall",
                View.OnClickListener {
                    openVideoCall(girl)
                },
                PopupWindow.OnDismissListener {
                    restoreWindow()
                },
                object : BillingRepository.BuyCallBack {
                    override fun onPurchaseSuccess() {
                        showCoinSuccessPopup()
                    }

                    override fun onPurchaseError(message: String) {
                        showMessagePopup(message)
                    }

                }
            )
            videoCallPopup = popup
        }

        // Dims the page before showing. The dismiss listener built above restores it.
        dimWindow()
        videoCallPopup?.showAtLocation(requireView().findViewById<AppCompatTextView>(R.id.name), Gravity.CENTER, 0, 0)
    }

    /**
     * Only switches to the empty tip when nothing has been loaded yet. If earlier videos are
     * already listed, an error leaves the grid visible.
     */
    override fun showError() {
        if (videos.size == 0) {
            view?.findViewById<RecyclerView>(R.id.list)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.empty_tip)?.visibility = View.VISIBLE
        }
    }

    /**
     * Builds a fresh popup on each call. When the fragment is detached, it falls back to a toast
     * carrying the same message.
     */
    private fun showMessagePopup(message: String) {
        if (context == null) {
            MessageUtils.showToast(message)
            return
        }
        requireActivity().runOnUiThread {
            val messagePopup = EasyPopup.create()
                .setContentView(context, R.layout.popu_success)
                .setFocusAndOutsideEnable(false)
                .apply()
            messagePopup?.findViewById<View>(R.id.ok)
                ?.setOnClickListener(DismissOkListener(messagePopup))

            // Remembers the text view of the latest message popup.
            tipView = messagePopup?.findViewById<AppCompatTextView>(R.id.buy_number_et)
            tipView?.text = message
            messagePopup?.showAtLocation(
                requireView().findViewById<ImageView>(R.id.message),
                Gravity.CENTER,
                0,
                0
            )
        }
    }

    private fun showUnlockPopup(girlId: Int) {
        // The popup and its listeners are built only on the first call, so the girl id captured
        // here is the one unlocked on every later tap.
        if (unlockPopup == null) {


            // Inflated with no parent because the PopupWindow supplies its own container. The true
            // flag makes the window focusable, so it takes touches and back presses.
            val popupView = LayoutInflater.from(context)
                .inflate(R.layout.popu_show_ad_request_author, null)
            unlockPopup = PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            val buyNumberEt = popupView.findViewById<AppCompatTextView>(R.id.buy_number_et)!!
            buyNumberEt.text = "Use coins to view more videos of the girl ~"

            // This button only logs the click and closes the popup; it does not unlock.
            popupView.findViewById<View>(R.id.ok)!!.setOnClickListener {
                val json = JSONObject()
                try {
                    json.put(PropertyKeys.clickElementKey, "BUTTON")
                    json.put(PropertyKeys.clickNameKey, "Watch_Videos")
                    json.put(PropertyKeys.clickActionKey, "REDIRECT")
                    json.put("page_url", pageName)
                    json.put("task_name", "unlock_more_works_pop")
                    UiLogReporter.instance.trackClick(json)
                }catch (e: Exception){
                    e.printStackTrace()
                }
                unlockPopup!!.dismiss()

            }
            popupView.findViewById<View>(R.id.btn_chat)!!.setOnClickListener {

                // Unlocks straight away when the presenter reports enough coins, otherwise opens
                // the recharge screen. Either way, the click is logged and the popup closes.
                if(presenter.canAffordUnlock()){
                    presenter.unlock(girlId)
                }else{
                    openCoinRecharge()
                }
            val json = JSONObject()
                try {
                    json.put(PropertyKeys.clickElementKey, "BUTTON")
                    json.put(PropertyKeys.clickNameKey, "Use_Coins")
                    json.put(PropertyKeys.clickActionKey, "REDIRECT")
                    json.put("page_url", pageName)
                    json.put("task_name", "unlock_more_works_pop")
                    UiLogReporter.instance.trackClick(json)
                }catch (e: Exception){
                    e.printStackTrace()
                }
                unlockPopup!!.dismiss()

            }
            unlockPopup!!.setOutsideTouchable(false)
            unlockPopup!!.setOnDismissListener(EmptyDismissListener)
            unlockPopup!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        // Each showing, first or repeated, reports an UNLOCK_MORE_WORKS_POP task event for this
        // page.
        unlockPopup!!.showAtLocation(requireView().findViewById<RecyclerView>(R.id.list), Gravity.CENTER, 0, 0)
        val json = JSONObject()
        try {
            json.put("page_url", pageName)
            UiLogReporter.instance.trackTask(Tasks.UNLOCK_MORE_WORKS_POP, json)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun openCoinRecharge() {
        startActivity(Intent(context, AddActivity::class.java))
    }

    /**
     * Same layout as showMessagePopup but with its default text. It falls back to a toast when
     * detached.
     */
    private fun showCoinSuccessPopup() {
        if (context == null) {
            MessageUtils.showToast("Get Coins success !")
            return
        }

        requireActivity().runOnUiThread {
            val easyPopup = EasyPopup.create()
                .setContentView(context, R.layout.popu_success)
                .setFocusAndOutsideEnable(false)
                .apply()
            easyPopup?.findViewById<View>(R.id.ok)
                ?.setOnClickListener(DismissOkListener(easyPopup))
            easyPopup?.showAtLocation(
                requireView().findViewById<ImageView>(R.id.message),
                Gravity.CENTER,
                0,
                0
            )
        }
    }

    /**
     * Builds the adapter only when the list has none yet, using currentGirl!!, so a missing girl
     * throws here. Every call then appends loadedVideos through the adapter.
     */
    override fun showVideos(loadedVideos: ArrayList<Video>) {
        view?.findViewById<RecyclerView>(R.id.list)?.let {
            if (it.adapter == null) {
                val adapter =
                    presenter.currentGirl!!.let { girl ->
                        AuthorAdapter(videos, girl, object : AuthorAdapter.VideoClickListener {
                            override fun onVideoClick(video: Video) {
                                presenter.showVideo(video)

                                // 埋点
                                val json = JSONObject()
                                try {
                                    json.put(PropertyKeys.clickElementKey, "CARD")
                                    json.put(PropertyKeys.clickActionKey, "REDIRECT")
                                    json.put("video_id", video.id)
                                    json.put("page_url", pageName)
                                    val tagList = video.tagList
                                    val jsonArray = JSONArray()
                                    // Tag names are copied in order. A null or empty tag list
                                    // still sends an empty array.
                                    if (tagList != null && tagList.size > 0) {
                                        for (i in 0 until tagList.size) {
                                            jsonArray.put(tagList[i].name)
                                        }
                                    }
                                    json.put("tag_name", jsonArray)
                                    json.put("card_type", "video_card")
                                    json.put("author_name", video.author.nickname)
                                    UiLogReporter.instance.trackClick(json)
                                }catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            override fun onAuthorClick(id: Int) {
                                // Adapters built here answer author taps with the unlock popup,
                                // whereas the one built in showLoading opens the coin popup.
                                showUnlockPopup(id)
                               // 埋点
                                val json = JSONObject()
                                try {
                                    json.put(PropertyKeys.clickElementKey, "CARD")
                                    json.put(PropertyKeys.clickNameKey, "unlock_the_video")
                                    json.put("page_url", pageName)
                                    // The author id is sent under the author_name key.
                                    json.put("author_name", id)
                                    UiLogReporter.instance.trackClick(json)
                                }catch (e: Exception){
                                    e.printStackTrace()
                                }
                            }

                            override fun onPictureClick(video: Video) {
                                openVideoPlayer(video)
                            }
                        })
                    }
                // Looks the list up again from requireView; this is the same view as it.
                requireView().findViewById<RecyclerView>(R.id.list)?.adapter = adapter

            }
            (it.adapter as AuthorAdapter).appendVideos(loadedVideos)
        }

        // Decided by the fragment's videos list after the append, not by loadedVideos. Example: an
        // empty page while videos is still empty shows the empty tip.
        if (videos.size != 0) {
            view?.findViewById<RecyclerView>(R.id.list)?.visibility = View.VISIBLE
            view?.findViewById<View>(R.id.empty_tip)?.visibility = View.GONE
        } else {
            view?.findViewById<RecyclerView>(R.id.list)?.visibility = View.GONE
            view?.findViewById<View>(R.id.empty_tip)?.visibility = View.VISIBLE
        }

    }

    /**
     * Presenter callback reached through presenter.showVideo from a video-card tap. It opens the
     * same player screen as openVideoPlayer.
     */
    override fun showVideo(video: Video) {
        val extras = Bundle()
        extras.putSerializable(PlayFragment.argDataKey, video)
        extras.putString(PlayFragment.argTypeKey, PlayFragment.typeVideo)
        val intent = Intent(context, PlayActivity::class.java)
        intent.putExtras(extras)
        startActivity(intent)
    }

    /**
     * Casts the list's adapter, so it needs showVideos or showLoading to have installed one first.
     */
    override fun showGirl(girl: Girl) {
        view?.findViewById<RecyclerView>(R.id.list)?.let {
            ((it.adapter) as AuthorAdapter).setGirl(girl)
        }
    }

    /**
     * Fills the header from currentGirl and does nothing when it is null. It sets authorId from
     * the girl and stores her avatar in ImagePool under that id.
     */
    override fun showLoading() {
        presenter.currentGirl?.apply {
            this@AuthorFragment.authorId = presenter.currentGirl?.authorId!!

            ImagePool.getInstance().getOrCacheUrl(authorId, this.avatar!!)
            requireView().findViewById<AppCompatTextView>(R.id.name)!!.text = nickname
            // A value of 0 or 1 gets the fixed text. Example: activeTime 5 gives "Active 5 minutes
            // ago".
            if (activeTime == 0L || activeTime == 1L) {
                requireView().findViewById<AppCompatTextView>(R.id.desc)!!.text = "Active a minutes ago"
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.desc)!!.text =
                    "Active $activeTime minutes ago"
            }
            view?.findViewById<TextView>(R.id.like_num)?.text = likeCount.toString()
            view?.findViewById<ImageView>(R.id.report)?.setOnClickListener {
                showReportPopup()
            }

            // When initView calls this method, it then sets its own message listener right after,
            // which replaces this one.
            requireView().findViewById<ImageView>(R.id.message)!!.setOnClickListener {
                if (presenter.currentGirl == null) {
                    MessageUtils.showToast("Load ad failed ,please try again")
                    return@setOnClickListener
                }
                val intent = Intent(context, ChatDetailActivity::class.java)
                val extras = Bundle()
                extras.putInt(ChatFragment.argIdKey, presenter.currentGirl!!.authorId)
                extras.putString(ChatFragment.argNameKey, presenter.currentGirl?.nickname)
                extras.putString(ChatFragment.argAvatarKey, presenter.currentGirl?.avatar)
                intent.putExtras(extras)
                startActivity(intent)

                // 埋点
                val json = JSONObject()
                try {
                    json.put(PropertyKeys.clickElementKey, "BUTTON")
                    json.put(PropertyKeys.clickNameKey, "message")
                    json.put(PropertyKeys.clickActionKey, "REDIRECT")
                    json.put("page_url", pageName)

                    UiLogReporter.instance.trackClick(json)
                }catch (e: Exception){
                    e.printStackTrace()
                }

            }

            // apply is inline, so this return leaves showLoading itself.
            if (presenter.currentGirl == null) {
                return
            }
            // Installs a new adapter on every call, replacing any earlier one. Its author taps
            // open the coin popup.
            view?.findViewById<RecyclerView>(R.id.list)?.apply {
                adapter = AuthorAdapter(
                    videos,
                    presenter.currentGirl!!,
                    object : AuthorAdapter.VideoClickListener {
                        override fun onVideoClick(video: Video) {
                            presenter.showVideo(video)

                            // 埋点
                            val json = JSONObject()
                            try {
                                json.put(PropertyKeys.clickElementKey, "CARD")
                                json.put(PropertyKeys.clickActionKey, "REDIRECT")
                                json.put("video_id", video.id)
                                json.put("page_url", pageName)
                                val tagList = video.tagList
                                val jsonArray = JSONArray()
                                if (tagList != null && tagList.size > 0) {
                                    for (i in 0 until tagList.size) {
                                        jsonArray.put(tagList[i].name)
                                    }
                                }
                                json.put("tag_name", jsonArray)
                                json.put("card_type", "video_card")
                                json.put("author_name", video.author.nickname)
                                UiLogReporter.instance.trackClick(json)
                            }catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        override fun onAuthorClick(id: Int) {
                                showCoinPopup(presenter.currentGirl)
                            // 埋点
                            val json = JSONObject()
                            try {
                                json.put(PropertyKeys.clickElementKey, "CARD")
                                json.put(PropertyKeys.clickNameKey, "unlock_the_video")
                                json.put("page_url", pageName)
                                json.put("author_name", id)
                                UiLogReporter.instance.trackClick(json)
                            }catch (e: Exception){
                                e.printStackTrace()
                            }
                        }

                        override fun onPictureClick(video: Video) {
                            openVideoPlayer(video)
                        }

                    })
            }
        }
    }

    /**
     * The presenter must be created before readArguments, which writes into it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewDestroyed = false
        presenter = AuthorPresenter(ServiceFactory.getAuthorRepo(), this)

        readArguments()

        UiLogReporter.instance.trackPageShow(pageName)
    }

    override fun onCreateView(
        layoutInflater: LayoutInflater, viewGroup: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates only once. Later calls hand back the same cached view.
        if (null == rootView) {
            rootView = layoutInflater.inflate(R.layout.fragment_author, viewGroup, false)
        }
        return rootView
    }

    override fun onDestroyView() {
        // Set before the superclass call so the next onViewCreated sees the view as recreated.
        viewDestroyed = true
        super.onDestroyView()
    }

    /**
     * Wires the page, then loads. A recreated view reloads only when nothing was loaded before and
     * a girl is known.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()

        if (!viewDestroyed) {

            // showLoading, called from initView, may already have replaced authorId with the
            // girl's id.
            if (authorId != -1) {
                presenter.loadVideos(authorId, videoId)
            } else {
                presenter.currentGirl?.apply {
                    presenter.loadVideos(this.authorId, videoId)
                }
            }
        } else {
            if (videos.size == 0) {
                if (presenter.currentGirl != null) {
                    // The presenter is refreshed before loading again from the current authorId
                    // and videoId.
                    presenter.refresh()
                    presenter.loadVideos(authorId, videoId)
                }
            }
        }

    }

    /**
     * Called from onViewCreated, so requireView is available. showLoading runs first when a girl
     * is already known.
     */
    fun initView() {
        requireView().findViewById<ImageView>(R.id.back)!!.setOnClickListener {
            activity?.onBackPressed()
        }
        if(presenter.currentGirl != null) {
            showLoading()
        }

        // authorId here may already be the girl's id set by showLoading, so the ImagePool lookup
        // uses that key with the argument avatar.
        val url = ImagePool.getInstance().getOrCacheUrl(authorId, avatarUrl)
        GlideUtil.getRequests(App.instance)
            .load(url)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(requireView().findViewById<ImageView>(R.id.thumb)!!)

        requireView().findViewById<RecyclerView>(R.id.list)!!.apply {
            // A new three-column layout manager is set each time. The 5 dp spacing decoration is
            // added only once per kept view.
            layoutManager = GridLayoutManager(this@AuthorFragment.context, 3, GridLayoutManager.VERTICAL, false)
            if (!decorationAdded) {
                decorationAdded = true
                addItemDecoration(
                    GridSpacingItemDecoration(
                        AutoSizeUtils.dp2px(
                            App.instance,
                            5f
                        ), 3
                    )
                )
            }
        }

        requireView().findViewById<ImageView>(R.id.message)?.let {
            // Replaces the tracked listener that showLoading attached. This one opens chat only
            // when currentGirl is set.
            it.setOnClickListener {
                presenter.currentGirl?.apply {
                    openChat(this)
                }
            }
        }

        requireView().findViewById<ImageView>(R.id.video_call)?.let {
            // Does nothing until currentGirl is set. Otherwise it shows the paid video-call popup
            // for that girl.
            it.setOnClickListener {
                presenter.currentGirl?.apply {
                    showVideoCallPopup(this)
                }
            }
        }
    }

    /**
     * The listener is attached only when the popup was built, so popup is non-null by the time
     * onClick runs. Used by the message and the coin success popups.
     */
    private class DismissOkListener(private val popup: EasyPopup?) :
        View.OnClickListener {

        override fun onClick(v: View) {
            popup!!.dismiss()
        }

    }

    companion object {
        /**
         * Argument keys are mutable vars, so callers and readArguments must use the same current
         * values.
         */
        var argDataKey = "arg_data"
        var argAuthorIdKey = "arg_author_id"
        var argAvatarKey = "arg_author_avator"
        var argVideoIdKey = "ARG_VIDEO_ID"
        /**
         * Sent as page_url in every tracking event and as the page-show name.
         */
        var pageName = "detail"
        /**
         * The bundle is attached as-is and may be null, in which case readArguments returns early.
         */
        fun newInstance(bundle: Bundle?): AuthorFragment {
            return AuthorFragment().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Attached to the unlock popup so that dismissing it triggers nothing.
     */
    object EmptyDismissListener : PopupWindow.OnDismissListener {
        override fun onDismiss() {
        }

    }
}
