/*
 * Hosts the home screen: onCreate loads the navigation graph with the launching intent's extras,
 * builds a presenter from a repository and starts it, and the presenter calls back through
 * HomeView, for example showVideoCall, which navigates to PlayFragment. Event-bus messages tagged
 * SHOW_RATE, UPDATE_PERIOD_COINS, UPDATE_APP and UPDATE_PACKAGE arrive on the main thread, and
 * each one opens a popup over the decor view. The rating popup shares the rated field with its
 * dismiss listener, which writes the outcome to AppSettings. SpUtils preferences carry state
 * across launches: whether the shortcut was added, the last coin-grant time and the last exit
 * time.
 */
package lover.heart.date.sweet.sweetdate.home

import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.pm.ShortcutInfoCompat
import androidx.core.content.pm.ShortcutManagerCompat
import androidx.core.graphics.drawable.IconCompat
import androidx.navigation.Navigation
import androidx.navigation.findNavController

import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.videochat.dateu.R
import com.zyyoona7.popup.EasyPopup

import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.BaseActivity
import lover.heart.date.sweet.sweetdate.HomeActivity
import lover.heart.date.sweet.sweetdate.contract.ServiceFactory
import lover.heart.date.sweet.sweetdate.landing.LandingActivity
import lover.heart.date.sweet.sweetdate.model.VideoCallListItem
import lover.heart.date.sweet.sweetdate.play.PlayFragment
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.FeedbackSender
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.ShortCutReceiver
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings

/**
 * Implements HomeView so the presenter created in onCreate can call back into this activity.
 */
class HomePageActivity : BaseActivity(), HomeView {
    /**
     * Assigned only through setPresenter during onCreate, so calling getPresenter before then
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var presenter: HomePresenter
    /**
     * Built on the first showUpdatePopup call and reused afterwards, so its button keeps the
     * package name passed on that first call.
     */
    private var updatePopup: PopupWindow? = null
    /**
     * Set to true by the rating popup's buttons and read in its dismiss listener; nothing in this
     * activity sets it back to false.
     */
    private var rated: Boolean = false


