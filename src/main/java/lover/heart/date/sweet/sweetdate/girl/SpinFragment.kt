/*
 * Runs a three-reel slot-machine screen that reveals three girls per spin. The presenter loads a
 * list, and showGirls keeps its first three entries. A spin-button click, whose handler
 * chooseSpinMode picks from the presenter's ad and coin checks, pushes their avatars into the reel
 * adapters. advanceReels then grows each adapter and smooth-scrolls each reel far ahead, with
 * staggered starts. Each reel's idle listener nudges it until the item at its offset minus two
 * sits 3.5dp below the top. When the third reel settles, the result is revealed, the next list is
 * loaded and the button is re-armed.
 */
package lover.heart.date.sweet.sweetdate.girl

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.videochat.dateu.R
import com.zyyoona7.popup.EasyPopup

import org.json.JSONObject

import me.jessyan.autosize.utils.AutoSizeUtils

import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.author.AuthorDetailActivity
import lover.heart.date.sweet.sweetdate.author.AuthorFragment
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.coin.AddActivity
import lover.heart.date.sweet.sweetdate.contract.ServiceFactory
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.GirlList
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.VideoCacheManager
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.view.ScrollSpeedLinearLayoutManger
import lover.heart.date.sweet.sweetdate.view.SpacingItemDecoration
import lover.heart.date.sweet.sweetdate.view.SpinGirlAdapter
import lover.heart.date.sweet.sweetdate.view.fragment.BaseViewPagerFragment

/**
 * The two overrides showGirls and showSelectedGirl are this fragment's GirlListView callbacks, and
 * the presenter built in onCreate receives this fragment as that view.
 */
class SpinFragment : BaseViewPagerFragment(), GirlListView {
    /**
     * The three girls for the next spin, set by showGirls and read by bindAvatarsAndLog. They stay
     * null until a list of at least three arrives, so a spin before that binds null avatar urls.
     */
    private var girl1: Girl? = null
    private var girl2: Girl? = null
    private var girl3: Girl? = null

    /**
     * Built in onCreate, before any view exists, so bindViews, chooseSpinMode and onFirstVisible
     * can all reach it.
     */
    override lateinit var presenter: SpinContract
    /**
     * One list of reel entries per reel, built by setupReelAdapters. advanceReels reads their
     * sizes to size each spin, and the spin handlers skip the spin while this is null.
     */
    private var drawableLists: ArrayList<ArrayList<Int>>? = null
    /**
     * Kept across view recreation, so onCreateView hands back the same inflated tree and bindViews
     * runs again on the same reels.
     */
    private var rootView: View? = null
    private var spinButton: TextView? = null

    private var firstReel: RecyclerView? = null
    private var secondReel: RecyclerView? = null
    private var thirdReel: RecyclerView? = null

    /**
     * Cumulative target adapter positions, one per reel. They only grow: with five-entry lists and
     * repeatCount 5 each spin adds 30. The idle listeners align each reel to its offset minus 2.
     */
    private var thirdOffset: Int = 0
    private var firstOffset: Int = 0
    private var secondOffset: Int = 0

    /**
     * Replaced by each setupReelAdapters call; advanceReels raises their item count to the reel's
     * offset.
     */
    private var firstAdapter: SpinGirlAdapter? = null
    private var secondAdapter: SpinGirlAdapter? = null
    private var thirdAdapter: SpinGirlAdapter? = null

    /**
     * Held in fields so onDestroyView can remove the same instances that bindViews added.
     */
    private var firstScrollListener: RecyclerView.OnScrollListener? = null
    private var secondScrollListener: RecyclerView.OnScrollListener? = null
    private var thirdScrollListener: RecyclerView.OnScrollListener? = null

    /** Picks the spin mode (free, coins or none) for the button; set by bindViews. */
    private var chooseSpinMode: () -> Unit = {}

    override fun getPageName(): String = pageKey

    private val pageKey = "spin"

