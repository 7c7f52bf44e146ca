/*
 * Shows a list of girls passed in the fragment arguments and handles the adapter's taps. Row and
 * chat taps open ChatDetailActivity with the girl's id, nickname and avatar, then report a
 * chat_card click. A video-call tap opens a coin popup whose confirm button starts
 * PlayVideoActivity. The arguments are read in onCreate, so onCreateView builds the adapter from
 * that list. Purchase results from the popup open a success or message popup anchored at rootView,
 * or only a toast when the fragment has no context.
 */
package lover.heart.date.sweet.sweetdate.call

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R
import com.zyyoona7.popup.EasyPopup
import java.io.Serializable
import lover.heart.date.sweet.sweetdate.call.play.PlayVideoActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.coin.BillingRepository
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.UiUtils
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.view.fragment.BaseFragment
import org.json.JSONObject

/**
 * Shows the list of girls from the call history.
 */
class GirlHistoryFragment : BaseFragment() {

    /**
     * columnCount is never changed in this class, so onCreateView always takes the
     * LinearLayoutManager branch.
     */
    private var columnCount = 1

    private var girls: ArrayList<Girl> = ArrayList()
    /**
     * Set in onCreateView and used as the anchor for every popup this fragment shows.
     */
    var rootView: View? = null

    private val pageUrl = "History"
    private var popup: EasyPopup? = null
    /**
     * The popup is built for the girl tapped, so its call goes to her. Every call dims the window
     * before showing it.
     */
    private fun showVideoCallPopup(girl: Girl?) {
            // The confirm listener starts a call only for a non-null girl. The dismiss listener
            // undoes the dimming done below, and purchase results go to the success popup or the
            // message popup.
            popup = UiUtils.showBuyCoinsPopup(activity!!, girl,
                    pageUrl,
                    AppConfigManager.instance.coinsPerVideoCall.toString() + " coins",
                    "coinsPerVideoCall",
                    View.OnClickListener {
                        girl?.let {
                            startVideoCall(it)
                        }
                    },
                    PopupWindow.OnDismissListener { restoreWindow() },
                    object : BillingRepository.BuyCallBack {
                        override fun onPurchaseSuccess() {
                            showSuccessPopup()
                        }

                        override fun onPurchaseError(reason: String) {
                            showMessage(reason)
                        }
                    })
        dimWindow()
        popup?.showAtLocation(rootView, Gravity.CENTER, 0, 0)
    }

    private fun startVideoCall(girl: Girl) {
        // The whole girl is passed as an extra, and -1 is put under positionExtraKey.
        val intent = Intent(context, PlayVideoActivity::class.java)
        intent.putExtra(PlayVideoActivity.girlExtraKey, girl)
        intent.putExtra(PlayVideoActivity.positionExtraKey, -1)
        startActivity(intent)
    }

