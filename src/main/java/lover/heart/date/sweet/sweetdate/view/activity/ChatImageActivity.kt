/*
 * Shows one chat item, passed in the intent's "data" extra, full screen as either a looping video
 * or a zoomable image. onCreate reads the item and closes the screen when it is absent. onResume
 * checks storage read permission and calls showMessage. showMessage parses the item's JSON content
 * and fills the matching view. If the video fails to play, a detail lookup on the item's link may
 * supply a new play URL, which is swapped into the player. onPause pauses the player, and
 * askingPermission ties the permission prompt to the resume that follows it.
 */
package lover.heart.date.sweet.sweetdate.view.activity

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.github.chrisbanes.photoview.PhotoView
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.tbruyelle.rxpermissions2.RxPermissions
import com.videochat.dateu.R
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import lover.heart.date.sweet.sweetdate.model.ChatContentModel
import lover.heart.date.sweet.sweetdate.model.ChatItem
import lover.heart.date.sweet.sweetdate.model.DetailRequest
import lover.heart.date.sweet.sweetdate.model.VideoDetailModel
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.ThreadUtils
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.view.SampleCoverVideo

class ChatImageActivity : AppCompatActivity() {

    private var chatItem: ChatItem? = null
    // Set while the storage prompt is open. The resume that closes it is skipped, since the
    // prompt's answer already showed the item or the toast.
    private var askingPermission = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image)
        (supportActionBar)?.hide()
        // getSerializableExtra gives null when the extra is missing, and the nullable cast keeps
        // that as a null item rather than throwing.
        chatItem = intent.getSerializableExtra("data") as ChatItem?
        if (chatItem == null) {
            MessageUtils.showToast("wrong data")
            // Calling finish inside onCreate sends the activity straight to onDestroy, so onResume
            // and the chatItem!! reads in showMessage are not reached.
            finish()
        }
    }

    private fun showMessage() {
        // The content JSON is parsed with the shared Gson before msgType is checked, so it is
        // parsed even for "text", which shows nothing.
        val chatModel = AppConfigManager.instance.gson.fromJson(chatItem!!.content, ChatContentModel::class.java)
        when (chatItem!!.msgType) {
            "text" -> {
            }
            "video" -> {
                (findViewById<View>(R.id.player) as SampleCoverVideo).visibility = View.VISIBLE
                (findViewById<View>(R.id.img) as PhotoView).visibility = View.GONE
                // Options, link, error callback and start are applied in that order inside the
                // posted Runnable, so startPlayLogic runs with the URL and callback already set.
                val gsyVideoOption = GSYVideoOptionBuilder()
                ThreadUtils.post(Runnable {
                    gsyVideoOption?.setIsTouchWiget(false)
                        ?.setUrl(chatModel.getPlayUrl())
                        ?.setCacheWithPlay(true)
                        ?.setRotateViewAuto(false)
                        ?.setLockLand(false)
                        ?.setPlayTag("test")
                        ?.setShowFullAnimation(false)
                        ?.setNeedShowWifiTip(false)
                        ?.setNeedLockFull(false)
                        ?.setLooping(true)
                        ?.setThumbPlay(true)
                        ?.setReleaseWhenLossAudio(true)
                        ?.build(findViewById<View>(R.id.player) as SampleCoverVideo)
                    (findViewById<View>(R.id.player) as SampleCoverVideo).setLink(chatModel?.link)
                    (findViewById<View>(R.id.player) as SampleCoverVideo).setVideoAllCallBack(object : com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                        // On a playback error the item's link is sent to getInsDetail, or an empty
                        // string when the link is null. The request runs on the IO scheduler and
                        // its result is handled on the main thread, where the player view is
                        // touched.
                        override fun onPlayError(url: String?, vararg objects: Any?) {
                            super.onPlayError(url, *objects)

                            ApiManager.api.getInsDetail(chatModel?.link?:"")
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(object : Observer<DetailRequest> {
                                    override fun onComplete() {}
                                    override fun onSubscribe(d: Disposable) {}
                                    override fun onNext(t: DetailRequest) {
                                        try {
                                            // The URL is replaced only when shortcode_media is
                                            // non-null, casts to VideoDetailModel and reports
                                            // isIs_video. The new URL is stored in chatModel as
                                            // well as given to the player. If the cast or update
                                            // throws, the catch leaves everything unchanged.
                                            if (t.graphql?.shortcode_media != null) {
                                                val videoModel = t.graphql?.shortcode_media as VideoDetailModel
                                                if (videoModel.isIs_video) {
                                                    chatModel?.setPlayUrl(videoModel.video_url)
                                                    (findViewById<View>(R.id.player) as SampleCoverVideo).updateVideoUrl(videoModel.video_url)
                                                }
                                            }
                                        } catch (e: java.lang.Exception) {
                                        }
                                    }
                                    override fun onError(e: Throwable) {}
                                })
                        }
                    })
                    (findViewById<View>(R.id.player) as StandardGSYVideoPlayer).startPlayLogic()
                })
            }
            "image" -> {
                (findViewById<View>(R.id.player) as SampleCoverVideo).visibility = View.GONE
                (findViewById<View>(R.id.img) as PhotoView).visibility = View.VISIBLE
                // A null image URL from the model is passed straight to load.
                GlideUtil.getRequests(this).load(chatModel?.getImageUrl()).into(findViewById<View>(R.id.img) as PhotoView)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        if (askingPermission) {
            askingPermission = false
            return
        }
        // This runs on every other resume, so returning to the screen rebuilds the view for the
        // item. If storage read is already granted, it is shown at once; otherwise it is shown only
        // after the user grants it, and a refusal just shows a toast.
        if (RxPermissions(this).isGranted("android.permission.READ_EXTERNAL_STORAGE")) {
            showMessage()
        } else {
            // This is set before the request so that the resume following the system prompt sees
            // it.
            askingPermission = true
            RxPermissions(this).request(*arrayOf("android.permission.READ_EXTERNAL_STORAGE")).subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean?) {
                    // t is the grant result for the one permission requested.
                    if (t!!) {
                        showMessage()
                    } else {
                        MessageUtils.showToast("We need READ_EXTERNAL_STORAGE permission")
                    }
                }
            })
        }
    }

    override fun onPause() {
        (findViewById<View>(R.id.player) as SampleCoverVideo?)?.onVideoPause()
        super.onPause()
    }
}