    // Views of fragment_spin that the spin and reveal code reach by id
    private val player1_name get() = view?.findViewById<TextView>(R.id.player1_name)
    private val player2_name get() = view?.findViewById<TextView>(R.id.player2_name)
    private val player3_name get() = view?.findViewById<TextView>(R.id.player3_name)
    private val message1 get() = view?.findViewById<View>(R.id.message1)
    private val message2 get() = view?.findViewById<View>(R.id.message2)
    private val message3 get() = view?.findViewById<View>(R.id.message3)
    private val user1_info get() = view?.findViewById<View>(R.id.user1_info)
    private val user2_info get() = view?.findViewById<View>(R.id.user2_info)
    private val user3_info get() = view?.findViewById<View>(R.id.user3_info)
    private val player1_question_mask get() = view?.findViewById<ImageView>(R.id.player1_question_mask)
    private val player2_question_mask get() = view?.findViewById<ImageView>(R.id.player2_question_mask)
    private val player3_question_mask get() = view?.findViewById<ImageView>(R.id.player3_question_mask)
    private val icon get() = view?.findViewById<View>(R.id.icon)

    /**
     * Extra laps per spin. advanceReels adds repeatCount + 1 list lengths to each offset, so 5
     * gives six laps of a five-entry list, which is 30 positions.
     */
    private var repeatCount = 5


