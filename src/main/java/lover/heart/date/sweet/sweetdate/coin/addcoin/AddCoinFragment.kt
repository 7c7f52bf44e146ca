/*
 * Shows the coin store screen: a list of purchasable coin packs read from a configured payload,
 * plus a one-time rating offer, where each row tap leads to a billing purchase, the store rating
 * page or a rewarded ad. onViewCreated calls initCoinList, which creates a BillingRepository,
 * starts its connection and fills the RecyclerView through a CoinAdapter. Billing callbacks and
 * RxBus events then show popups and refresh the displayed balance. Views are reached through a
 * per-fragment id cache that onDestroyView clears, and one loading dialog is reused while an ad
 * loads.
 */
package lover.heart.date.sweet.sweetdate.coin.addcoin

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.videochat.dateu.R
import com.zyyoona7.popup.EasyPopup

import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.coin.BillingRepository
import lover.heart.date.sweet.sweetdate.coin.CoinAdapter
import lover.heart.date.sweet.sweetdate.model.AddCoinModel
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.SpUtils
import lover.heart.date.sweet.sweetdate.utils.ThreadUtils
import lover.heart.date.sweet.sweetdate.utils.UiUtils
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.utils.prefs.AppSettings
import lover.heart.date.sweet.sweetdate.view.fragment.BaseFragment

class AddCoinFragment : BaseFragment() {
    companion object {
        /**
         * Passed to the billing repository and the adapter, and used as the page name for
         * tracking.
         */
        private val TAG = "Coin"
        fun newInstance(): AddCoinFragment = AddCoinFragment()
    }

    /**
     * Text view from the most recent error popup, set by showMessage so the message can be written
     * into it.
     */
    private var buyNumberView: AppCompatTextView? = null

    /**
     * Replaced by a new instance on every initCoinList call; buy taps reach it through
     * getCoinManager, so they always use the latest one.
     */
    private var coinManager: BillingRepository? = null

    private var loadingDialog: Dialog? = null

    /**
     * Makes repeated taps on the rating row open the store and schedule the reward only once; it
     * is reset only when launching the store fails.
     */
    private var rateStarted = false

    // Views are looked up once and kept until the view is destroyed
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Builds the rows in order: a "Buy Coins" header (type 1), one type 2 row per payload entry,
     * then a "Free Coins" header and a type 3 rating row when the rate button is enabled and no
     * rating has been recorded.
     */
    private fun initCoinList() {
        coinManager = BillingRepository(object : BillingRepository.BuyCallBack {
            override fun onPurchaseSuccess() {
                showSuccessPopup()
            }


            override fun onPurchaseError(reason: String) {
               showMessage(reason)
            }
        }, activity!!, TAG)

        //调用付款相关api
        coinManager?.popEnabled = true
        coinManager?.startConnection()

        val payloadText = AppConfigManager.instance.payloadText
        // The payload is a "|"-separated list of "id-coins-price" entries; for example "p1-100-2"
        // becomes a row named "100 Coins", priced "USD 2$", with num 100, price 2 and id p1.
        val billingRepositoryCoins=payloadText.split("|")

        var coins= arrayListOf<AddCoinModel>()
        if(billingRepositoryCoins.isNotEmpty()) {
            coins.add(AddCoinModel(1, "Buy Coins", "", 0,0, ""))
            for (billingRepositoryCoinsModel in billingRepositoryCoins) {
                val billingRepositoryCoinsListModel=billingRepositoryCoinsModel.split("-")
                if(billingRepositoryCoinsListModel.isNotEmpty()){
                        // An entry with fewer than three parts, or with a count or price that is
                        // not an integer, throws here and is logged and skipped, so the other
                        // entries still load.
                        try {
                            val name = "${billingRepositoryCoinsListModel[1].toInt()} Coins"
                            val price = "USD ${(billingRepositoryCoinsListModel[2].toInt())}$"
                            coins.add(AddCoinModel(2, name, price, billingRepositoryCoinsListModel[1].toInt(),billingRepositoryCoinsListModel[2].toInt(), billingRepositoryCoinsListModel[0]))
                        }catch (e:Exception){
                            Log.e("coins", "error", e)
                        }
                }
            }
        }

        //出现评价入口
        if (AppConfigManager.instance.rateButtonShow){

            //评价过就不再显示
            if(SpUtils.defaultInstance.getString(AppSettings.rateFlagKey, "")?.isEmpty()!!){
                // rateApp stores a non-empty rate flag, so these two rows are no longer added
                // after a rating.
                coins.add(AddCoinModel(1, "Free Coins", "", 0,0, ""))
                // The rating row carries the configured coinsPerRate as its num, and rateApp later
                // credits that amount.
                coins.add(AddCoinModel(3, "Give us 5 stars", "${AppConfigManager.instance.coinsPerRate} Coins", AppConfigManager.instance.coinsPerRate,0, ""))
            }
        }

        (findCachedViewById(R.id.coins_num) as AppCompatTextView).text = "Available coins:  ${AppConfigManager.instance.coins}  "
        (findCachedViewById(R.id.coin_list) as RecyclerView).adapter = CoinAdapter(1, coins, object : CoinAdapter.OnCoinAddListener {
            override fun onCoinAdded(addCoinModel: AddCoinModel) {
                // Taps are dispatched by row type; header rows (type 1) do nothing.
                when {
                    // The purchase starts with the entry id taken from the payload, and its
                    // outcome comes back through the BuyCallBack above.
                    addCoinModel.type == 2 -> getCoinManager()?.queryProduct(addCoinModel.id)

                    addCoinModel.type == 3 -> rateApp(addCoinModel)

                    addCoinModel.type == 4 -> showRewardAd(addCoinModel)
                }
            }
        }, TAG)
        (findCachedViewById(R.id.coin_list) as RecyclerView).layoutManager = LinearLayoutManager(context)

    }

