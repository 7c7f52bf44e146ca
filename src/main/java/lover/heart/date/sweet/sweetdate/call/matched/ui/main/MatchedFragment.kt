/*
 * Shows the match screen for one Girl taken from the arguments, with a circle-cropped avatar,
 * name, age and a tip line, plus buttons to leave, open chat or start a video call. The video call
 * goes straight to PlayVideoActivity when AppConfigManager reports enough coins for
 * coinsPerVideoCall; otherwise a buy-coins popup is built once, cached and shown. Purchase results
 * return through BillingRepository.BuyCallBack and appear in a small popup on the UI thread, or as
 * a toast when the fragment has no context. readArguments must run before setupViews, because the
 * views and click handlers read girl and position.
 */
package lover.heart.date.sweet.sweetdate.call.matched.ui.main

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.videochat.dateu.R
import com.zyyoona7.popup.EasyPopup
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.call.play.PlayVideoActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatDetailActivity
import lover.heart.date.sweet.sweetdate.chat.detail.ChatFragment
import lover.heart.date.sweet.sweetdate.coin.BillingRepository
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.ImagePool
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.UiUtils
import lover.heart.date.sweet.sweetdate.view.fragment.BaseFragment
import me.jessyan.autosize.utils.AutoSizeUtils

class MatchedFragment : BaseFragment() {
    /**
     * Stays null when the arguments lack argGirlKey. In that case the views keep their layout
     * defaults, and taps on message and video call do nothing.
     */
    var girl: Girl? = null
        private set
    var buyNumberView: AppCompatTextView? = null
    private var popup: EasyPopup? = null
    /**
     * A value of -1 means no position extra was given, and it is forwarded unchanged to
     * PlayVideoActivity.
     */
    private var position: Int = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.matched_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readArguments()
        setupViews()
    }

    private fun readArguments() {
        if (arguments != null) {
            val obj = arguments!!.getSerializable(argGirlKey)
            if (obj != null) {
                // A Serializable of any other type stored under argGirlKey makes this cast throw
                // ClassCastException.
                this.girl = obj as Girl
            }
            this.position =
                arguments!!.getInt(PlayVideoActivity.positionExtraKey, -1)
        }
    }

    private fun setupViews() {
        if (girl != null) {
            // The URL comes from ImagePool, keyed by authorId, with an empty string passed when
            // avatar is null.
            val url = ImagePool.getInstance().getOrCacheUrl(girl!!.authorId, girl!!.avatar ?: "")
            // override fixes the decoded image at 40dp square, and DiskCacheStrategy.DATA keeps
            // the fetched source data on disk rather than the transformed result.
            GlideUtil
                .getRequests(App.instance)
                .load(url)
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .override(
                    AutoSizeUtils.dp2px(App.instance, 40f),
                    AutoSizeUtils.dp2px(App.instance, 40f)
                )
                .transform(CircleCrop())
                .into(requireView().findViewById<ImageView>(R.id.icon)!!)

            val nameTextView = requireView().findViewById<TextView>(R.id.name)
            nameTextView?.text = girl!!.nickname
            val ageTextView = requireView().findViewById<TextView>(R.id.age)
            ageTextView?.text = "" + girl!!.age
            val tipTextView = requireView().findViewById<TextView>(R.id.tip)
            tipTextView?.text = "You liked " + girl?.nickname + "！Try a call now!"
        }

        val continueTipView = requireView().findViewById<TextView>(R.id.continue_tip)
        continueTipView?.setOnClickListener {
            // The activity reference is null once the fragment is detached, so the finish call is
            // guarded.
            if (activity != null) {
                activity!!.finish()
            }
        }

        val messageView: ImageView? = requireView().findViewById(R.id.message)
        messageView?.setOnClickListener {
            if (girl != null) {
                showChatDetail(girl!!)
            }
        }
        val videoCallView: ImageView? = requireView().findViewById(R.id.video_call)
        videoCallView?.setOnClickListener {
            if (girl != null) {
                val config = AppConfigManager.instance
                // Affordability is checked by config key name, the same key string later handed to
                // the buy popup.
                if (config.canAfford("coinsPerVideoCall")) {
                    openVideoCall(girl!!)
                } else {
                    showCoinPopup(girl!!)
                }
            }
        }

    }

    /**
     * Builds and shows the popup inside runOnUiThread; without a context it falls back to a toast.
     */
    private fun showSuccessPopup() {
        if (context == null) {
            MessageUtils.showToast("Get Coins success !")
        } else {
            requireActivity().runOnUiThread {
                val successPopup: EasyPopup? = EasyPopup.create()
                    .setContentView(context, R.layout.popu_success)
                    .setFocusAndOutsideEnable(false)
                    .apply()
                val okView: View? = successPopup?.findViewById(R.id.ok)
                okView?.setOnClickListener { successPopup!!.dismiss() }
                successPopup?.showAtLocation(
                    view?.findViewById<ConstraintLayout>(R.id.name_layout),
                    Gravity.CENTER,
                    0,
                    0
                )
            }
        }
    }

    /**
     * The popup is created only on the first call and reused afterwards, so the girl and price
     * text captured in the first build stay fixed. dimWindow runs on every show, and the dismiss
     * listener calls restoreWindow, so the two calls pair up for each display.
     */
    private fun showCoinPopup(girl: Girl) {
        if (popup == null) {
            popup = UiUtils.showBuyCoinsPopup(activity!!, girl,
                "author",
                "${AppConfigManager.instance.coinsPerVideoCall} coins",
                "coinsPerVideoCall",
                View.OnClickListener {
                    // A tap in the popup opens the video call directly, without a second coin
                    // check here.
                    openVideoCall(girl)
                },
                PopupWindow.OnDismissListener {
                    restoreWindow()
                },
                object : BillingRepository.BuyCallBack {
                    override fun onPurchaseSuccess() {
                        showSuccessPopup()
                    }

                    override fun onPurchaseError(reason: String) {
                        showPopup(reason)
                    }
                }
            )
        }
        dimWindow()
        if (popup != null) {
            popup!!.showAtLocation(
                view?.findViewById<AppCompatTextView>(R.id.name),
                Gravity.CENTER, 0, 0
            )
        }
    }

    /**
     * Reuses the success layout and writes the failure reason into its buy_number_et view, also
     * keeping that view in buyNumberView.
     */
    private fun showPopup(message: String) {
        if (context == null) {
            MessageUtils.showToast(message)
        } else {
            requireActivity().runOnUiThread {
                val messagePopup: EasyPopup? = EasyPopup.create()
                    .setContentView(context, R.layout.popu_success)
                    .setFocusAndOutsideEnable(false)
                    .apply()

                val okView: View? = messagePopup?.findViewById(R.id.ok)
                okView?.setOnClickListener { messagePopup!!.dismiss() }
                buyNumberView = messagePopup?.findViewById(R.id.buy_number_et)
                buyNumberView?.text = message
                messagePopup?.showAtLocation(
                    view?.findViewById<ConstraintLayout>(R.id.name_layout),
                    Gravity.CENTER,
                    0,
                    0
                )
            }
        }
    }

    /**
     * Opens chat with the girl's id, name and avatar under ChatFragment's keys, and marks the
     * source as like.
     */
    private fun showChatDetail(girl: Girl) {
        val intent = Intent(
            context,
            ChatDetailActivity::class.java
        )
        val bundle = Bundle()
        bundle.putInt(ChatFragment.argIdKey, girl.authorId)
        bundle.putString(ChatFragment.argNameKey, girl.nickname)
        bundle.putString(ChatFragment.argAvatarKey, girl.avatar)
        bundle.putString(ChatFragment.argFromKey, "like")
        intent.putExtras(bundle)
        startActivity(intent)
    }

    private fun openVideoCall(girl: Girl) {
        val intent = Intent(
            context,
            PlayVideoActivity::class.java
        )
        // The Girl is sent as a Serializable extra, together with the position received in the
        // arguments.
        intent.putExtra(PlayVideoActivity.girlExtraKey, girl)
        intent.putExtra(PlayVideoActivity.positionExtraKey, position)
        startActivity(intent)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val argGirlKey = "arg_girl"

        /**
         * The bundle becomes the fragment's arguments as it is, so a null bundle leaves
         * readArguments with nothing to read.
         */
        fun newInstance(bundle: Bundle?): MatchedFragment {
            val fragment = MatchedFragment()
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