    private fun readArguments() {
        arguments?.let {
            // Callers must put an ArrayList<Girl> under ARG_GIRLS. A missing value or one
            // of another type makes this cast throw.
            girls = it.getSerializable(ARG_GIRLS) as ArrayList<Girl>
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the arguments here fills girls before onCreateView builds the adapter from it.
        readArguments()
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_girlhistory_list, container, false)

        // Set the adapter
        if (rootView is RecyclerView) {
            // The layout manager and adapter are set only when the inflated root is itself a
            // RecyclerView; otherwise the root is returned with no list.
            with(rootView as RecyclerView) {
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                // The adapter gets a copy of girls, so later changes to the fragment's list do not
                // reach the rows.
                adapter = GirlHistoryAdapter(ArrayList(girls), listener)
            }
        }
        return rootView
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Initialised when the fragment is constructed, so it already exists when onCreateView hands
     * it to the adapter.
     */
    private val listener: ItemListener = object : ItemListener {
        override fun onItemClick(item: Serializable?) {
            // Assumes the adapter always passes a Girl; any other Serializable makes this cast
            // throw.
            val girl = item as Girl
            val intent = Intent(context, ChatDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putInt(ChatFragment.argIdKey, girl.authorId)
            bundle.putString(ChatFragment.argNameKey, girl.nickname)
            bundle.putString(ChatFragment.argAvatarKey, girl.avatar)
            intent.putExtras(bundle)
            startActivity(intent)

            // The click report is built after the activity starts. An error while building or
            // sending it is only printed and does not undo the navigation.
            val jsonObject = JSONObject()
            try {
                jsonObject.put(
                        PropertyKeys.clickElementKey, "CARD"
                )
                jsonObject.put(
                        PropertyKeys.clickActionKey, "REDIRECT"
                )
                jsonObject.put(
                        "page_url", pageUrl
                )
                jsonObject.put(
                        "card_type", "chat_card"
                )
                jsonObject.put(
                        "author_id", girl.authorId
                )

                UiLogReporter.instance.trackClick(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }


        }

        override fun onVideoCallClick(girl: Girl) {
            showVideoCallPopup(girl)
        }

        // Opens the same screen with the same extras as onItemClick and sends an identical click
        // event, so the log cannot tell these two taps apart.
        override fun onChatClick(item: Girl) {
            val intent = Intent(context, ChatDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putInt(ChatFragment.argIdKey, item.authorId)
            bundle.putString(ChatFragment.argNameKey, item.nickname)
            bundle.putString(ChatFragment.argAvatarKey, item.avatar)
            intent.putExtras(bundle)
            startActivity(intent)

            val jsonObject = JSONObject()
            try {
                jsonObject.put(
                        PropertyKeys.clickElementKey, "CARD"
                )
                jsonObject.put(
                        PropertyKeys.clickActionKey, "REDIRECT"
                )
                jsonObject.put(
                        "page_url", pageUrl
                )
                jsonObject.put(
                        "card_type", "chat_card"
                )
                jsonObject.put(
                        "author_id", item.authorId
                )

                UiLogReporter.instance.trackClick(jsonObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    companion object {
        const val ARG_GIRLS = "column-count"

        /**
         * The bundle is stored as given; it must hold the girl list under ARG_GIRLS, which
         * readArguments casts.
         */
        fun newInstance(arguments: Bundle?): GirlHistoryFragment {
            val fragment = GirlHistoryFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    var messageView: AppCompatTextView? = null


    /**
     * Without a context only a toast is shown. Otherwise the popup is built inside runOnUiThread,
     * so it works from whichever thread the purchase callback uses.
     */
    private fun showSuccessPopup() {
        if (context == null) {
            MessageUtils.showToast(
                    "Get Coins success !"
            )
            return
        }

        requireActivity().runOnUiThread {
            val popup = EasyPopup.create()
                    .setContentView(context, R.layout.popu_success)
                    .setFocusAndOutsideEnable(false)
                    .apply()
            // Only the OK button dismisses this popup, because setFocusAndOutsideEnable(false) is
            // set.
            popup?.findViewById<View>(R.id.ok)?.setOnClickListener {
                popup!!.dismiss()
            }
            popup?.showAtLocation(rootView, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Uses the success popup's layout and writes the message into its buy_number_et view; without
     * a context the message is shown as a toast instead.
     */
    private fun showMessage(message: String) {
        if (context == null) {
            MessageUtils.showToast(message)
            return
        }
        requireActivity().runOnUiThread {
            val popup = EasyPopup.create()
                    .setContentView(context, R.layout.popu_success)
                    .setFocusAndOutsideEnable(false)
                    .apply()
            popup?.findViewById<View>(R.id.ok)?.setOnClickListener {
                popup!!.dismiss()
            }
            messageView = popup?.findViewById(R.id.buy_number_et)
            messageView?.setText(message)

            popup?.showAtLocation(rootView, Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Callbacks that the adapter calls with the tapped girl; onItemClick takes a Serializable,
     * which the receiver casts back to Girl.
     */
    interface ItemListener {
        fun onItemClick(item: Serializable?)
        fun onVideoCallClick(girl: Girl)
        fun onChatClick(item: Girl)
    }
}
