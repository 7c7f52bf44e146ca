/*
 * Shows a one-to-one chat with one author and turns user actions into calls on a
 * ChatDetailPresenter, which answers through the ChatDetailView methods overridden here. onCreate
 * reads the author id, name, avatar and greeting from the arguments and builds the presenter.
 * onViewCreated wires the views and asks for history, and for author data when no avatar came in;
 * onStop saves the message item and releases the presenter. Typed text and picked images become
 * ChatItem objects whose content is the Gson JSON of a ChatContentModel. A text goes out only on
 * the first-chat flag or with enough coins; otherwise a coin-purchase popup opens.
 */
package lover.heart.date.sweet.sweetdate.chat.detail

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.tbruyelle.rxpermissions2.RxPermissions
import com.videochat.dateu.R
import com.zyyoona7.popup.EasyPopup
import lover.heart.date.sweet.sweetdate.author.AuthorDetailActivity
import lover.heart.date.sweet.sweetdate.author.AuthorFragment
import lover.heart.date.sweet.sweetdate.coin.BillingRepository
import lover.heart.date.sweet.sweetdate.contract.ServiceFactory
import lover.heart.date.sweet.sweetdate.model.ChatContentModel
import lover.heart.date.sweet.sweetdate.model.ChatItem
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.DeviceId
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.ImagePool
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.SystemUtil
import lover.heart.date.sweet.sweetdate.utils.UiUtils
import lover.heart.date.sweet.sweetdate.utils.log.SensorsLogConst
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import lover.heart.date.sweet.sweetdate.view.chat.ChatAdapter
import lover.heart.date.sweet.sweetdate.view.activity.ChatImageActivity
import lover.heart.date.sweet.sweetdate.view.fragment.BaseFragment
import org.json.JSONObject

class ChatFragment : BaseFragment(), ChatDetailView {

