/*
 * Sells coin packages through the Play Billing client: a shared cache parsed from a config string
 * maps each SKU to its coin model, queryProduct connects if needed and looks up one SKU's details,
 * and each product returned launches the purchase flow. Purchase results arrive in
 * onPurchasesUpdated, or from queryPurchases after setup succeeds, and go through
 * processPurchases, which checks signatures and consumes each verified purchase. A successful
 * consume credits the coins of the cached model. Progress and failures are sent as tracking
 * events, and when popEnabled is set the BuyCallBack is told the outcome. startConnection or
 * queryProduct must run before any other billing call, since the client is lateinit.
 */
package lover.heart.date.sweet.sweetdate.coin

import android.app.Activity
import android.util.ArrayMap
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.model.AddCoinModel
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import lover.heart.date.sweet.sweetdate.utils.log.SensorsLogConst.Tasks
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements both billing listener interfaces itself, so the same instance receives connection
 * state and purchase updates; pageUrl is attached to every tracking event it sends.
 */
class BillingRepository(
    buyCallBack: BuyCallBack,
    private val activity: Activity,
    private val pageUrl: String
) : PurchasesUpdatedListener ,
    BillingClientStateListener {

    /**
     * Assigned only in initBillingClient; queryPurchases, launchBillingFlow and consumePurchases
     * use it directly and throw UninitializedPropertyAccessException if neither startConnection
     * nor queryProduct has run.
     */
    private lateinit var playStoreBillingClient: BillingClient

    /**
     * Set in init and only used when popEnabled is true.
     */
    private val buyCallBack: BuyCallBack?
    var retryCount = 0
    /**
     * Gates both BuyCallBack notifications and the PURCHASE_POP tracking events; with false, the
     * caller hears nothing of success or failure.
     */
    var popEnabled: Boolean = false

    /**
     * A single process-wide object shared by every BillingRepository, so parsing a new config
     * changes lookups for all instances.
     */
    object SkuModelCache {
        private val skuIds = ArrayList<String>()
        private val modelMap = ArrayMap<String, AddCoinModel>()
        val modelList = ArrayList<AddCoinModel>()

        // Entries are "sku-coins-price", separated by '|'.
        fun parseSkuConfig(skuConfig: String?) {
            // A null config leaves the previous cache as it is.
            if (skuConfig != null) {
                // The cache holds the packages of this config only.
                skuIds.clear()
                modelMap.clear()
                modelList.clear()

                val addCoinModels = ArrayList<AddCoinModel>()
                // Example: "coinA-100-5|coinB-550-20" yields two models, the first being
                // AddCoinModel(2, "100 Coins", "USD 5$", 100, 5, "coinA").
                val split = skuConfig.split("|")
                if (split.isNotEmpty()) {
                    for (s in split) {
                        val singleSku = s.split("-")
                        if (singleSku.isNotEmpty()) {
                            try {
                                // The id is added before the numbers are parsed, so an entry such
                                // as "coinC-abc-5" leaves coinC in skuIds while the
                                // NumberFormatException skips its model; an entry with fewer than
                                // three parts throws IndexOutOfBoundsException and is skipped the
                                // same way.
                                skuIds.add(singleSku[0])
                                val addCoinModel = AddCoinModel(2, "${singleSku[1].toInt()} Coins", "USD ${singleSku[2].toInt()}$", singleSku[1].toInt(), singleSku[2].toInt(), singleSku[0])
                                addCoinModels.add(addCoinModel)
                                modelList.add(addCoinModel)
                                // A repeated id overwrites its map entry but appears twice in
                                // modelList.
                                modelMap[singleSku[0]] = addCoinModel
                            }catch (e: Exception){
                                Log.e("sku", "init sku error", e)
                            }
                        }
                    }
                }
            }
        }

        /**
         * Returns null for ids absent from the current config; callers pass that null on, and the
         * logs then carry no coin count.
         */
        fun getModelBySku(sku: String): AddCoinModel? {
            return modelMap[sku]
        }
    }

    companion object {
        private const val TAG = "BillingRepository"
    }

    init {
        this.buyCallBack = buyCallBack
    }

    /**
     * Returns true when a connection attempt was started; that attempt's result arrives later in
     * onBillingSetupFinished.
     */
    private fun startConnectionIfNeeded(): Boolean {
       if (playStoreBillingClient.isReady){
           return false
       }else{
           playStoreBillingClient.startConnection(this)
           return true
       }
    }

    /**
     * Builds a new client on every call, replacing any earlier one, with pending purchases enabled
     * and this object as the purchase listener.
     */
    private fun initBillingClient() {
        val builder = BillingClient.newBuilder(App.instance)
        builder.enablePendingPurchases()
        builder.setListener(this)
        playStoreBillingClient = builder.build()
        startConnectionIfNeeded()
    }

    fun startConnection() {
        initBillingClient()
    }

    /**
     * On OK it re-reads owned purchases so any not yet consumed get verified, consumed and
     * credited; every other code goes to reportPurchaseFailure with "-1" for coin count and order
     * id.
     */
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        when(billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                queryPurchases()
            }
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                reportPurchaseFailure("Ops! BILLING_UNAVAILABLE!"+billingResult.responseCode+billingResult.debugMessage, "-1", "-1", billingResult.responseCode.toString())
            }
            else -> {
                reportPurchaseFailure("Ops! some thing went wrong!"+billingResult.responseCode+billingResult.debugMessage, "-1", "-1", billingResult.responseCode.toString())
            }
        }

    }

    /**
     * Reconnects only if the client reports not ready; there is no retry limit on this path.
     */
    override fun onBillingServiceDisconnected() {
        startConnectionIfNeeded()
    }

    /**
     * Uses the client's synchronous queryPurchases and a set to drop duplicates; a null result
     * leaves the set empty, so processPurchases has nothing to do.
     */
    fun queryPurchases() {
        val uniqueInappPurchases = HashSet<Purchase>()
        val queryPurchasesAsyncInapp =  playStoreBillingClient.queryPurchases(BillingClient.SkuType.INAPP)
        "queryPurchasesAsync INAPP results: ${queryPurchasesAsyncInapp?.purchasesList?.size}"
            .also { result -> }
        queryPurchasesAsyncInapp?.purchasesList?.let(uniqueInappPurchases::addAll)
        processPurchases(uniqueInappPurchases)
    }


    /**
     * Connects when no client exists or the current one is not ready, then queries details only if
     * the client is ready at that moment. Because startConnection completes asynchronously, a call
     * made before setup has finished does not query the SKU.
     */
    fun queryProduct(skuID: String) {

        if (::playStoreBillingClient.isInitialized) {
            if (!playStoreBillingClient.isReady){
                initBillingClient()
            }
        }else{
            initBillingClient()
        }

        if (playStoreBillingClient.isReady){
            querySkuDetails(BillingClient.SkuType.INAPP, listOf(skuID))
        }
    }

    /**
     * Each call launches a coroutine on Dispatchers.Default in its own new scope, so it returns at
     * once and separate batches run independently.
     */
    private fun processPurchases(purchases: Set<Purchase>) =
        CoroutineScope(Job() + Dispatchers.Default).launch {
            val validPurchases = HashSet<Purchase>(purchases.size)
            "processPurchases newBatch content $purchases".also { result -> }
            for (purchase in purchases) {
                // Only PURCHASED entries with a valid signature move on; PENDING ones show a toast
                // and are neither consumed nor credited; any other state is ignored.
                when (purchase.purchaseState) {
                    Purchase.PurchaseState.PURCHASED -> {
                        if (verifyPurchase(purchase)) {
                        validPurchases.add(purchase)
                        }
                    }
                    Purchase.PurchaseState.PENDING -> {
                        "Received a pending purchase of SKU: ${purchase.sku}".also { result -> }
                        MessageUtils.showToast("Received a pending purchase, please wait or try again")
                    }
                }
            }
            val consumables = ArrayList<Purchase>()
            val nonConsumables = ArrayList<Purchase>()
            // Only purchases whose sku is non-null go on to consumePurchases.
            validPurchases.forEach { purchase ->
                if (purchase.sku != null) {
                    consumables.add(purchase)
                } else {
                    nonConsumables.add(purchase)
                }
            }
            "processPurchases consumables content $consumables".also { result -> }
            "processPurchases non-consumables content $nonConsumables".also { result -> }
            consumePurchases(consumables)
        }

    private fun verifyPurchase(purchase: Purchase): Boolean {
        // Checks originalJson against the signature with the key held by BillingSecurity; a false
        // result drops the purchase without any report.
        return BillingSecurity.verifyPurchase(
            BillingSecurity.publicKeyBase64,
            purchase.originalJson,
            purchase.signature
        )
    }

    /**
     * Queries the SKU details for the given ids and starts the billing flow for every SKU found.
     */
    private fun querySkuDetails(skuType: String, skuIdsList: List<String>) {
        // Logs one request event per id before the asynchronous query; ids missing from the cache
        // log with no task_status.
        for (skuId in skuIdsList) {
            logRequestProductInfo(getModelBySku(skuId))
        }
        val params = SkuDetailsParams.newBuilder()
            .apply {
                setSkusList(skuIdsList)
                setType(skuType)
            }.build()
        "querySkuDetailsAsync for $skuType".also { result -> }
        playStoreBillingClient.querySkuDetailsAsync(params
        ) { billingResult, products ->
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    // An OK response with no products is treated as a failure; getModelBySku("-1")
                    // finds a model only if the config has an entry with that id.
                    if (products.isNullOrEmpty()) {
                        logRequestProductFailure(getModelBySku("-1"), "${billingResult.responseCode}${billingResult.debugMessage}")
                        reportPurchaseFailure("Ops! Something goes wrong!"+billingResult.responseCode+billingResult.debugMessage, "-1", "-1", billingResult.responseCode.toString())
                    } else {
                        // Each returned product launches its own billing flow on the activity
                        // given to the constructor.
                        for (product in products) {
                            logRequestProductInfo(getModelBySku(product.sku))
                            launchBillingFlow(activity, product)
                        }
                    }
                }
                else -> {
                    Log.e(TAG, billingResult.debugMessage)
                    logRequestProductFailure(getModelBySku("-1"), "${billingResult.responseCode}${billingResult.debugMessage}")
                    reportPurchaseFailure("Ops! Query something goes wrong!"+billingResult.responseCode+billingResult.debugMessage, "-1", "-1", billingResult.responseCode.toString())
                }
            }
        }
    }


    /**
     * Logs the product title, not the sku, as task_status; the outcome of the flow is delivered to
     * onPurchasesUpdated.
     */
    fun launchBillingFlow(activity: Activity, skuDetails: SkuDetails) {
        logPurchaseStart(skuDetails.title)
        val billingFlowParams = BillingFlowParams.newBuilder()
            .apply {
                setSkuDetails(skuDetails)
            }.build()
        playStoreBillingClient.launchBillingFlow(activity, billingFlowParams)
    }

    /**
     * Handles results of flows started by launchBillingFlow; purchases may be null, mainly on
     * error codes.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                if (purchases != null) {
                    purchases.forEach {
                        logPurchaseStart(it.sku)
                    }
                    processPurchases(purchases.toSet())
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                logPurchaseFailure(getModelBySku("-1"), "USER_CANCELED")
                reportPurchaseFailure("Ops! You canceled ~"+billingResult.responseCode+billingResult.debugMessage, "-1", "-1", billingResult.responseCode.toString())
            }
            // For a consumable, an owned item is one bought but not yet consumed, so re-querying
            // lets processPurchases consume and credit it, which makes the SKU purchasable again.
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                purchases?.forEach {
                    logPurchaseFailure(getModelBySku(it.sku), "ITEM_ALREADY_OWNED")
                }
                billingResult.debugMessage
                queryPurchases()
            }
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                // Reconnects up to three times using the shared retryCount; after that it reports
                // only when purchases is non-null, so a null list ends with no report.
                if (retryCount < 3){
                    retryCount++
                    startConnectionIfNeeded()
                }else if (purchases != null){
                    purchases.forEach {
                        logPurchaseFailure(getModelBySku(it.sku), "SERVICE_DISCONNECTED")
                    }
                    reportPurchaseFailure("Ops! SERVICE_DISCONNECTED"+billingResult.responseCode+billingResult.debugMessage, "-1", "-1", billingResult.responseCode.toString())
                }
            }
            else -> {
                // Both branches send the same failure report; the non-null branch also logs one
                // failure event per purchase sku.
                if (purchases == null){
                    logPurchaseFailure(getModelBySku("-1"), "ELSE")
                    reportPurchaseFailure("Ops! Something went wrong ~"+billingResult.responseCode+billingResult.debugMessage, "-1", "-1", billingResult.responseCode.toString())
                }else{
                    purchases.forEach {
                        logPurchaseFailure(getModelBySku(it.sku), "ELSE")
                    }
                    reportPurchaseFailure("Ops! Something went wrong ~"+billingResult.responseCode+billingResult.debugMessage, "-1", "-1", billingResult.responseCode.toString())
                }
                billingResult.debugMessage
            }
        }
    }

    /**
     * Runs on Dispatchers.Default, so onPurchaseSuccess is called off the main thread. Coins are
     * credited only when the sku is in SkuModelCache, and addOrderCoins gets the order id with the
     * coin count; an unknown sku has already been consumed and gets no credit.
     */
    private fun disburseConsumableEntitlements(purchase: Purchase) = CoroutineScope(Job() + Dispatchers.Default).launch {
        MessageUtils.showDebugToast("purchase success${purchase.sku}")
        getModelBySku(purchase.sku)?.let {
            AppConfigManager.instance.addOrderCoins(
                it.num, purchase.orderId,
                "buy"
            )
            if (popEnabled){
                buyCallBack?.onPurchaseSuccess()
                val popProduct = JSONObject()
                try {
                    popProduct.put("task_result", "success")
                    popProduct.put("library", purchase.orderId)
                    popProduct.put("page_url", pageUrl)
                    popProduct.put("task_status", it.num)
                    UiLogReporter.instance.trackTask(Tasks.PURCHASE_POP, popProduct)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }


    /**
     * Each consume is asynchronous and gets its own ConsumeListener carrying the purchase, so
     * results may arrive in any order.
     */
    private fun consumePurchases(purchases: List<Purchase>) {
        purchases.forEach { it ->
            logConfirmPurchase(getModelBySku(it.sku))
            "handleConsumablePurchasesAsync foreach it is $it".also { result -> }
            val params =
                ConsumeParams.newBuilder()
                    .apply {
                        setPurchaseToken(it.purchaseToken)
                    }.build()
            playStoreBillingClient.consumeAsync(params, ConsumeListener(it, this))
        }
    }

    /**
     * Coins are credited only after Play confirms the consume with OK; SERVICE_DISCONNECTED
     * retries by re-querying all owned purchases, within the shared three-try budget.
     */
    private inner class ConsumeListener(private val purchase: Purchase, private val repo: BillingRepository): ConsumeResponseListener {
        override fun onConsumeResponse(billingResult: BillingResult, outToken: String?) {
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    logPurchaseConfirmed(getModelBySku(purchase.sku))
                    disburseConsumableEntitlements(purchase)
                }
                BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> {
                    if (repo.retryCount < 3) {
                        repo.retryCount++
                        repo.queryPurchases()
                    } else {
                        logConfirmPurchaseFailure(getModelBySku(purchase.sku), "consume  fail:" + billingResult.responseCode + billingResult.debugMessage)
                        // taskStatus is the cached coin count as text, or "null" when the sku is
                        // unknown, since concatenating a null value with a string gives "null".
                        reportPurchaseFailure("Ops! SERVICE_DISCONNECTED" + billingResult.responseCode + billingResult.debugMessage, "" + getModelBySku(purchase.sku)?.num, purchase.orderId, billingResult.responseCode.toString())
                    }
                }
                else -> {
                    logConfirmPurchaseFailure(getModelBySku(purchase.sku), "consume fail:" + billingResult.responseCode + billingResult.debugMessage)
                    reportPurchaseFailure("Ops! Something goes wrong!" + billingResult.responseCode + billingResult.debugMessage, "" + getModelBySku(purchase.sku)?.num, purchase.orderId, billingResult.responseCode.toString())
                }
            }
        }
    }

    private fun getModelBySku(sku: String): AddCoinModel? = SkuModelCache.getModelBySku(sku)


    /**
     * Does nothing unless popEnabled is true; taskStatus and library carry the coin count and
     * order id, or "-1" when no purchase is involved.
     */
    private fun reportPurchaseFailure(toastMsg: String, taskStatus: String, library: String, errorCode: String) {
        if (popEnabled){
            buyCallBack?.onPurchaseError(toastMsg)
            val popProduct = JSONObject()
            try {
                popProduct.put("task_result", "failed")
                popProduct.put("library", library)
                popProduct.put("fail_reason", errorCode)
                popProduct.put("page_url", pageUrl)
                popProduct.put("task_status", taskStatus)
                UiLogReporter.instance.trackTask(Tasks.PURCHASE_POP, popProduct)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Implemented by the caller; onPurchaseError receives the composed message, which includes the
     * response code and debug text.
     */
    interface BuyCallBack {
        fun onPurchaseSuccess()
        fun onPurchaseError(toastStr: String)
    }

    /**
     * When model is null, org.json's put with a null value removes the key, so the event carries
     * no task_status.
     */
    fun logRequestProductInfo(model: AddCoinModel?) {
        val pageLoad = JSONObject()
        try {
            pageLoad.put("task_status", model?.num)
            pageLoad.put("page_url", pageUrl)
            UiLogReporter.instance.trackTask(Tasks.REQUEST_PRODUCT_INFORMATION, pageLoad)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun logRequestProductFailure(model: AddCoinModel?, reason: String) {
        val pageLoad = JSONObject()
        try {
            pageLoad.put("task_status", model?.num)
            pageLoad.put("page_url", pageUrl)
            pageLoad.put("fail_reason", reason)
            pageLoad.put("task_result", "fail")
            UiLogReporter.instance.trackTask(Tasks.REQUEST_PRODUCT_INFORMATION, pageLoad)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }


    /**
     * Receives a product title from launchBillingFlow but a sku from onPurchasesUpdated, both
     * stored under task_status.
     */
    fun logPurchaseStart(sku: String) {
        val pageLoad = JSONObject()
        try {
            pageLoad.put("task_status", sku)
            pageLoad.put("page_url", pageUrl)
            UiLogReporter.instance.trackTask(Tasks.PURCHASE, pageLoad)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun logPurchaseFailure(model: AddCoinModel?, reason: String) {
        val pageLoad = JSONObject()
        try {
            pageLoad.put("fail_reason", reason)
            pageLoad.put("task_result", "fail")
            pageLoad.put("task_status", model?.num)
            pageLoad.put("page_url", pageUrl)
            UiLogReporter.instance.trackTask(Tasks.PURCHASE, pageLoad)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sent once a consume returns OK, just before the coins are credited.
     */
    fun logPurchaseConfirmed(model: AddCoinModel?) {
        val pageLoad = JSONObject()
        try {
            pageLoad.put("task_status", model?.num)
            pageLoad.put("page_url", pageUrl)
            pageLoad.put("task_result", "success")
            UiLogReporter.instance.trackTask(Tasks.CONFIRM_PURCHASE, pageLoad)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Sent before each consume request; logPurchaseConfirmed or logConfirmPurchaseFailure reports
     * the outcome under the same task.
     */
    fun logConfirmPurchase(model: AddCoinModel?) {
        val pageLoad = JSONObject()
        try {
            pageLoad.put("task_status", model?.num)
            pageLoad.put("page_url", pageUrl)
            UiLogReporter.instance.trackTask(Tasks.CONFIRM_PURCHASE, pageLoad)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * fail_reason holds the response code and debug message joined into one string.
     */
    fun logConfirmPurchaseFailure(model: AddCoinModel?, reason: String) {
        val pageLoad = JSONObject()
        try {
            pageLoad.put("fail_reason", reason)
            pageLoad.put("task_result", "fail")
            pageLoad.put("task_status", model?.num)
            pageLoad.put("page_url", pageUrl)
            UiLogReporter.instance.trackTask(Tasks.CONFIRM_PURCHASE, pageLoad)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