    /**
     * Falls back to a toast when the fragment has no context, because the popup needs one.
     * Otherwise the popup is posted to the UI thread, so billing callbacks can call this.
     */
    private fun showSuccessPopup() {
        if (context == null) {
            MessageUtils.showToast("Get Coins success !")
            return
        }
        requireActivity().runOnUiThread {
            val popup = EasyPopup.create().setContentView(
                    context,
                    R.layout.popu_success)
                    .setFocusAndOutsideEnable(false)
                    .apply()
            popup?.findViewById<View>(R.id.ok)
                    ?.setOnClickListener {
                        popup!!.dismiss()
                    }
            // The popup is centered, with the coin count view as its anchor.
            popup?.showAtLocation(findCachedViewById(R.id.coins_num), Gravity.CENTER, 0, 0)
        }
    }

    /**
     * Explains what coins are for: as a toast when the fragment is detached, otherwise as a popup.
     */
    private fun showQuestionPopup() {
        if (context == null) {
            MessageUtils.showToast("1. send message with girls\n" +
                    "2. make a video call\n" + "3. unlock pictures or videos\n" + "4. block ads in DateU!")

            return
        }
        requireActivity().runOnUiThread {
            val popup = EasyPopup.create().setContentView(
                    context,
                    R.layout.popu_coin_question)
                    .setFocusAndOutsideEnable(false)
                    .apply()
            popup?.findViewById<View>(R.id.close)
                    ?.setOnClickListener { popup!!.dismiss() }
            popup?.showAtLocation(findCachedViewById(R.id.coins_num), Gravity.CENTER, 0, 0)
        }
    }
    fun getCoinManager(): BillingRepository? {
                return coinManager
            }

    fun getBuyNumberView(): AppCompatTextView? {
        return buyNumberView
    }

    fun dismissLoading() {
        loadingDialog?.dismiss()
    }

    fun showLoading() {
        // The dialog is created once and reused; context!! throws if the fragment is not attached.
        if(loadingDialog == null) {
            loadingDialog = UiUtils.createLoadingDialog(context!!, "", true)
        }
        loadingDialog?.show()
    }