    companion object {
        /**
         * Sets an empty arguments bundle, and nothing in this fragment reads arguments.
         */
        fun create(): SpinFragment {
            val fragment = SpinFragment()
            fragment.arguments = Bundle().apply {

            }
            return fragment
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter is created here, before onViewCreated calls chooseSpinMode through
        // bindViews, which queries it at once.
        presenter = SpinPresenter(ServiceFactory.getSpinRepo(), this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates only once. Later calls return the same tree, so the reels keep their item
        // decorations, which bindViews checks before adding more.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_spin, container, false)
        }
        return rootView
    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Requires bindViews to have run, since each !! needs the listener it assigned.
        firstReel?.removeOnScrollListener(firstScrollListener!!)
        secondReel?.removeOnScrollListener(secondScrollListener!!)
        thirdReel?.removeOnScrollListener(thirdScrollListener!!)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every view creation starts in the unspun state, with masks shown and the profile and
        // chat buttons hidden, whatever the previous view showed.
        bindViews(view)
        showQuestionMasks()
        hidePlayerInfo()
    }


    override fun onFirstVisible() {
        super.onFirstVisible()
        // Only the first set is loaded here. Each later set is loaded by the third reel's idle
        // listener after its spin is revealed.
        presenter.loadGirls()
    }

    // Returns true while the reel still has to move to reach the target position
    private fun scrollReelToPosition(recyclerView: RecyclerView, targetPosition: Int): Boolean {
        // There are three outcomes. A target above the first child scrolls toward it. A target
        // among the children scrolls that child's top to the inset. A target below the last child,
        // or a child already aligned, returns false and ends the listener's loop.
        val firstVisiblePosition =
            recyclerView.getChildAdapterPosition(recyclerView.getChildAt(0))
        val lastVisiblePosition =
            recyclerView.getChildAdapterPosition(recyclerView.getChildAt(recyclerView.childCount - 1))

        when {
            targetPosition < firstVisiblePosition -> {
                recyclerView.smoothScrollToPosition(targetPosition)
                return true
            }

            targetPosition <= lastVisiblePosition -> {
                // For example, with target 28 and first visible 26, the index is 2. If that
                // child's top is 300px and 3.5dp converts to 7px, scrollBy is 293 and the reel
                // moves up 293px. On the next pass the top equals 7px, so scrollBy is 0 and false
                // is returned.
                val targetVisibleIndex = targetPosition - firstVisiblePosition
                if (targetVisibleIndex in 0 until recyclerView.childCount) {
                    val targetView = recyclerView.getChildAt(targetVisibleIndex)
                    val topInset = 3.5f
                    val scrollBy = targetView.top - AutoSizeUtils.dp2px(App.instance, topInset)
                    // Returning true makes the caller wait for the next idle event, which calls
                    // this again. Alignment therefore repeats until a pass needs no movement.
                    if (scrollBy != 0) {
                        recyclerView.smoothScrollBy(0, scrollBy)
                        return true
                    }
                }
            }
        }
        return false
    }


    override fun onFragmentVisibleChange(isVisible: Boolean) {
        super.onFragmentVisibleChange(isVisible)
    }

    /**
     * A null list, or one with fewer than three items, leaves the previous three girls in place,
     * so the next spin shows them again. Avatars go to VideoCacheManager now, ahead of the spin
     * that binds them.
     */
    override fun showGirls(girlList: GirlList) {
        val list = girlList.itemList
        if (list == null || list.size < 3) {
            return
        }

        girl1 = list[0]
        VideoCacheManager.cacheAvatar(girl1?.avatar)
        girl2 = list[1]
        VideoCacheManager.cacheAvatar(girl2?.avatar)
        girl3 = list[2]
        VideoCacheManager.cacheAvatar(girl3?.avatar)
    }

    override fun showSelectedGirl(girlList: GirlList) {
        // Expects at least three entries, in the same order as the three player slots. The click
        // handlers read girlList.itemList when clicked.
        val list = girlList.itemList ?: return

        player1_name?.text = list[0]?.nickname
        player2_name?.text = list[1]?.nickname
        player3_name?.text = list[2]?.nickname

        // Each call replaces the previous listeners, so the buttons act on the latest revealed
        // set. The chat buttons log first and then open the chat screen.
        message1?.setOnClickListener {
            logMessageClick(girlList.itemList[0])
            openChat(girlList.itemList[0])
        }

        message2?.setOnClickListener {
            logMessageClick(girlList.itemList[1])
            openChat(girlList.itemList[1])
        }

        message3?.setOnClickListener {
            logMessageClick(girlList.itemList[2])
            openChat(girlList.itemList[2])
        }

        // Profile taps open the detail screen first and log after, the reverse of the chat
        // buttons' order.
        user1_info?.setOnClickListener {
            openAuthorDetail(girlList.itemList[0])
            logAvatarClick(girlList.itemList[0])
        }
        user2_info?.setOnClickListener {
            openAuthorDetail(girlList.itemList[1])
            logAvatarClick(girlList.itemList[1])
        }
        user3_info?.setOnClickListener {
            openAuthorDetail(girlList.itemList[2])
            logAvatarClick(girlList.itemList[2])
        }
    }

    /**
     * A null girl throws at girl!! inside the try, and the catch prints it, so no avatar-click
     * event is sent for it.
     */
    private fun logAvatarClick(girl: Girl?) {
        val clickEle = JSONObject()
        try {
            clickEle.put(PropertyKeys.clickElementKey, "AVATOR")
            clickEle.put(PropertyKeys.clickActionKey, "REDIRECT")
            clickEle.put("page_url", "Spin")
            clickEle.put("author_id", girl!!.authorId)
            UiLogReporter.instance.trackClick(clickEle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * As with the avatar click, a null girl ends in the catch and nothing is tracked. This event
     * also carries the button name and the author_card card type.
     */
    private fun logMessageClick(girl: Girl?) {
        val jsonObjClickMessage = JSONObject()
        try {
            jsonObjClickMessage.put(PropertyKeys.clickElementKey, "message")
            jsonObjClickMessage.put(PropertyKeys.clickNameKey, "BUTTON")
            jsonObjClickMessage.put(PropertyKeys.clickActionKey, "REDIRECT")
            jsonObjClickMessage.put("page_url", "Spin")
            jsonObjClickMessage.put("card_type", "author_card")
            jsonObjClickMessage.put("author_id", girl!!.authorId)
            UiLogReporter.instance.trackClick(jsonObjClickMessage)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Passes the whole Girl under AuthorFragment.argDataKey; putSerializable requires Girl to be
     * Serializable.
     */
    private fun openAuthorDetail(girl: Girl) {
        val args = Bundle()
        args.putSerializable(AuthorFragment.argDataKey, girl)
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(args)
        startActivity(intent)
    }

    /**
     * The chat screen receives id, name and avatar as separate extras, plus the fixed "hello"
     * under argFromKey.
     */
    private fun openChat(girl: Girl) {
        val intent = Intent(context, ChatDetailActivity::class.java)
        intent.putExtras(Bundle().apply {
            putInt(ChatFragment.argIdKey, girl.authorId)
            putString(ChatFragment.argNameKey, girl.nickname)
            putString(ChatFragment.argAvatarKey, girl.avatar)
            putString(ChatFragment.argFromKey, "hello")
        })
        startActivity(intent)
    }

    private fun showNoCoinPopup() {
        val popup = EasyPopup.create()
        popup.setContentView(
            context,
            R.layout.popu_show_no_spin_coin
        )

        // Focus and outside touches are disabled, so tapping outside does not dismiss the popup.
        // Only its ok and btn_chat buttons close it.
        val style = popup.setFocusAndOutsideEnable(false)
        val dialog = style.apply()

        val okButton: View? = dialog?.findViewById(R.id.ok)
        okButton?.setOnClickListener { view ->
            dialog!!.dismiss()
        }
        // btn_chat opens the coin page first and then dismisses the popup.
        val chatButton: View? = dialog?.findViewById(R.id.btn_chat)
        chatButton?.setOnClickListener { view ->
            openAddCoinPage()
            dialog!!.dismiss()
        }
        // Centred on screen, using icon as the anchor whose window the popup attaches to. This is
        // why the no-coin branch posts its first call until the views are attached.
        dialog?.showAtLocation(
            icon,
            Gravity.CENTER,
            0,
            0
        )
    }

    private fun openAddCoinPage() {
        startActivity(Intent(context, AddActivity::class.java))
    }

    /**
     * Shown only on view creation and hidden at each spin start. Nothing else shows them again, so
     * after the first spin the masks stay off for that view.
     */
    private fun showQuestionMasks() {
        player1_question_mask?.visibility = View.VISIBLE
        player2_question_mask?.visibility = View.VISIBLE
        player3_question_mask?.visibility = View.VISIBLE
    }

    private fun hideQuestionMasks() {
        player1_question_mask?.visibility = View.GONE
        player2_question_mask?.visibility = View.GONE
        player3_question_mask?.visibility = View.GONE
    }

    private fun hidePlayerInfo() {
        user1_info?.visibility = View.GONE
        message1?.visibility = View.GONE
        user2_info?.visibility = View.GONE
        message2?.visibility = View.GONE
        user3_info?.visibility = View.GONE
        message3?.visibility = View.GONE
    }

    /**
     * Called only from the third reel's idle listener once alignment ends. hidePlayerInfo runs at
     * view creation and at each spin start.
     */
    private fun showPlayerInfo() {
        user1_info?.visibility = View.VISIBLE
        message1?.visibility = View.VISIBLE
        user2_info?.visibility = View.VISIBLE
        message2?.visibility = View.VISIBLE
        user3_info?.visibility = View.VISIBLE
        message3?.visibility = View.VISIBLE
    }

    // Spins the three reels forward, each one starting a little later than the previous
    private fun advanceReels() {
        (firstReel!!.layoutManager as ScrollSpeedLinearLayoutManger).setScrollSpeedEnabled(true)
        (secondReel!!.layoutManager as ScrollSpeedLinearLayoutManger).setScrollSpeedEnabled(true)
        (thirdReel!!.layoutManager as ScrollSpeedLinearLayoutManger).setScrollSpeedEnabled(true)

        // Clears the previous result before the reels move, so the old set's buttons cannot be
        // tapped mid-spin.
        hideQuestionMasks()
        hidePlayerInfo()
        resetState()
        // With five-entry lists, the first spin moves the offsets from 0 to 30 and the second from
        // 30 to 60. The idle listeners then target 28 and 58.
        firstOffset += repeatCount * drawableLists!![0].size + drawableLists!![0].size
        secondOffset += repeatCount * drawableLists!![1].size + drawableLists!![1].size
        thirdOffset += repeatCount * drawableLists!![2].size + drawableLists!![2].size

        // Each adapter grows to its new offset before its reel is told to scroll toward it.
        firstAdapter?.setItemCount(firstOffset)
        secondAdapter?.setItemCount(secondOffset)
        thirdAdapter?.setItemCount(thirdOffset)

        firstReel?.smoothScrollToPosition(firstOffset)
        // The 200ms and 400ms delays stagger the starts, so the reels set off one after another
        // from left to right.
        secondReel?.postDelayed({
            secondReel?.smoothScrollToPosition(secondOffset)
        }, 200)
        thirdReel?.postDelayed({
            thirdReel?.smoothScrollToPosition(thirdOffset)
        }, 400)
    }

    private fun resetState() {
    }

    /**
     * Runs from bindViews on each view creation. It builds fresh lists and adapters, replacing any
     * from a previous view, while the offsets keep their values.
     */
    fun setupReelAdapters() {
        drawableLists = ArrayList()
        val list1: ArrayList<Int> = ArrayList()
        val list2: ArrayList<Int> = ArrayList()
        val list3: ArrayList<Int> = ArrayList()

        list1.add(R.drawable.show0)
        list1.add(R.drawable.show1)
        list1.add(R.drawable.show2)
        list1.add(R.drawable.show3)
        // The fifth entry holds -1 rather than a drawable id. With it, each list has five entries,
        // and advanceReels multiplies that size.
        list1.add(-1)

        list2.add(R.drawable.show4)
        list2.add(R.drawable.show5)
        list2.add(R.drawable.show6)
        list2.add(R.drawable.show7)
        list2.add(-1)

        list3.add(R.drawable.show8)
        list3.add(R.drawable.show9)
        list3.add(R.drawable.show10)
        list3.add(R.drawable.show11)
        list3.add(-1)

        drawableLists!!.add(list1)
        drawableLists!!.add(list2)
        drawableLists!!.add(list3)

        // Each reel gets its own adapter over its own list, so the reels can be sized and scrolled
        // independently.
        firstAdapter = SpinGirlAdapter(drawableLists!![0])
        secondAdapter = SpinGirlAdapter(drawableLists!![1])
        thirdAdapter = SpinGirlAdapter(drawableLists!![2])

        firstReel!!.adapter = firstAdapter
        secondReel!!.adapter = secondAdapter
        thirdReel!!.adapter = thirdAdapter
    }

    /**
     * Called at spin start, so the reels show the avatars from the most recent showGirls rather
     * than those of the set being revealed.
     */
    fun bindAvatarsAndLog() {
        firstAdapter?.setImageUrl(girl1?.avatar)
        secondAdapter?.setImageUrl(girl2?.avatar)
        thirdAdapter?.setImageUrl(girl3?.avatar)

        // One card-show event per girl, each in its own try, so one failure does not stop the
        // others. For a null girl, org.json's put with a null value removes author_id instead of
        // storing it.
        val show1 = JSONObject()
        try {
            show1.put("page_url", "Spin")
            show1.put("author_id", girl1?.authorId)
            show1.put("card_type", "author_card")
            UiLogReporter.instance.trackCardShow(show1)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val show2 = JSONObject()
        try {
            show2.put("page_url", "Spin")
            show2.put("author_id", girl2?.authorId)
            show2.put("card_type", "author_card")
            UiLogReporter.instance.trackCardShow(show2)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val show3 = JSONObject()
        try {
            show3.put("page_url", "Spin")
            show3.put("author_id", girl3?.authorId)
            show3.put("card_type", "author_card")
            UiLogReporter.instance.trackCardShow(show3)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun bindViews(view: View?) {
        // A null view skips all binding, leaving the reels, listeners and chooseSpinMode unset.
        if (view != null) {
            spinButton = view.findViewById(R.id.spin_btn)

            firstReel = view.findViewById(R.id.scroll1)
            secondReel = view.findViewById(R.id.scroll2)
            thirdReel = view.findViewById(R.id.scroll3)

            // The spin mode is chosen on each onViewCreated. Ad mode spins with no coin check.
            // Coin mode checks canSpin on every click. Otherwise the popup shows at once and the
            // button only opens the popup. It runs again after each spin and on UPDATE_TASK.
            chooseSpinMode = {
            if (presenter.shouldShowAd()) {
                // In ad mode the spin is counted through incrementSpinCount even when
                // drawableLists is null. The button is then disabled until the third reel settles.
                spinButton?.setText("Start Spin")
                spinButton?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {

                        val clickStartSpin = JSONObject()
                        try {
                            clickStartSpin.put(PropertyKeys.clickElementKey, "start_spin")
                            clickStartSpin.put(PropertyKeys.clickNameKey, "BUTTON")
                            clickStartSpin.put(PropertyKeys.clickActionKey, "SPIN")
                            clickStartSpin.put("page_url", "Spin")
                            UiLogReporter.instance.trackClick(clickStartSpin)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        presenter.incrementSpinCount()
                        if (drawableLists != null) {
                            spinButton?.setEnabled(false)
                            bindAvatarsAndLog()

                            try {
                                advanceReels()
                            } catch (e: Exception) {
                                Log.e("error", "spin", e)
                            }
                        }
                    }
                })
            } else if (presenter.hasEnoughCoins()) {
                // The label shows the configured cost per spin. canSpin is checked again at click
                // time, so a click made after the balance drops goes to the popup.
                spinButton?.setText(AppConfigManager.instance.coinsPerSpin.toString() + " Coins / Times")
                spinButton?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {

                        val clickStartSpin = JSONObject()
                        try {
                            clickStartSpin.put(PropertyKeys.clickElementKey, "start_spin")
                            clickStartSpin.put(PropertyKeys.clickNameKey, "BUTTON")
                            clickStartSpin.put(PropertyKeys.clickActionKey, "SPIN")
                            clickStartSpin.put("page_url", "Spin")
                            UiLogReporter.instance.trackClick(clickStartSpin)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        if (presenter.canSpin()) {
                            if (drawableLists != null) {
                                spinButton?.setEnabled(false)
                                bindAvatarsAndLog()
                                try {
                                    advanceReels()
                                } catch (e: Exception) {
                                    Log.e("error", "spin", e)
                                }
                            }
                        } else {
                            showNoCoinPopup()
                        }
                    }
                })
            } else {
                spinButton?.setOnClickListener { showNoCoinPopup() }
                // Posted, so from onViewCreated it shows once the anchor is in a window (and only
                // while the fragment is still added).
                spinButton?.post { if (isAdded) showNoCoinPopup() }
            }
            }
            // Runs once now. The third reel's listener and updateTimes run it again, and each run
            // replaces the button's label state and listener.
            chooseSpinMode()

            // Each reel needs its own manager. The listeners below capture them to switch the
            // scroll speed off once their reel is aligned.
            val firstManager = ScrollSpeedLinearLayoutManger(context).also {
                // Each manager is initialized before it is attached to its reel.
                it.initialize()
            }
            val secondManager = ScrollSpeedLinearLayoutManger(context).also {
                it.initialize()
            }
            val thirdManager = ScrollSpeedLinearLayoutManger(context).also {
                it.initialize()
            }

            // New managers replace those from any earlier view creation. The listeners below
            // capture these instances, not the reel's current manager.
            firstReel!!.layoutManager = firstManager
            secondReel!!.layoutManager = secondManager
            thirdReel!!.layoutManager = thirdManager

            firstScrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        // After the first spin this is 28. Speed stays enabled through the
                        // alignment scrolls and is switched off once scrollReelToPosition reports
                        // no more movement.
                        val targetPosition = firstOffset - 2
                        if (scrollReelToPosition(recyclerView, targetPosition)) {
                            return
                        } else {
                            firstManager.setScrollSpeedEnabled(false)
                        }
                    }
                }
            }

            secondScrollListener = object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val targetPosition = secondOffset - 2
                        if (scrollReelToPosition(recyclerView, targetPosition)) {
                            return
                        } else {
                            secondManager.setScrollSpeedEnabled(false)
                        }
                    }
                }
            }

            // The last reel to stop reveals the result and re-enables the button
            thirdScrollListener = object : RecyclerView.OnScrollListener() {
                // On the final idle it asks the presenter for the selected set, shows the player
                // info, and loads the next three girls for the following spin. It re-enables the
                // button and reruns chooseSpinMode, since this spin may have changed the ad or
                // coin state.
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        val targetPosition = thirdOffset - 2
                        if (scrollReelToPosition(recyclerView, targetPosition)) {
                            return
                        } else {
                            thirdManager.setScrollSpeedEnabled(false)
                            presenter.showSelectedGirl()
                            showPlayerInfo()
                            presenter.loadGirls()
                            spinButton?.setEnabled(true)
                            chooseSpinMode()
                        }
                    }
                }
            }

            // Added on every bindViews. onDestroyView removes them, so a reused reel does not
            // gather duplicate listeners across view recreations.
            firstReel?.addOnScrollListener(firstScrollListener!!)
            secondReel?.addOnScrollListener(secondScrollListener!!)
            thirdReel?.addOnScrollListener(thirdScrollListener!!)


            // The 3.5dp spacing must match the top inset used in scrollReelToPosition, or the
            // alignment step keeps producing a nonzero scrollBy. The reused root view keeps the
            // reels, so the decorations are added only once.
            if (firstReel?.itemDecorationCount == 0) {
            firstReel?.addItemDecoration(
                SpacingItemDecoration(
                    0,
                    AutoSizeUtils.dp2px(App.instance, 3.5f)
                )
            )
            secondReel?.addItemDecoration(
                SpacingItemDecoration(
                    0,
                    AutoSizeUtils.dp2px(App.instance, 3.5f)
                )
            )
            thirdReel?.addItemDecoration(
                SpacingItemDecoration(
                    0,
                    AutoSizeUtils.dp2px(App.instance, 3.5f)
                )
            )
            }

            // Adapters are attached last, after the layout managers, listeners and decorations are
            // in place.
            setupReelAdapters()
        }
    }

    /**
     * Runs on the main thread for each UPDATE_TASK event. The string payload is ignored and only
     * the button mode is recomputed. Before bindViews, chooseSpinMode is the empty default, so the
     * event does nothing.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("UPDATE_TASK")])
    fun updateTimes(ignore: String) {
        chooseSpinMode()
    }
}
