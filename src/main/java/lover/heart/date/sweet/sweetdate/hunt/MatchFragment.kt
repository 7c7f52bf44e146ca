/*
 * Runs the matching tab: three auto-scrolling image rows, a counter that climbs by random steps,
 * and a button that starts a video call. onCreate builds the presenter, which assigns itself back
 * to this fragment. onViewCreated asks the presenter to start the counter, and the rows are wired
 * after the root view is posted. Scrolling follows onResume/onPause and tab visibility. The start
 * button checks camera permission and may show a permission popup. It then either shows a no-match
 * popup, or stops scrolling, sets callStarted (which ends the counter loop) and opens
 * CallActivity.
 */
package lover.heart.date.sweet.sweetdate.hunt

import android.animation.Animator
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.tbruyelle.rxpermissions2.RxPermissions
import com.videochat.dateu.R
import com.zyyoona7.popup.EasyPopup
import kotlin.random.Random
import lover.heart.date.sweet.sweetdate.call.CallActivity
import lover.heart.date.sweet.sweetdate.contract.ServiceFactory
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.ThreadUtils
import lover.heart.date.sweet.sweetdate.utils.TimeUtils
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.view.AutoScrollRecyclerView
import lover.heart.date.sweet.sweetdate.view.RunTextView
import lover.heart.date.sweet.sweetdate.view.fragment.BaseViewPagerFragment
import org.jetbrains.anko.AnkoLogger
import org.json.JSONObject

class MatchFragment : BaseViewPagerFragment(), HuntView<HuntPresenter> {

    companion object {
        /**
         * Creates the fragment with an empty argument bundle.
         */
        fun newInstance(): MatchFragment {
            val args = Bundle()
            val fragment = MatchFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Permission popup, built on first need and reused afterwards; only this class assigns it.
     */
    var popup: EasyPopup? = null
        private set
    lateinit var ankoLogger: AnkoLogger
    override lateinit var presenter: HuntPresenter
    private val permissions = arrayOf(
        android.Manifest.permission.CAMERA
    )
    /**
     * Kept across onCreateView calls, so the layout is inflated once and the rows are set up only
     * on that first inflation.
     */
    private var rootView: View? = null
    /**
     * Value currently shown by the real_times counter; each animateRealTimes call adds a step.
     */
    private var times = 0
    /**
     * Set when a call is launched, which stops the counter from scheduling more rounds; nothing in
     * this class resets it.
     */
    var callStarted = false
        private set
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ankoLogger = AnkoLogger(MatchFragment::class.java)
        // HuntPresenterImpl sets presenter on this fragment in its init; this assignment stores
        // the same object.
        presenter = HuntPresenterImpl(
            ServiceFactory.getHuntRepo(), this
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hunt, container, false)
            // Posted because setupRecyclerViews calls requireView(), which throws while
            // onCreateView has not yet returned.
            rootView?.post {
                setupRecyclerViews()
            }
        }

        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns false as soon as any listed permission is denied; context!! throws if the fragment
     * is detached.
     */
    private fun hasPermission(): Boolean {
        permissions.forEach {
            if (ContextCompat.checkSelfPermission(
                    context!!,
                    it
                ) == PackageManager.PERMISSION_DENIED
            ) {
                return false
            }
        }

        return true
    }

    /**
     * Rows pause and resume with the lifecycle as well as with tab visibility.
     */
    override fun onPause() {
        super.onPause()
        stopScrolling()
    }

    override fun onResume() {
        super.onResume()
        startScrolling()
    }

    /**
     * The click report is sent first; any exception there is only printed, so the call screen
     * still opens.
     */
    private fun startCallActivity() {
        try {
            UiLogReporter.instance.trackClick(
                JSONObject().put(PropertyKeys.clickElementKey, "BUTTON").put(PropertyKeys.clickNameKey, "Start_Matching")
                    .put(PropertyKeys.clickActionKey, "REDIRECT").put("page_url", "Match")
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }

        startActivity(Intent(context, CallActivity::class.java))

    }

    /**
     * Each row gets its own adapter line index, so it shows its own image block. Row two is laid
     * out reversed, and startScrolling sets its horizontal to -1.
     */
    fun setupRecyclerViews() {
        val line1: AutoScrollRecyclerView = requireView().findViewById(R.id.line1)!!
        line1.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val line2: AutoScrollRecyclerView = requireView().findViewById(R.id.line2)!!
        line2.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true)
        val line3: AutoScrollRecyclerView = requireView().findViewById(R.id.line3)!!
        line3.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        line1.adapter = MatchAdapter(context, 1)
        line2.adapter = MatchAdapter(context, 2)
        line3.adapter = MatchAdapter(context, 3)
        startScrolling()

        // Without camera permission on Android M and above, the permission popup is shown instead.
        // Below M, the call is tried directly.
        requireView().findViewById<TextView>(R.id.change_btn)?.setOnClickListener {
            if (!hasPermission()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    showPermissionPopup()
                    return@setOnClickListener
                }
            }


            tryStartCall()
        }
    }

    /**
     * All lookups are null-safe, so calls made before the view exists, or after it is gone, do
     * nothing.
     */
    private fun startScrolling() {
        view?.findViewById<AutoScrollRecyclerView>(R.id.line1)?.startAutoScroll()
        view?.findViewById<AutoScrollRecyclerView>(R.id.line2)?.horizontal = -1
        view?.findViewById<AutoScrollRecyclerView>(R.id.line2)?.startAutoScroll()
        view?.findViewById<AutoScrollRecyclerView>(R.id.line3)?.startAutoScroll()
    }