    /**
     * Finds each view once per id and caches it. It returns null without caching when the fragment
     * has no view. A null entry counts as a miss, so an id that was not found is searched again on
     * the next call.
     */
    fun findCachedViewById(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

    /**
     * Called from onDestroyView, so a recreated view hierarchy never gets views from the old one.
     */
    override fun clearViewCache() {
        viewCache?.clear()
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.add_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after the view exists, because initCoinList finds the coin count and the list
        // through findCachedViewById.
        initCoinList()
        UiLogReporter.instance.trackPageShow(TAG)
        findCachedViewById(R.id.back)?.setOnClickListener {
            activity?.onBackPressed()
        }

        findCachedViewById(R.id.question)?.setOnClickListener {
            showQuestionPopup()
        }

    }

    /**
     * RxBus handler delivered on the main thread. The String payload is ignored, and the balance
     * is read again from AppConfigManager.
     */
    @Subscribe(tags = [Tag("UPDATE_TASK")], thread = EventThread.MAIN_THREAD)
    fun updateCoins(ignore: String) {
        (findCachedViewById(R.id.coins_num) as AppCompatTextView).text = "Available coins:  ${AppConfigManager.instance.coins}  "
    }

    /**
     * On a SHOW_SUCCESS event, refreshes the balance and the list, shows the success popup and
     * rebuilds the list. The rebuild also drops the rating rows once the rate flag is set.
     */
    @Subscribe(tags = [Tag("SHOW_SUCCESS")], thread = EventThread.MAIN_THREAD)
    fun updateTimes(ignore: String) {
        (findCachedViewById(R.id.coins_num) as AppCompatTextView).text = "Available coins:  ${AppConfigManager.instance.coins}  "

        if((findCachedViewById(R.id.coin_list) as RecyclerView?)?.adapter != null) {
            ((findCachedViewById(R.id.coin_list) as RecyclerView?)?.adapter as CoinAdapter).notifyDataSetChanged()
        }

        showSuccessPopup()
        initCoinList()
    }

    /**
     *
     * 显示购买错误提示信息
     *
     */
    private fun showMessage(message:String) {
        if (context == null) {
            MessageUtils.showToast(message)
            return
        }
        requireActivity().runOnUiThread {
            val popup = EasyPopup.create().setContentView(
                    context,
                    R.layout.popu_success
            )
                    .setFocusAndOutsideEnable(false)
                    .apply()
            popup?.findViewById<View>(R.id.ok)
                    ?.setOnClickListener {
                        popup!!.dismiss()
                    }
            // Reuses the success popup layout, but its buy_number_et text is replaced with the
            // error message.
            setBuyNumberView(popup?.findViewById<AppCompatTextView>(R.id.buy_number_et))
            getBuyNumberView()?.text = message
            popup?.showAtLocation(findCachedViewById(R.id.coins_num), Gravity.CENTER, 0, 0)
        }
    }
    fun setBuyNumberView(view: AppCompatTextView?) {
        this.buyNumberView = view
    }



    /**
     *
     * 调用google商店内评价功能
     *
     */
    private fun rateApp(model:AddCoinModel){
        // Ignores a second tap made before the flag and the list are updated.
        if (rateStarted) return
        rateStarted=true
        try {
            val uri = Uri.parse("market://details?id=" + App.instance.packageName)
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
            // The reward is credited two seconds after the store opens, whether or not a rating is
            // left.
            ThreadUtils.postDelayed(
                {
                    AppConfigManager.instance.addRateCoins(model.num)
                }, 2000L)
        } catch (e: Exception) {
            e.printStackTrace()
            // No store to rate in: the offer is kept and no coins are given.
            rateStarted = false
            return
        }
        // Any non-empty value marks the rating as done, and the initCoinList call that follows
        // leaves out the rating rows.
        SpUtils.defaultInstance.putString(AppSettings.rateFlagKey, "sdf",commit = true)
        initCoinList()
    }
    /**
     * Keeps the loading dialog up while the ad loads. Once the ad has loaded it is shown, and
     * onRewarded credits the row's num through addWatchAdCoins.
     */
    fun showRewardAd(addCoinModel:AddCoinModel) {
        showLoading()
        AppConfigManager.instance.loadAndShowAd(
                AppConfigManager.getAdPlacementKey(),
                context!!, object : com.google.android.gms.ads.reward.RewardedVideoAdListener {
            override fun onRewarded(rewardedVideoAd: com.google.android.gms.ads.reward.RewardItem?) {
                AppConfigManager.instance.addWatchAdCoins(addCoinModel.num)
                MessageUtils.showDebugToast("ad impression")
            }

            override fun onRewardedVideoAdOpened() {
            }

            // Load failure, loading, completion, closing and leaving the app each dismiss the
            // loading dialog.
            override fun onRewardedVideoAdFailedToLoad(errorCode: Int) {
                dismissLoading()
                MessageUtils.showToast("Load ad failed ,please try again")
            }

            override fun onRewardedVideoCompleted() {
                dismissLoading()
            }

            override fun onRewardedVideoStarted() {
            }

            override fun onRewardedVideoAdLoaded() {
                dismissLoading()
                // The dialog is closed before the loaded ad is shown.
                AppConfigManager.instance.showAd(AppConfigManager.getAdPlacementKey())
            }

            override fun onRewardedVideoAdClosed() {
                dismissLoading()
                MessageUtils.showDebugToast("ad onAdClosed")
            }

            override fun onRewardedVideoAdLeftApplication() {
                dismissLoading()
            }
        })
    }
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
