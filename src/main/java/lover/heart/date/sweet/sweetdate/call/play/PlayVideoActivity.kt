/*
 * Runs a simulated video call: it shows a profile taken from the intent, fetches a video resource
 * for it, and after a delay plays that video looped and muted while the device camera preview runs
 * in a small rounded SurfaceView. All camera work happens on a dedicated HandlerThread. Lifecycle
 * and surface callbacks post numbered messages to cameraHandler, and handleMessage runs them one
 * at a time in the order they were posted. The expected order is open, then preview size, picture
 * size, display and start preview, with release queued on pause. Coins are consumed when the
 * player is built. The call ends on hang-up, on dismissal of the busy popup, or when playback
 * jumps backwards a second time.
 */
package lover.heart.date.sweet.sweetdate.call.play

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.ImageFormat
import android.graphics.PixelFormat
import android.hardware.Camera
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.os.Message
import android.view.Display
import android.view.Gravity
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat

import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.shuyu.gsyvideoplayer.GSYVideoManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.tbruyelle.rxpermissions2.RxPermissions
import com.videochat.dateu.R
import com.zyyoona7.popup.EasyPopup
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.IOException

import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.call.RoundedOutlineProvider
import lover.heart.date.sweet.sweetdate.contract.ServiceFactory
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.net.ApiManager
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.ImagePool
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.ThreadUtils
import lover.heart.date.sweet.sweetdate.utils.VideoCacheManager
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.view.NoLoadWithLinkVideo

class PlayVideoActivity : AppCompatActivity(), Handler.Callback, CallPlayView {

    /**
     * Message codes for cameraHandler; handleMessage maps each code to one camera step on the
     * camera thread.
     */
    private val msgOpenCamera = 1
    private val msgReleaseCamera = 2
    private val msgPreviewSize = 3
    private val msgSurface = 4
    private val msgStartPreview = 5
    private val msgStopPreview = 6
    private val msgPictureSize = 7

    /**
     * Created in startCameraThread and set to null in stopCameraThread; callers check for null, so
     * nothing is posted after the thread is stopped.
     */
    private var cameraThread: HandlerThread? = null
    private var cameraHandler: Handler? = null
    /**
     * A value of -1 means findCameras found no camera facing this way; hasFrontCamera and
     * hasBackCamera test for it.
     */
    private var frontCameraId = -1
    private var frontCameraInfo: Camera.CameraInfo? = null
    private var backCameraId = -1
    private var backCameraInfo: Camera.CameraInfo? = null
    private var camera: Camera? = null
    private var currentCameraInfo: Camera.CameraInfo? = null

    /**
     * NV21 is applied only when supportsPreviewFormat confirms it, and the callback buffers in
     * setPreviewSize are sized from it.
     */
    private val previewFormat = ImageFormat.NV21
    /**
     * Written by SurfaceStateCallback and cleared on surfaceDestroyed; onResume replays these
     * values to queue the preview steps again.
     */
    private var surfaceHolder: SurfaceHolder? = null
    private var surfaceWidth: Int = 0
    private var surfaceHeight: Int = 0
    var girl: Girl? = null
        private set
    /**
     * Result of addVideoAuthor in onCreate; showConnecting uses it to choose between playback
     * after 1.5 s and the busy popup after 5 s.
     */
    private var isFreeCall: Boolean = false

    var resourceBean: Girl.ResourceListBean? = null
    /**
     * List position from the intent, sent as the outer video id; -1 when the extra is absent.
     */
    private var position = -1

    var permissionPopup: EasyPopup? = null
        private set
    /**
     * Used by the progress listener in setupVideoPlayer. lastProgress starts at -1, so the first
     * progress report (0 or more) always counts as forward movement.
     */
    var retryCount = 0
    var lastProgress = -1


    /**
     * Runs on cameraThread because cameraHandler is bound to its looper. Returning false lets the
     * plain Handler's own handleMessage run as well, and that method does nothing.
     */
    override fun handleMessage(msg: Message): Boolean {
        when {
            msg.what == msgOpenCamera -> {
                openCamera(msg.arg1)
            }
            msg.what == msgReleaseCamera -> {
                releaseCamera()
            }
            msg.what == msgPreviewSize -> {
                // The width and height that surfaceChanged puts in the message are not used here;
                // the size is always requested for 720 by 1080.
                setPreviewSize(720, 1080)
            }
            msg.what == msgSurface -> {
                // obj is the SurfaceHolder that surfaceChanged attached to the message.
                setPreviewDisplay(msg.obj as SurfaceHolder)
            }
            msg.what == msgStartPreview -> {
                startCameraPreview()
            }
            msg.what == msgStopPreview -> {
                stopCameraPreview()
            }
            msg.what == msgPictureSize -> {
                setPictureSize(msg.arg1, msg.arg2)
            }
            else -> {
                // Any code outside the seven constants throws on the camera thread, which is not
                // caught here.
                throw IllegalArgumentException("Illegal message: " + msg.what)
            }
        }
        return false
    }