    /**
     * Pops the nav host's back stack, which is how PlayFragment returns to the previous
     * destination.
     */
    override fun onSupportNavigateUp(): Boolean {
        return Navigation.findNavController(this, R.id.product_nav_fragment).navigateUp()
    }
    /**
     * Each SHOW_RATE event builds a new popup, so two events in a row stack two rating windows.
     */
    @Subscribe(tags = [Tag("SHOW_RATE")], thread = EventThread.MAIN_THREAD)
    fun initRatePopu(str:String){
        //初始化评分窗口
        val rootView = LayoutInflater.from(this).inflate(R.layout.popu_rate, null)
        // The popup is full screen and focusable, which lets the feedback EditText take keyboard
        // input while the popup covers the activity.
        val popupWindow = PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        // The click listeners below share these holders: starCount stays 0 until a star is tapped,
        // and needRate is true in the star stage and false once the popup has switched to written
        // feedback.
        val starCount=AtomicInteger()
        val needRate= AtomicBoolean(true)
        val rateTitle=rootView.findViewById<TextView>(R.id.rate_title)!!
        val rateDesc=rootView.findViewById<TextView>(R.id.rate_desc)!!
        val rateEt=rootView.findViewById<EditText>(R.id.feed_et)!!

        rateEt.inputType=InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        val rateImg=rootView.findViewById<ImageView>(R.id.rate_img)!!
        val rateStar=rootView.findViewById<LinearLayout>(R.id.rate_star)!!
        val s1=rootView.findViewById<ImageView>(R.id.star1)!!
        val s2=rootView.findViewById<ImageView>(R.id.star2)!!
        val s3=rootView.findViewById<ImageView>(R.id.star3)!!
        val s4=rootView.findViewById<ImageView>(R.id.star4)!!
        val s5=rootView.findViewById<ImageView>(R.id.star5)!!
        val rateBtn=rootView.findViewById<Button>(R.id.rate_btn)!!
        val next=rootView.findViewById<TextView>(R.id.next)!!
        // Each star fills every star up to itself and greys the rest; for example, tapping the
        // third star makes stars 1 to 3 yellow and 4 to 5 grey, stores 3 and enables the button.
        s1.setOnClickListener {
            s1.setImageResource(R.drawable.yellow_star)
            s2.setImageResource(R.drawable.star)
            s3.setImageResource(R.drawable.star)
            s4.setImageResource(R.drawable.star)
            s5.setImageResource(R.drawable.star)
            rateBtn.isEnabled=true
            starCount.set(1)
        }
        s2.setOnClickListener {
            s1.setImageResource(R.drawable.yellow_star)
            s2.setImageResource(R.drawable.yellow_star)
            s3.setImageResource(R.drawable.star)
            s4.setImageResource(R.drawable.star)
            s5.setImageResource(R.drawable.star)
            rateBtn.isEnabled=true
            starCount.set(2)
        }
        s3.setOnClickListener {
            s1.setImageResource(R.drawable.yellow_star)
            s2.setImageResource(R.drawable.yellow_star)
            s3.setImageResource(R.drawable.yellow_star)
            s4.setImageResource(R.drawable.star)
            s5.setImageResource(R.drawable.star)
            rateBtn.isEnabled=true
            starCount.set(3)
        }
        s4.setOnClickListener {
            s1.setImageResource(R.drawable.yellow_star)
            s2.setImageResource(R.drawable.yellow_star)
            s3.setImageResource(R.drawable.yellow_star)
            s4.setImageResource(R.drawable.yellow_star)
            s5.setImageResource(R.drawable.star)
            rateBtn.isEnabled=true
            starCount.set(4)
        }
        s5.setOnClickListener {
            s1.setImageResource(R.drawable.yellow_star)
            s2.setImageResource(R.drawable.yellow_star)
            s3.setImageResource(R.drawable.yellow_star)
            s4.setImageResource(R.drawable.yellow_star)
            s5.setImageResource(R.drawable.yellow_star)
            rateBtn.isEnabled=true
            starCount.set(5)
        }
        // The button serves two stages: first it submits stars, then, after a low rating, it
        // submits the typed feedback.
        rateBtn.setOnClickListener {
            if (!needRate.get()){
                // Text made only of whitespace or control characters trims to empty, so nothing is
                // sent and the popup stays open.
                val reason=rateEt.text.toString().trim { it <= ' ' }
                if (reason.isNotEmpty()){
                    FeedbackSender.sendFeedback(rateEt.text.toString())
                    popupWindow.dismiss()
                    rated=true
                    Toast.makeText(App.instance.applicationContext, getString(R.string.thanks), Toast.LENGTH_SHORT).show()
                }
            }else{
                // Four or five stars open the app's market details page; one to three stars switch
                // the popup to the feedback stage.
                if (starCount.get()>3){
                    try {
                        val uri = Uri.parse("market://details?id=${App.instance.packageName}")
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    rated=true
                    popupWindow.dismiss()
                }else{
                    // The same window is rewritten in place: the stars and image are hidden, the
                    // EditText is shown, and the second button now reads "no" and closes without a
                    // rating.
                    needRate.set(false)
                    rateBtn.text=getString(R.string.submit)
                    next.text=getString(R.string.no)
                    rateTitle.text=getString(R.string.feedback)
                    rateDesc.text=getString(R.string.please)
                    rateImg.visibility=View.INVISIBLE
                    rateStar.visibility=View.INVISIBLE
                    rateEt.visibility=View.VISIBLE
                }
            }
        }
        // Closing here leaves rated unchanged, so unless a rating was already recorded the dismiss
        // listener stores false.
        next.setOnClickListener {
            popupWindow.dismiss()
        }
        // This empty listener consumes taps on the content area so they do not reach the views
        // behind it.
        rootView.findViewById<View>(R.id.container)!!.setOnClickListener {  }
        //窗体的消失监听
        popupWindow.isOutsideTouchable=false
        // Runs on every kind of dismissal and overwrites ratedKey each time, so the stored value
        // reflects only whether this activity has recorded a rating.
        popupWindow.setOnDismissListener {
            undimWindow()
            if(rated){
                AppSettings.putBoolean(AppSettings.KeyHolder.ratedKey, true)
            }else{
                AppSettings.putBoolean(AppSettings.KeyHolder.ratedKey, false)
            }
        }

        popupWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // The dimming added here is removed in the dismiss listener above, so each show is paired
        // with one undim.
        dimWindow()
        popupWindow.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }



    /**
     * Called from every onResume but acts only until the flag is set; the flag is set right after
     * the request, whether or not the launcher accepted the shortcut.
     */
    private fun checkShortcut() {
        if (!SpUtils.getInstance().getBoolean(AppSettings.hasAddIconKey, false)) {
            addShortcut(this)
            SpUtils.getInstance().putBoolean(AppSettings.hasAddIconKey, true, true)
        }
    }

    @Subscribe(tags = [Tag("UPDATE_PERIOD_COINS")], thread = EventThread.MAIN_THREAD)
    fun checkLoginPeriodCoins(str: String) {
        // Coin grants happen only when the checkPeriodCoinsKey preference has been turned on.
        if (!SpUtils.getInstance().getBoolean(AppSettings.checkPeriodCoinsKey, false)) return
        MessageUtils.showDebugToast("show Period")
        // The default of 0 makes the first check always pass.
        val lastTime = SpUtils.getInstance().getLong(AppSettings.lastCoinsTimeKey(), 0L)
        val currentTime = System.currentTimeMillis()
        // The interval is configured in hours; for example, 24 hours becomes 24 × 3,600,000 =
        // 86,400,000 ms. configData!! throws if the config has not been loaded.
        if (currentTime - lastTime > AppConfigManager.instance.configData!!.coinsGetIntervalHours * 60L * 60L * 1000L) {
            // The new time is stored before the popup is shown, so a repeated event within the
            // interval shows nothing.
            SpUtils.getInstance().putLong(AppSettings.lastCoinsTimeKey(), currentTime, true)
            val popupFreshcoins = EasyPopup.create()
            popupFreshcoins.setContentView(this, R.layout.popu_fresh_coins)
            popupFreshcoins.setFocusAndOutsideEnable(true)
            popupFreshcoins.apply()
            val nextFresh = System.currentTimeMillis() + AppConfigManager.instance.configData!!.coinsGetIntervalHours * 60L * 60L * 1000L
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = nextFresh
            // Calendar.MONTH counts from zero, so one is added. The fields are not zero-padded, so
            // a minute of 5 prints as "5".
            val data = "${calendar.get(Calendar.YEAR)}-" +
                    "${calendar.get(Calendar.MONTH) + 1}-" +
                    "${calendar.get(Calendar.DAY_OF_MONTH)} "+
                    "${calendar.get(Calendar.HOUR_OF_DAY)}:" +
                    "${calendar.get(Calendar.MINUTE)}:"+
                    "${calendar.get(Calendar.SECOND)}"
            val buyMsg = popupFreshcoins.findViewById<TextView>(R.id.buy_number_et)
            // A null config would produce the text "null" here, but the !! above would already
            // have thrown in that case.
            val coins=AppConfigManager.instance.configData?.coinsWhenLogin.toString()
            buyMsg?.text = "You have got $coins coins！Coins can be used to unlock more content in DateU\n\nNext time to get coins：$data\n"
            val okButton = popupFreshcoins.findViewById<View>(R.id.ok)
            okButton?.setOnClickListener { popupFreshcoins.dismiss() }
            popupFreshcoins.showAtAnchorView(window.decorView, 0, 0)
        }
    }

    /**
     * Reuses the coin popup layout; its ok button sends the user to this app's market page and
     * then closes the popup.
     */
    @Subscribe(tags = [Tag("UPDATE_APP")], thread = EventThread.MAIN_THREAD)
    fun checkUpdate(str: String) {
        val popupFreshcoins = EasyPopup.create()
        popupFreshcoins.setContentView(this, R.layout.popu_fresh_coins)
        popupFreshcoins.setFocusAndOutsideEnable(true)
        popupFreshcoins.apply()

        val okButton = popupFreshcoins.findViewById<View>(R.id.ok)
        okButton?.setOnClickListener {
            try {
                val uri = Uri.parse("market://details?id=${App.instance.packageName}")
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            popupFreshcoins.dismiss()
        }
        popupFreshcoins.showAtAnchorView(window.decorView, 0, 0)
    }

    fun getPresenter(): HomePresenter {
        return presenter
    }

    /**
     * The graph is set before the presenter starts, so a video-call navigation triggered by
     * presenter callbacks finds a graph in place. The intent extras become the start destination's
     * arguments.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        val navController = findNavController(R.id.product_nav_fragment)
        navController.setGraph(R.navigation.nav_product,intent?.extras)
        val repository = ServiceFactory.getHomeRepo(applicationContext)
        setPresenter(HomePresenterImpl(repository, this))
        presenter.start()
        initViews()
    }

    private fun initViews() {

    }

    /**
     * Runs on every destroy, including one caused by a configuration change, and is written before
     * the base class tears down.
     */
    override fun onDestroy() {
        val currentTime = System.currentTimeMillis()
        SpUtils.getInstance().putLong(AppSettings.lastExitTimeKey(), currentTime, true)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        checkShortcut()
    }

    /**
     * Here the event payload is the package name whose market page the update popup opens.
     */
    @Subscribe(tags = [Tag("UPDATE_PACKAGE")], thread = EventThread.MAIN_THREAD)
    fun showUpdateDialog(packageName: String) {
        showUpdatePopup(packageName)
    }

    override fun setPresenter(presenter: HomePresenter) {
        this.presenter = presenter
    }

    // After the item's delay (seconds) the call opens over home's tabs; PlayFragment comes back
    // through navigateUp.
    override fun showVideoCall(item: VideoCallListItem) {
        // Posting to the decor view delays the navigation by delayTime seconds (3 becomes 3000
        // ms). The isFinishing check skips navigation if the activity is closing by then.
        window.decorView.postDelayed({
            if (!isFinishing) {
                val args = Bundle()
                args.putString(PlayFragment.argTypeKey, PlayFragment.typePhone)
                args.putSerializable(PlayFragment.argDataKey, item)
                findNavController(R.id.product_nav_fragment).navigate(R.id.playFragment, args)
            }
        }, item.delayTime * 1000L)
    }

    /**
     * Only the first call builds the window and its message; later calls dim the screen and show
     * the existing instance again.
     */
    fun showUpdatePopup(packageName: String) {
        if (updatePopup == null) {
            val rootView = LayoutInflater.from(this).inflate(R.layout.popu_update, null)
            updatePopup = PopupWindow(rootView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
            val upButton = rootView.findViewById<View>(R.id.ok)!!
            upButton.setOnClickListener {
                try {
                    val uri = Uri.parse("market://details?id=$packageName")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            (rootView.findViewById<View>(R.id.msg) as TextView).text = AppConfigManager.instance.updateMessage
            updatePopup!!.isOutsideTouchable = false
            updatePopup!!.setOnDismissListener { undimWindow() }
            updatePopup!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        dimWindow()
        updatePopup!!.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
    }

    /**
     * Before Android O a legacy launcher install broadcast is sent; from O onward a pin request
     * goes through ShortcutManagerCompat.
     */
    private fun addShortcut(activity: Activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val addShortcutIntent = Intent("com.android.launcher.action.INSTALL_SHORTCUT")
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, "DateU")
            // Asks the launcher not to create a second copy if the shortcut already exists.
            addShortcutIntent.putExtra("duplicate", false)
            addShortcutIntent.putExtra(
                Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity, R.mipmap.ic_launcher)
            )
            // The legacy shortcut opens HomeActivity, while the pinned shortcut below opens
            // LandingActivity.
            val intent = Intent(activity, HomeActivity::class.java)
            intent.addCategory(Intent.CATEGORY_LAUNCHER)
            addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent)
            activity.sendBroadcast(addShortcutIntent)
        } else {
            // When pinning is unsupported nothing is requested, yet checkShortcut still records
            // the shortcut as added.
            if (ShortcutManagerCompat.isRequestPinShortcutSupported(this)) {
                val saveIntent = Intent(activity, LandingActivity::class.java)
                saveIntent.action = "android.intent.action.VIEW"
                val pinShortcutInfo = ShortcutInfoCompat.Builder(activity, "DateU")
                    .setIcon(IconCompat.createWithResource(activity, R.mipmap.ic_launcher))
                    .setShortLabel("DateU")
                    .setIntent(saveIntent)
                    .build()
                val callbackIntent = Intent(activity, ShortCutReceiver::class.java)
                // The launcher fires this broadcast to ShortCutReceiver once the user confirms the
                // pin; FLAG_UPDATE_CURRENT replaces any extras on an existing matching
                // PendingIntent.
                val pinShortcutCallbackIntent = PendingIntent.getBroadcast(activity, 220, callbackIntent, PendingIntent.FLAG_UPDATE_CURRENT)
                ShortcutManagerCompat.requestPinShortcut(this, pinShortcutInfo, pinShortcutCallbackIntent.intentSender)

            }
        }
    }


}