    /**
     * Stops all three rows, with the same null-safe lookups as startScrolling.
     */
    private fun stopScrolling() {
        if (Log.isLoggable(ankoLogger.loggerTag, Log.VERBOSE)) {
            "videocall->stop scroll".toString()
        }
        view?.findViewById<AutoScrollRecyclerView>(R.id.line1)?.stopAutoScroll()
        view?.findViewById<AutoScrollRecyclerView>(R.id.line2)?.stopAutoScroll()
        view?.findViewById<AutoScrollRecyclerView>(R.id.line3)?.stopAutoScroll()
    }

    /**
     * The popup and its listeners are created only once; later calls just show it again.
     */
    fun showPermissionPopup() {
        if (popup == null) {
            popup = EasyPopup.create().apply {
                this.setContentView(this@MatchFragment.context, R.layout.request_permission_layout, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

                setFocusAndOutsideEnable(false)
                apply()

                this@MatchFragment.popup = this

                popup?.findViewById<View>(R.id.tip3)?.setOnClickListener {
                    // The call starts only when the camera is granted; either answer closes the popup.
                    RxPermissions(this@MatchFragment.activity!!)
                        .request(android.Manifest.permission.CAMERA).subscribe { granted ->
                            if (granted) this@MatchFragment.tryStartCall()
                            this@MatchFragment.popup?.dismiss()
                        }
                }

                // tip4 closes the popup without asking for permission.
                popup?.findViewById<View>(R.id.tip4)?.setOnClickListener {
                    this@MatchFragment.popup?.dismiss()
                }

            }
        }

        // The time view serves as the anchor; Gravity.CENTER with zero offsets centers the popup.
        popup?.showAtLocation(
            view?.findViewById<TextView>(R.id.time),
            Gravity.CENTER, 0, 0
        )
    }

    /**
     * Page name returned to the base fragment.
     */
    private val pageName: String = "video_call"
    override fun getPageName(): String {
        return pageName
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD, tags = [
            Tag("UPDATE_TASK")
        ]
    )
    /**
     * Runs on the main thread for RxBus events tagged UPDATE_TASK. The string payload is ignored,
     * and the current coin count is passed to setTimes.
     */
    fun updateTimes(i: String) {
        setTimes(AppConfigManager.instance.coins)
    }

    /**
     * 主要是处理viewPager的逻辑, 用户当前tab可见性变化了
     *
     * @param isVisibility
     */

    override fun onFragmentVisibleChange(isVisibility: Boolean) {
        super.onFragmentVisibleChange(isVisibility)

        if (isVisibility) {
            this.startScrolling()
        } else {
            this.stopScrolling()
        }
    }

    /**
     * Builds a new popup on each call. ok closes it; btn_chat posts SHOW_MSG_LIST on RxBus and
     * then closes it; the time text shows the given string.
     */
    private fun showNoMatchPopup(times: String) {
        EasyPopup
            .create()
            .apply {
                setContentView(this@MatchFragment.context, R.layout.popu_show_no_match_times)
                setFocusAndOutsideEnable(false)
                apply()

                findViewById<View>(
                    R.id.ok
                )?.setOnClickListener {
                    dismiss()
                }

                (
                        findViewById<View>(
                            R.id.btn_chat
                        )
                        )?.setOnClickListener {
                        RxBus.get().post("SHOW_MSG_LIST", "msg")
                        dismiss()
                    }

                findViewById<AppCompatTextView>(
                    R.id.time
                )?.text = times

            }
            .showAtLocation(
                view?.findViewById<TextView>(R.id.time),
                Gravity.CENTER, 0, 0
            )
    }

    private fun tryStartCall() {
        // Any lastResetMillis other than -1 blocks the call and shows the no-match popup with
        // empty text.
        if (TimeUtils.lastResetMillis != -1L) {
            showNoMatchPopup("")
            return
        }

        // 停止动画 开始通话
        stopScrolling()

        // Set before launching, so a pending counter round sees it when its animation ends and
        // stops.
        markCallStarted()
        startCallActivity()
    }

    private fun markCallStarted() {
        callStarted = true
    }

    /**
     * Steps shrink as the counter grows. Up to 1000 it adds 300..999; above 1000 it adds 0..99,
     * above 2000 0..49, above 3000 0..19, above 4000 0..9, and above 5000 0..4. For example, times
     * 2500 adds 0..49.
     */
    override fun animateRealTimes(duration: Long) {
        val largeStep = Random.nextInt(300, 1000)

        val step = if (times > 5000) {
            Random.nextInt(0, 5)
        } else if (times > 4000) {
            Random.nextInt(0, 10)
        } else if (times > 3000) {
            Random.nextInt(0, 20)
        } else if (times > 2000) {
            Random.nextInt(0, 50)
        } else if (times > 1000) {
            Random.nextInt(0, 100)
        } else {
            largeStep
        }

        times += step
        // Only onAnimationEnd does work; it keeps the counter loop going.
        view?.findViewById<RunTextView>(R.id.real_times)?.setAnimateListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            override fun onAnimationEnd(animation: Animator) {
                // Checked at each end, so no new round is scheduled once a call has begun.
                if (callStarted) return
                // sec is 3..5. It is used both as the delay and as the next animation's duration,
                // so sec 4 waits 4000 and then animates over 4000.
                val sec = Random.nextInt(3, 6)
                ThreadUtils.postDelayed(Runnable {
                    animateRealTimes(1000L * sec)
                }, 1000L * sec)
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
        view?.findViewById<RunTextView>(R.id.real_times)?.animateTo(times, duration)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Started here because animateRealTimes finds real_times through view, which exists only
        // from this point on.
        presenter.startAnimation()
    }

    fun setTimes(count: Int?) {
    }

}