    /**
     * Called only after girl is set. The !! on authorId and avatar throws if either is null.
     * ImagePool resolves one URL, which is loaded with a circle crop into both avatar views. An
     * age of 0 is replaced by a random value from 21 to 30, because the upper bound is exclusive.
     * The new age is written back into girl, so both age labels show the same number.
     */
    private fun loadGirlProfile(){
        val url =
            ImagePool.getInstance().getOrCacheUrl(girl?.authorId!!, girl?.avatar!!)

        GlideUtil.getRequests(App.instance)
            .load(url)
            .transform(CircleCrop())
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(findViewById<ImageView>(R.id.play_icon)!!)
        findViewById<AppCompatTextView>(R.id.author)?.text = girl?.nickname
        if (girl?.age == 0) {
            girl?.age = kotlin.random.Random.nextInt(21, 31)
        }
        findViewById<AppCompatTextView>(R.id.play_age)?.text = girl?.age.toString()

        // 加载聊天页面女头像
        GlideUtil.getRequests(App.instance)
            .load(url)
            .transform(CircleCrop())
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(findViewById<ImageView>(R.id.icon)!!)

        findViewById<AppCompatTextView>(R.id.name)?.text = girl?.nickname

        findViewById<AppCompatTextView>(R.id.age)?.text = "" + girl?.age

        // Price label built from config; for example, a coinsPerVideoCall of 60 shows "60
        // coins/min".
        findViewById<AppCompatTextView>(R.id.tip)?.text = AppConfigManager.instance.coinsPerVideoCall.toString() + " coins/min"
    }

    /**
     * Returns false at the first permission in permissions that is denied. The array currently
     * holds only CAMERA.
     */
    private fun hasCameraPermission(): Boolean {
        permissions.forEach {
            val code = ContextCompat.checkSelfPermission(this, it)
            if (code == PackageManager.PERMISSION_DENIED) return false
        }
        return true
    }


    private val permissions = arrayOf(
        android.Manifest.permission.CAMERA
    )