    companion object {
        /**
         * Argument keys that callers must use when filling the Bundle given to newInstance;
         * onCreate reads the id as an Int and the other three as Strings.
         */
        const val argIdKey = "param1"
        const val argNameKey = "param2"
        const val argAvatarKey = "param3"
        /** Callers put the greeting ("like"/"hello") under this key. */
        const val argFromKey = "from"

        /**
         * The Bundle is attached as is; a null or id-less Bundle leaves authorId at 0, which makes
         * onCreate show a toast and finish the activity.
         */
        fun newInstance(args: Bundle?): ChatFragment {
            val fragment = ChatFragment()
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays uninitialized when authorId is 0, so any access then throws; onStop and onViewCreated
     * test authorId before touching it.
     */
    override lateinit var presenter: ChatDetailPresenter

    var authorId = 0
        private set

    private var nickname = ""

    private var avatar = ""

    /**
     * Holds the greeting kind ("like" or "hello") read by showChatGuide; empty means no automatic
     * greeting is sent.
     */
    private var initaction = ""

    /**
     * Readable from outside; a non-empty value makes both back paths set result code 4939 on the
     * activity before going back.
     */
    var fromSource = ""
        private set

    private val pageName = "Dialogue"

    /**
     * Kept across view re-creation so onCreateView hands back the same inflated layout instead of
     * inflating again.
     */
    private var rootView: View? = null

    /**
     * Index of the next free slot in tapTimes; checkMultiTap compares each tap with the tap stored
     * at tapIndex - 1.
     */
    private var tapIndex = 0

    private var tapTimes = LongArray(10)

    /**
     * Built once on the first limit popup and reused afterwards, so its purchase callbacks are the
     * ones registered that first time.
     */
    private var popupWindow: EasyPopup? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        authorId = arguments?.getInt(argIdKey) ?: 0
        nickname = arguments?.getString(argNameKey) ?: ""
        avatar = arguments?.getString(argAvatarKey) ?: ""
        // Reads the key with an empty default, so the value is "" when the argument is absent;
        // initaction below is only set when a value exists.
        fromSource = arguments?.getString(argFromKey, "")!!
        if (arguments?.getString(argFromKey) != null) {
            initaction = arguments?.getString(argFromKey) as String
        }
        // No presenter is built for id 0; the activity is asked to finish and the other lifecycle
        // methods return early.
        if (authorId == 0) {
            MessageUtils.showToast("wrong id")
            activity?.finish()
        } else {
            presenter = ChatDetailPresenterImpl(ServiceFactory.getChatDetailRepo(), this, authorId.toString())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_chat, container, false)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Reported on every resume, not only the first show.
        UiLogReporter.instance.trackPageShow(pageName)
    }

    override fun onStop() {
        // The message item is updated before release() so it is saved while the presenter is still
        // active. With an author id of 0 no presenter was made.
        if (authorId == 0) return super.onStop()
        // This order keeps updateMsgItem running while the presenter is still live.
        presenter.updateMsgItem()
        presenter.release()
        super.onStop()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (authorId == 0) return
        setupViews()
        // History is loaded after setupViews so the RecyclerView already has its ChatAdapter when
        // the results arrive.
        presenter.loadHistory()
        if (avatar.isEmpty()) {
            // Author data is fetched only when no avatar came in the arguments; showGirlInfo then
            // fills the title, icon and adapter avatar.
            presenter.loadGirlVideo()
        }
    }

    // Ten quick taps on the title set a stored flag and copy the device id to the clipboard
    private fun checkMultiTap() {
        // Trace: taps at 0, 300 and 700 ms fill slots 0 to 2; a gap over 500 ms from the previous
        // tap restarts the count with the current tap as the first.
        var currentTime = System.currentTimeMillis()
        if (tapTimes[0] == 0L) {
            tapTimes[0] = currentTime
            tapIndex = 1
            return
        }
        // Only the gap to the immediately preceding tap counts, so ten taps 400 ms apart still
        // succeed although they span 3.6 s.
        if (currentTime - tapTimes[tapIndex - 1] > 500) {
            //超時
            tapTimes = LongArray(10)
            tapTimes[0] = currentTime
            tapIndex = 1
            return
        }
        tapTimes[tapIndex] = currentTime
        tapIndex++
        if (tapIndex == 10) {
            //取值
            MessageUtils.showToast("success")
            tapTimes = LongArray(10)
            SpUtils.getInstance().putBoolean(AppSettings.KeyHolder.debugFlagKey, true, true)
            var id = "${DeviceId.getDeviceId()}\n${SpUtils.getInstance().getString(AppSettings.ValueHolder.fcmTokenKey)}"
            SystemUtil.copyToClipboard(context = context!!, text = id)
        }
    }

    private fun showChatLimitPopup(girl: Girl) {
        if (popupWindow == null) {
            val activity = activity!!
            // Only the dismiss listener and purchase callbacks act; the click listener is empty.
            popupWindow = UiUtils.showBuyCoinsPopup(activity = activity, girl = girl, pageName = pageName, title = "Free chat chances and coins has ran out!", buyName = "coinsPerChat",
                    clickListener = View.OnClickListener { }, dismissListener = PopupWindow.OnDismissListener {
                // Dismissing undoes the dimming applied by dimWindow before the popup was shown.
                restoreWindow()
            }, buyCallBack = object : BillingRepository.BuyCallBack {
                override fun onPurchaseSuccess() {
                    showCoinSuccessPopup()
                }

                override fun onPurchaseError(reason: String) {
                    showMessagePopup(reason)
                }

            })
        }
        // Dims on every show, including reuse of the stored popup, and is undone by the dismiss
        // listener.
        dimWindow()
        // The icon view serves only as the anchor giving a window token; Gravity.CENTER puts the
        // popup in the middle of that window.
        popupWindow?.showAtLocation(view?.findViewById<ImageView>(R.id.icon), Gravity.CENTER, 0, 0)
    }

    private var buyNumberView: AppCompatTextView? = null
    private fun showCoinSuccessPopup() {
        // With no attached context no popup can be built, so a toast is shown instead.
        if (context == null) {
            MessageUtils.showToast("Get Coins success !")
            return
        }
        // runOnUiThread runs at once on the main thread and otherwise posts, so this can be called
        // from the purchase callback whatever thread that uses.
        requireActivity().runOnUiThread {
            val popWindow = EasyPopup.create()
                    .setContentView(context, R.layout.popu_success) // 设置布局文件
                    .setFocusAndOutsideEnable(false)
            // apply() must run before findViewById so the content view exists to search.
            popWindow.apply()
            popWindow.findViewById<View>(R.id.ok)?.setOnClickListener {
                popWindow.dismiss()
            }
            popWindow.showAtLocation(view?.findViewById<ImageView>(R.id.icon), Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Uses the same layout as the success popup, but writes the failure reason into its
     * buy_number_et view.
     */
    private fun showMessagePopup(message: String) {
        if (context == null) {
            MessageUtils.showToast(message)
            return
        }
        requireActivity().runOnUiThread {
            val popWindow = EasyPopup.create()
                    .setContentView(context, R.layout.popu_success) // 设置布局文件
                    .setFocusAndOutsideEnable(false)
            popWindow.apply()
            popWindow.findViewById<View>(R.id.ok)?.setOnClickListener {
                popWindow.dismiss()
            }
            buyNumberView = popWindow.findViewById<AppCompatTextView>(R.id.buy_number_et)
            buyNumberView?.text = message
            popWindow.showAtLocation(view?.findViewById<ImageView>(R.id.icon), Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Passes the current avatar, which showGirlInfo may have replaced with the cached URL.
     */
    private fun openAuthorPage() {
        val bundle = Bundle()
        bundle.putInt(AuthorFragment.argAuthorIdKey, authorId)
        bundle.putString(AuthorFragment.argAvatarKey, avatar)
        val intent = Intent(context, AuthorDetailActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun openImage(item: ChatItem) {
        val intent = Intent(context, ChatImageActivity::class.java)
        intent.putExtra("data", item)
        startActivity(intent)
    }

    /**
     * Request code that ties the gallery pick started in showPayChat to the check in
     * onActivityResult.
     */
    private val pickImageRequestCode = 232
    fun setupViews() {
        requireView().findViewById<ImageView>(R.id.back)!!.setOnClickListener {
            if (fromSource.isNotEmpty()) {
                activity?.setResult(4939)
            }
            activity?.onBackPressed()
        }
        // Acts only on ACTION_UP so one back press does not fire twice on down and up; returning
        // true consumes the event.
        view?.setOnKeyListener { _, keyCode, event ->
            var result = false
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    if (fromSource.isNotEmpty()) {
                        activity?.setResult(4939)
                    }
                    activity?.onBackPressed()
                    result = true
                }
            }
            result
        }
        requireView().findViewById<TextView>(R.id.title)!!.let {
            it.text = nickname
            it.setOnClickListener {
                checkMultiTap()
            }
        }
        requireView().findViewById<AppCompatTextView>(R.id.tip)?.let {
            // The per-message price comes from AppConfigManager at the time the views are set up.
            it.text = "You have a free chance to send message. After that 1 message cost ${AppConfigManager.instance.coinsPerChat} coins"
        }
        // Resolves the avatar via ImagePool for this author; nothing is loaded when the result is
        // null or empty, but the click handler is set regardless.
        val url = ImagePool.getInstance().getOrCacheUrl(authorId, avatar)
        requireView().findViewById<ImageView>(R.id.icon)!!.let {
            if (null != url && url.isNotEmpty()) {
                GlideUtil.getRequests(it).load(url).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA).transform(CircleCrop()).into(it)
            }
            it.setOnClickListener {
                openAuthorPage()
            }
        }
        requireView().findViewById<ImageView>(R.id.photo)!!.setOnClickListener {
            val activity = requireActivity()
            val rxPermissions = RxPermissions(activity)
            // Storage permission is asked only when missing; either way presenter.checkPayment
            // runs once access is granted, and a refusal shows a toast.
            if (rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                presenter.checkPayment()
            } else {
                rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe {
                            if (it) {
                                presenter.checkPayment()
                            } else {
                                MessageUtils.showToast("We need storage permission\uff5e")
                            }
                        }
            }
        }
        requireView().findViewById<ImageView>(R.id.send)!!.setOnClickListener {
            val editText = requireView().findViewById<AppCompatEditText>(R.id.edit_msg)
            // An empty box or a missing EditText ends the tap without building a message.
            val text = editText?.text?.toString() ?: return@setOnClickListener
            if (text.isEmpty()) {
                return@setOnClickListener
            }
            val item = ChatItem()
            item.msgType = "text"
            // A fromId of "-1" is used for every message built by this fragment.
            item.fromId = "-1"
            val chatObject = ChatContentModel()
            chatObject.type = "text"
            chatObject.text = text
            val content = AppConfigManager.instance.gson?.toJson(chatObject)
            item.contentModel = chatObject
            item.content = content
            // Read on each non-empty send before the coin check; because of short-circuit ||,
            // hasEnoughCoins is only asked when this returns false.
            val firstChat = presenter.consumeFirstChatFlag()
            if (firstChat || presenter.hasEnoughCoins()) {
                if (firstChat) {
                    // The first-chat path uses sendMessage and skips the CHAT task event; paid
                    // sends use sendNewMessage and report the event.
                    presenter.sendMessage(item)
                } else {
                    presenter.sendNewMessage(item)

                    val obj = JSONObject()
                    try {
                        obj.put("author_id", authorId)
                        obj.put("page_url", pageName)
                        UiLogReporter.instance.trackTask(SensorsLogConst.Tasks.CHAT, obj)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The box is cleared and the list scrolled only when the message was actually
                // handed to the presenter.
                editText.setText("")
                val list = requireView().findViewById<RecyclerView>(R.id.list)!!
                (list.adapter as? ChatAdapter)?.itemCount?.let { it1 ->
                    list.scrollToPosition(it1 - 1)
                }
            } else {
                // No free chance and too few coins: the text stays in the box and the purchase
                // popup opens.
                showFreeChat()
            }
        }
        val rv = requireView().findViewById<RecyclerView>(R.id.list)!!
        rv.setLayoutManager(LinearLayoutManager(rv.context))
        // The adapter gets the author id as a string and the avatar known at setup time; later
        // avatar changes are pushed through updateAuthorAvatar.
        rv.setAdapter(ChatAdapter(authorId.toString(), avatar, object : ChatAdapter.OnItemClickListener {
            override fun onImageClick(msg: ChatItem) {
                openImage(msg)
            }

            override fun onAvatarClick(message: ChatItem) {
                openAuthorPage()
            }

            override fun onVideoClick(msg: ChatItem) {
                openImage(msg)
            }

        }))
    }

    override fun showNewMessage(msg: ChatItem) {
        val rv = requireView().findViewById<RecyclerView>(R.id.list)!!
        // Cast without a null check, so this assumes setupViews has already installed the
        // ChatAdapter.
        val adapter = rv.getAdapter() as ChatAdapter
        adapter.addMessage(msg)
    }

    override fun showMessageList(historyList: ArrayList<ChatItem>) {
        val rv = requireView().findViewById<RecyclerView>(R.id.list)!!
        val adapter = rv.getAdapter() as ChatAdapter?
        if (null == adapter) return
        // Older history goes before the current items; scrolling to historyList.size - 1 lands on
        // the last prepended item, e.g. position 19 after 20 items.
        adapter.prependHistory(historyList)
        if (historyList.size > 0) {
            rv.scrollToPosition(historyList.size - 1)
        }
    }

    override fun showMessageList(itemList: List<ChatItem>) {
        val rv = requireView().findViewById<RecyclerView>(R.id.list)!!
        // Posted to the RecyclerView's queue so the list swap and scroll run on the main thread
        // after pending work; a missing adapter skips it.
        rv.post {
            val adapter = rv.getAdapter() as ChatAdapter? ?: return@post
            adapter.setMessages(itemList)
            val pos = adapter.itemCount - 1
            rv.scrollToPosition(pos)
        }
    }

    override fun appendMessages(data: List<ChatItem>) {
        val rv = requireView().findViewById<RecyclerView>(R.id.list)!!
        rv.post {
            val adapter = rv.getAdapter() as ChatAdapter? ?: return@post
            // New items go at the end and the list scrolls to the last position so the newest
            // message shows.
            adapter.appendLatest(data)
            val pos = adapter.itemCount - 1
            rv.scrollToPosition(pos)
        }
    }

    override fun showGirlInfo(girlInfo: Girl) {
        // girlInfo.avatar is forced non-null; a null URL from ImagePool leaves the old avatar and
        // icon untouched while the title and adapter are still updated.
        val url = ImagePool.getInstance().getOrCacheUrl(authorId, girlInfo.avatar!!)
        if (null != url) {
            // Storing the URL here means later popups and author-page launches use it too.
            avatar = url
            requireView().findViewById<ImageView>(R.id.icon)!!.let {
                if (avatar.isNotEmpty()) {
                    GlideUtil.getRequests(it).load(avatar).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.DATA).transform(CircleCrop()).into(it)
                }
            }
        }
        requireView().findViewById<TextView>(R.id.title)!!.let {
            it.text = girlInfo.nickname
        }
        val rv = requireView().findViewById<RecyclerView>(R.id.list)!!
        val adapter = rv.getAdapter() as ChatAdapter
        adapter.updateAuthorAvatar(girlInfo)
    }

    override fun showFreeChat() {
        // The keyboard is hidden first so it does not cover the purchase popup.
        hideKeyboard()
        showChatLimitPopup(Girl(authorId, avatar))
    }

    override fun showChatGuide() {
        // Sends the greeting only when the arguments carried a from value and the presenter allows
        // chatting.
        if (initaction.isNotEmpty()) {
            if (presenter.checkCanChat()) {
                val model = ChatItem()
                model.fromId = "-1"
                val chatObject = ChatContentModel()
                model.msgType = "like"
                chatObject.type = "like"
                // Any value other than "like" or "hello" leaves the text unset while the message
                // is still sent with type "like".
                when (initaction) {
                    "like" -> chatObject.text = "Hi,$nickname! I liked you! Could u be my girl?"
                    "hello" -> chatObject.text = "Hi,$nickname! Nice to meet u!"
                }
                val content = AppConfigManager.instance.gson?.toJson(chatObject)
                model.contentModel = chatObject
                model.content = content
                presenter.sendMessage(model)
                // Saved after sending so the presenter records that the greeting went out.
                presenter.saveChatState()
            }
        }
    }

    override fun showPayChat() {
        val intent = Intent()
        intent.action = Intent.ACTION_PICK
        intent.type = "image/*"
        // The picked image returns through onActivityResult with pickImageRequestCode.
        startActivityForResult(intent, pickImageRequestCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks, other request codes and a null Intent are ignored.
        if (requestCode == pickImageRequestCode && resultCode == Activity.RESULT_OK && null != data) {
            val item = ChatItem()
            item.msgType = "image"
            item.fromId = "-1"
            val objContent = ChatContentModel()
            // The picked content URI string is stored as the image URL, not an uploaded address.
            objContent.setImageUrl(data.data.toString())
            objContent.type = "image"
            val content = AppConfigManager.instance.gson?.toJson(objContent)
            item.contentModel = objContent
            item.content = content
            // No coin check happens here; the paid path for images goes through
            // presenter.checkPayment before the picker opens.
            var firstChat = presenter.consumeFirstChatFlag()
            if (firstChat) {
                presenter.sendMessage(item)
            } else {
                presenter.sendNewMessage(item)

                val obj = JSONObject()
                try {
                    obj.put("author_id", authorId)
                    obj.put("page_url", pageName)
                    UiLogReporter.instance.trackTask(SensorsLogConst.Tasks.CHAT, obj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun hideKeyboard() {
        // The cast has no null branch, so a detached fragment reaching this line throws instead of
        // skipping.
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val windowToken = activity?.window?.decorView?.windowToken
        imm.hideSoftInputFromWindow(windowToken, 0)
    }

}