    /**
     * The request runs on io and its callbacks run on the main thread. On success, resourceBean is
     * stored at once and VideoCacheManager may later replace originPlayUrl with its own URL.
     * setupVideoPlayer reads whichever URL is present when it runs. On error, resourceBean stays
     * null, so a later setupVideoPlayer shows the busy dialog.
     */
    private fun fetchVideoCallGirl() {
        val service = ApiManager.api
        service.getVideoCallGirl(
            girl?.authorId ?: -1,
            position
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe({
                resourceBean = it
                VideoCacheManager.getInstance().loadVideoUrl(
                    App.instance, resourceBean!!.originPlayUrl,
                    resourceBean!!.link, null, object : VideoCacheManager.UrlCallback {
                        override fun onPlayUrlReady(url: String?) {
                            resourceBean!!.originPlayUrl = url!!
                        }

                    }
                )
            }, {
                setSetupFailed(true)
            })
    }

    /**
     * Called by startPlayerTask. With no resource it shows the busy popup and charges nothing.
     * Otherwise coinsPerVideoCall is consumed once, before playback is prepared. The player is
     * built looping, with touch disabled, using the resource URL and link. The same link is set as
     * mLink before startPreparing.
     */
    private fun setupVideoPlayer() {

        if (resourceBean == null) {
            showBusyDialog()
            return
        }
        AppConfigManager.instance.consumeCoins("coinsPerVideoCall")
        GSYVideoOptionBuilder()
            .setIsTouchWiget(false)
            .setUrl(resourceBean?.originPlayUrl)
            .setCacheWithPlay(true)
            .setRotateViewAuto(false)
            .setLockLand(false)
            .setPlayTag(resourceBean?.link)
            .setIsTouchWiget(false)
            .setShowFullAnimation(false)
            .setNeedShowWifiTip(false)
            .setNeedLockFull(false)
            .setLooping(true)
            .setThumbPlay(false)
            .setReleaseWhenLossAudio(true)
            .setGSYVideoProgressListener { progress, secProgress, currentPosition, duration ->
                if (lastProgress < progress) {
                    // Trace: reports 10, 40, 90 advance lastProgress. A loop back to 0 raises
                    // retryCount to 1 and sets lastProgress to 0. The next backward jump ends the
                    // call, so it lasts about two passes of the looped video. A repeated, equal
                    // value changes nothing.
                    lastProgress = progress
                } else if (lastProgress > progress) {
                    // the video jumped back: allow one restart, then end the call
                    if (retryCount >= 1) {
                        findViewById<NoLoadWithLinkVideo>(R.id.player)?.onVideoPause()
                        finish()
                    } else {
                        retryCount++
                        lastProgress = progress
                    }
                }
            }
            .setVideoAllCallBack(object : com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack() {
                override fun onAutoComplete(url: String?, vararg objects: Any?) {
                    super.onAutoComplete(url, *objects)
                }

                override fun onStartPrepared(url: String?, vararg objects: Any?) {
                    super.onStartPrepared(url, *objects)
                }

                override fun onPlayError(url: String?, vararg objects: Any?) {
                    super.onPlayError(url, *objects)
                }

                override fun onPrepared(url: String?, vararg objects: Any?) {
                    // Only once the stream is prepared are the connecting views swapped for the
                    // play views; the video's sound is muted through the shared GSYVideoManager.
                    showPlayGroup()
                    GSYVideoManager.instance().setNeedMute(true)
                    super.onPrepared(url, *objects)
                }


            }).build(findViewById<NoLoadWithLinkVideo>(R.id.player))

        findViewById<NoLoadWithLinkVideo>(R.id.player)?.mLink = resourceBean?.link

        findViewById<NoLoadWithLinkVideo>(R.id.player)?.startPreparing()
    }

    /**
     * The reverse of the visibility swap in showConnecting.
     */
    private fun showPlayGroup() {
        findViewById<Group>(R.id.connect_layout)?.visibility = View.GONE
        findViewById<Group>(R.id.play_group)?.visibility = View.VISIBLE
    }


    /**
     * Order matters here. readIntentExtras sets girl before fetchVideoCallGirl and addVideoAuthor
     * read it. The camera thread starts before the surface callback is registered, so
     * surfaceChanged finds a cameraHandler. findCameras runs before onResume reads cameraId.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.video_call_fragment)
        presenter = CallPlayPresenterImpl(ServiceFactory.getCallPlayRepo(), this)
        readIntentExtras()
        startCameraThread()
        findCameras()

        val previewView = findViewById<SurfaceView>(R.id.user_player)!!
        previewView.holder.addCallback(SurfaceStateCallback())
        previewView.outlineProvider =
            RoundedOutlineProvider(30f)
        previewView.clipToOutline = true

        fetchVideoCallGirl()

        // The authorId is passed as a string, or "-1" when no girl came in the intent.
        isFreeCall = AppConfigManager.instance
            .addVideoAuthor(girl?.let { it.authorId.toString() } ?: "-1")

        // Below API 23 (M), permissions are granted at install, so the request popup appears only
        // on newer versions when CAMERA is denied.
        if (!hasCameraPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showPermissionRequest()
        } else {
            showConnecting()
        }

        // Hang-up pauses the video before finishing; the media player itself is released in
        // onDestroy.
        findViewById<ImageView>(R.id.hang_out)?.setOnClickListener {
            findViewById<NoLoadWithLinkVideo>(R.id.player)?.onVideoPause()
            finish()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        ThreadUtils.removeCallbacks(startPlayerTask)
        ThreadUtils.removeCallbacks(busyDialogTask)
        // quitSafely still runs messages that are already due, such as the release queued in
        // onPause, before the looper stops.
        stopCameraThread()
        camera?.release()
        GSYVideoManager.instance().releaseMediaPlayer()
    }

    /**
     * The pending open is removed first, so a camera is not opened after the pause. The release is
     * then queued behind any steps already waiting on the camera thread.
     */
    override fun onPause() {
        if (cameraHandler != null) {
            cameraHandler!!.removeMessages(msgOpenCamera)
            cameraHandler!!.sendEmptyMessage(msgReleaseCamera)
        }

        GSYVideoManager.instance().pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        UiLogReporter.instance.trackPageShow("video_call")
        if (hasCameraPermission() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // cameraId throws a RuntimeException if findCameras found neither a front nor a back
            // camera.
            cameraHandler?.obtainMessage(msgOpenCamera, cameraId, 0)?.sendToTarget()
            // A surface that already exists (e.g. after the permission dialog) sends no new
            // surface-changed event, so its preview steps are queued again after the open.
            surfaceHolder?.let { SurfaceStateCallback().surfaceChanged(it, 0, surfaceWidth, surfaceHeight) }
        }
    }

    fun setSetupFailed(failed: Boolean) {

    }

    /**
     * Every call posts one delayed task. It is reached from onCreate and from both buttons of the
     * permission popup.
     */
    fun showConnecting() {
        findViewById<Group>(R.id.connect_layout)?.visibility = View.VISIBLE
        findViewById<Group>(R.id.play_group)?.visibility = View.GONE

        // fetchVideoCallGirl is asynchronous. If it has not returned within 1.5 s, resourceBean is
        // still null and setupVideoPlayer shows the busy dialog instead of playing.
        // Both delayed steps are dropped in onDestroy, so a call hung up before them does neither.
        if (isFreeCall) {
            ThreadUtils.postDelayed(startPlayerTask, 1500)

        } else {
            ThreadUtils.postDelayed(busyDialogTask, 5000)
        }
    }

    /**
     * Kept as fields so that removeCallbacks in onDestroy can match the same Runnable instances
     * that were posted.
     */
    private val startPlayerTask = Runnable { setupVideoPlayer() }
    private val busyDialogTask = Runnable { showBusyDialog() }


    /**
     * Runs its body on the UI thread. The popup cannot be closed by touching outside it, and any
     * dismissal finishes the activity. The message uses the nickname, which reads "null" when girl
     * is null.
     */
    private fun showBusyDialog() {
        runOnUiThread {
            val busyPopup =
                EasyPopup.create().setContentView(this, R.layout.popu_play_error)
                    .setFocusAndOutsideEnable(false)
                    .setOnDismissListener(PopupWindow.OnDismissListener {
                        finish()
                    }).apply()

            busyPopup?.findViewById<View>(R.id.ok)?.setOnClickListener(PopupDismissClickListener(busyPopup))
            busyPopup?.findViewById<AppCompatTextView>(R.id.buy_number_et)?.text = "${girl?.nickname} is busy now and you can try another girl now"
            busyPopup?.showAtLocation(findViewById<Group>(R.id.connect_layout), Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Dismissing the popup triggers the OnDismissListener set in showBusyDialog, which finishes
     * the activity.
     */
    private class PopupDismissClickListener(private val popupWindow: EasyPopup?) :
        View.OnClickListener {
        override fun onClick(v: View) {
            popupWindow!!.dismiss()
        }
    }

    /**
     * The popup is built once and kept in permissionPopup; later calls show the same instance
     * again. tip3 asks for CAMERA through RxPermissions. Its subscriber ignores whether access was
     * granted and always goes on to connect. tip4 connects without asking. The show step is posted
     * on the name view, so it runs once that view is attached to a window.
     */
    fun showPermissionRequest() {
        if (permissionPopup == null) {
            permissionPopup =
                EasyPopup.create().setContentView(
                    this,
                    R.layout.request_permission_layout,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
                )
                    .setFocusAndOutsideEnable(false)
                    .apply()

            permissionPopup?.findViewById<View>(R.id.tip3)?.setOnClickListener {
                RxPermissions(this).request(Manifest.permission.CAMERA)
                    .subscribe {
                        showConnecting()
                        permissionPopup?.dismiss()
                    }
            }

            permissionPopup?.findViewById<View>(R.id.tip4)?.setOnClickListener {
                showConnecting()
                permissionPopup?.dismiss()
            }
        }

        findViewById<AppCompatTextView>(R.id.name)?.post {
            permissionPopup?.showAtLocation(
                findViewById<AppCompatTextView>(R.id.name),
                Gravity.CENTER,
                0,
                0
            )
        }
    }


    /**
     * A missing girl extra only shows a toast. Setup continues with girl null, and position falls
     * back to -1.
     */
    private fun readIntentExtras() {
        if (intent.getSerializableExtra(girlExtraKey) == null) {
            MessageUtils.showToast("error data")
        }
        position = intent.getIntExtra(positionExtraKey, -1)
        val serializableExtra = intent.getSerializableExtra(girlExtraKey)
        if (serializableExtra != null) {
            girl = serializableExtra as Girl?
            loadGirlProfile()
        }
    }

    /**
     * The Handler takes this activity as its callback, so every posted message reaches
     * handleMessage on the new thread.
     */
    private fun startCameraThread() {
        cameraThread = HandlerThread("CameraThread")
        cameraThread!!.start()
        cameraHandler = Handler(cameraThread!!.looper, this)
    }

    /**
     * Does nothing until both the camera and a surface are present. The callback returns each
     * buffer after use. The cover image is hidden on the UI thread once the preview has started.
     */
    private fun startCameraPreview() {
        val camera = camera
        val surfaceHolder = surfaceHolder
        if (camera != null && surfaceHolder != null) {
            camera.setPreviewCallbackWithBuffer(PreviewFrameCallback())
            camera.startPreview()
            runOnUiThread {
                val ivCover = findViewById<ImageView>(R.id.user_player_cover)
                ivCover?.visibility = View.GONE
            }
        }
    }

    /**
     * Clearing both fields makes later onPause and onResume calls skip posting to a thread that
     * has stopped.
     */
    private fun stopCameraThread() {
        if (null != cameraThread) {
            cameraThread!!.quitSafely()
        }
        cameraThread = null
        cameraHandler = null
    }

    private fun stopCameraPreview() {
        val camera = camera
        camera?.stopPreview()
    }

    /**
     * Whether the device has a back Camera.
     */
    private fun hasBackCamera(): Boolean {
        return -1 != backCameraId
    }

    /**
     * Whether the device has a front Camera.
     */
    private fun hasFrontCamera(): Boolean {
        return -1 != frontCameraId
    }


    /**
     * Read in onResume to choose which camera the open message carries.
     */
    private val cameraId: Int
        /**
         * Get a camera id, front camera id is preferred.
         */
        get() {
            if (hasFrontCamera()) {
                return frontCameraId
            } else if (hasBackCamera()) {
                return backCameraId
            }
            throw RuntimeException("No available camera id found.")
        }

    /**
     * When several cameras face the same way, the highest index wins. Each CameraInfo is kept so
     * openCamera can compute the display orientation.
     */
    private fun findCameras() {
        val numberOfCameras = Camera.getNumberOfCameras()
        for (i in 0 until numberOfCameras) {
            val cameraInfo = Camera.CameraInfo()
            Camera.getCameraInfo(i, cameraInfo)
            when (cameraInfo.facing) {
                Camera.CameraInfo.CAMERA_FACING_BACK -> {
                    backCameraId = i
                    backCameraInfo = cameraInfo
                }
                Camera.CameraInfo.CAMERA_FACING_FRONT -> {
                    frontCameraId = i
                    frontCameraInfo = cameraInfo
                }
                else -> {
                }
            }
        }
    }

    /**
     * Precondition: no camera is open. onPause removes pending opens and queues a release, which
     * keeps opens and releases paired. Without the CAMERA permission it returns and leaves camera
     * null, so the later size, display and preview steps do nothing.
     */
    private fun openCamera(cameraId: Int) {
        if (camera != null) throw RuntimeException("You must close previous camera before open a new one.")
        if ((PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                this,
                permissions[0]
            ))
        ) {
            return
        }
        this.camera = Camera.open(cameraId)
        currentCameraInfo = if (cameraId == frontCameraId) frontCameraInfo else backCameraInfo
        val isSuccess = null != camera
        assert(isSuccess)
        camera!!.setDisplayOrientation(getDisplayRotation(currentCameraInfo!!))
    }

    /**
     * The field is cleared before release, so a second release, or a later step on this thread,
     * sees null and skips.
     */
    private fun releaseCamera() {
        val c = camera
        camera = null
        if (null != c) {
            c.release()
            currentCameraInfo = null
        }
    }

    /**
     * With the fixed 720 by 1080, displayRatio is 1.5. Camera sizes are landscape, so the width is
     * compared with h and the height with w. 1080x720 or 960x640 would match, and the first one in
     * supported order wins. Floats are compared exactly, and if nothing matches the parameters are
     * left unchanged. NV21 reports 12 bits per pixel, so 1080x720 gives buffers of 1,166,400
     * bytes. Three of them are queued for the buffered preview callback.
     */
    private fun setPreviewSize(w: Int, h: Int) {
        val camera = camera
        if (null == camera || 0 == w || 0 == h) return
        val displayRatio = h.toFloat() / w
        val parameters = camera.parameters
        for (size in parameters.supportedPreviewSizes) {
            val rate = size.width.toFloat() / size.height
            if (rate == displayRatio && size.height <= w && size.width <= h) {
                parameters.setPreviewSize(size.width, size.height)
                if (supportsPreviewFormat(parameters, previewFormat)) {
                    parameters.previewFormat = previewFormat
                    val width = size.width
                    val height = size.height
                    val pixelFormat = PixelFormat()
                    PixelFormat.getPixelFormatInfo(parameters.previewFormat, pixelFormat)
                    val bufferSize = width * height * pixelFormat.bitsPerPixel / 8
                    camera.addCallbackBuffer(ByteArray(bufferSize))
                    camera.addCallbackBuffer(ByteArray(bufferSize))
                    camera.addCallbackBuffer(ByteArray(bufferSize))
                }
                camera.parameters = parameters
                break
            }
        }
    }

    /**
     * Example: a front camera with orientation 270 at rotation 0 gives (360 - 270) % 360 = 90. A
     * back camera with orientation 90 at rotation 90 gives 0. The front-camera branch mirrors the
     * angle.
     */
    private fun getDisplayRotation(info: Camera.CameraInfo): Int {
        val windowManager = windowManager
        val display: Display = windowManager.defaultDisplay
        val rotation = display.rotation
        var degree = 0
        when (rotation) {
            Surface.ROTATION_0 -> degree = 0
            Surface.ROTATION_90 -> degree = 90
            Surface.ROTATION_180 -> degree = 180
            Surface.ROTATION_270 -> degree = 270
            else -> {
            }
        }

        return if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            (360 - (info.orientation + degree) % 360) % 360
        } else {
            (info.orientation - degree + 360) % 360
        }
    }

    /**
     * A null list of supported formats counts as no support.
     */
    private fun supportsPreviewFormat(p: Camera.Parameters, format: Int): Boolean {
        val supportedPreviewFormats = p.supportedPreviewFormats ?: return false
        return supportedPreviewFormats.contains(format)
    }

    /**
     * Receives the real surface size. A 600 by 900 surface gives a ratio of 1.5 and takes the
     * first supported picture size with that exact ratio, such as 1920x1280. No size limit is
     * applied here.
     */
    private fun setPictureSize(w: Int, h: Int) {
        val camera = camera
        if (null == camera || 0 == w || 0 == h) return
        val displayRatio = h.toFloat() / w
        val parameters = camera.parameters
        for (size in parameters.supportedPictureSizes) {
            val rate = size.width.toFloat() / size.height
            if (rate == displayRatio) {
                parameters.setPictureSize(size.width, size.height)
                camera.parameters = parameters
                break
            }
        }
    }

    /**
     * An IOException is only printed, and the start-preview message queued after this still runs.
     */
    private fun setPreviewDisplay(surfaceHolder: SurfaceHolder?) {
        val camera = camera
        if (null != camera && null != surfaceHolder) {
            try {
                camera.setPreviewDisplay(surfaceHolder)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

    val logTag = "PlayVideo_camera"

    /**
     * surfaceChanged stores the surface, then queues four steps in order: preview size, picture
     * size, display, start preview. The camera thread runs them in that order, after any open
     * already queued. If the camera thread is gone, only the stored values are updated.
     * surfaceDestroyed clears them, so onResume does not replay a surface that no longer exists.
     */
    private inner class SurfaceStateCallback : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {
        }

        override fun surfaceChanged(
            holder: SurfaceHolder, format: Int, width: Int, height: Int
        ) {
            surfaceHolder = holder
            surfaceWidth = width
            surfaceHeight = height
            val cameraHandler = cameraHandler ?: return
            cameraHandler.obtainMessage(msgPreviewSize, width, height).sendToTarget()
            cameraHandler.obtainMessage(msgPictureSize, width, height).sendToTarget()
            cameraHandler.obtainMessage(msgSurface, holder).sendToTarget()
            cameraHandler.sendEmptyMessage(msgStartPreview)
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {
            surfaceHolder = null
            surfaceWidth = 0
            surfaceHeight = 0
        }
    }

    /**
     * Hands each buffer straight back to the camera. Without this, the three buffers from
     * setPreviewSize would run out and frame callbacks would stop. The frame data itself is not
     * read.
     */
    private inner class PreviewFrameCallback : Camera.PreviewCallback {
        override fun onPreviewFrame(imageData: ByteArray, camera: Camera) {
            camera.addCallbackBuffer(imageData)
        }
    }

    /**
     * Assigned in onCreate before anything else uses it.
     */
    override lateinit var presenter: CallPlayPresenter


    companion object {
        /**
         * Callers must put the Girl and her list position under these keys.
         */
        var girlExtraKey = "argsdgwgd"
            private set
        var positionExtraKey = "argdfsgd"
            private set
    }
}
