/*
 * Holds a single Retrofit-generated Api over OkHttp and wraps its calls in RxJava chains that do
 * network work on the IO scheduler and deliver results on the Android main thread. Every request
 * passes through BaseInterceptor and HttpEventListener, with 10-second connect, write and read
 * timeouts, and response bodies go to NullOnEmptyConverterFactory before Gson. Some methods hand
 * back the Observable or subscribe the caller's Observer. Others subscribe internally, react only
 * to response code 0 by posting RxBus events or showing a toast, and drop errors. The api property
 * is shared state that update replaces, so only calls built afterwards use the new base URL.
 */
package lover.heart.date.sweet.sweetdate.net

import com.hwangjr.rxbus.RxBus
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import lover.heart.date.sweet.sweetdate.model.CommonResponse
import lover.heart.date.sweet.sweetdate.model.ConfigModel
import lover.heart.date.sweet.sweetdate.model.GirlList
import lover.heart.date.sweet.sweetdate.model.HistoryListModel
import lover.heart.date.sweet.sweetdate.model.MsgListModel
import lover.heart.date.sweet.sweetdate.model.SendModel
import lover.heart.date.sweet.sweetdate.model.VideoCallListModel
import lover.heart.date.sweet.sweetdate.model.VideoListModel
import lover.heart.date.sweet.sweetdate.net.api.Api
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.UdidUtils
import lover.heart.date.sweet.sweetdate.utils.MessageUtils
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiManager {
    /**
     * Milliseconds, so 10000 is 10 seconds, applied separately to connect, write and read.
     */
    internal val DEFAULT_TIMEOUT = 10000L
    // The backend is set by the system property dateu.api.url; the placeholder is the default.
    var BASE_URL: String = System.getProperty("dateu.api.url", "http://api.example")
    /**
     * Only code in this module can reassign it; in this file init sets it first and update later
     * replaces it.
     */
    var api: Api
        internal set

    init {
        val httpClientBuilder = OkHttpClient.Builder()
            .addInterceptor(BaseInterceptor())
            .eventListenerFactory(HttpEventListener.FACTORY)
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
        // Retrofit asks converters in the order they were added, so NullOnEmptyConverterFactory
        // sees each response body before Gson does.
        api = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClientBuilder.build())
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(CustomGson.getGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Api::class.java)
    }

    /**
     * Sends an "increase" with the order id and type; the coins value sent is whatever
     * AppConfigManager holds at call time, not a sum with num.
     */
    fun addTimes(num: Int, orderId: String, type: String) {
        api.updateNum(UdidUtils.udid(),
            num,
            AppConfigManager.instance.coins,
            "increase", orderId, type)
            .retry(5)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<CommonResponse> {
                // retry(5) above resubscribes after a failure, re-running the HTTP call, so one
                // addTimes can send up to six requests with the same order id.
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: CommonResponse) {
                    if (t.code == 0) {
                        // Only code 0 refreshes listeners; a type of "rate" additionally triggers
                        // SHOW_SUCCESS, so any other type posts just UPDATE_TASK.
                        RxBus.get().post("UPDATE_TASK", "s")
                        if (type == "rate") {
                            RxBus.get().post("SHOW_SUCCESS", "s")
                        }
                    }
                }

                // Reached only after all retries fail; nothing is posted, so listeners see no
                // change.
                override fun onError(e: Throwable) {
                }

            })
    }

    /**
     * Fire-and-forget: the caller supplies the udid here, unlike the other writes that read
     * UdidUtils, and both result and errors are discarded.
     */
    fun chatToAuthor(authorId: String, msg: String, udid: String) {
        api.msgAuthor(udid, authorId, msg)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<CommonResponse> {
                override fun onComplete() {}
                override fun onSubscribe(d: Disposable) {}

                override fun onNext(t: CommonResponse) {
                }

                override fun onError(e: Throwable) {
                }
            })
    }

    /**
     * Same endpoint as addTimes but "decrease" with an empty order id and no retry, so one failed
     * request is never repeated and UPDATE_TASK is not posted.
     */
    fun consumeTimes(num: Int, type: String) {
        api.updateNum(UdidUtils.udid(),
            num,
            AppConfigManager.instance.coins,
            "decrease", "", type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<CommonResponse> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                }

                override fun onNext(t: CommonResponse) {
                    if (t.code == 0) {
                        RxBus.get().post("UPDATE_TASK", "s")
                    }
                }

                override fun onError(e: Throwable) {
                }

            })
    }

    /**
     * Returns a cold Observable; no request goes out until the caller subscribes, and the caller
     * owns disposal.
     */
    fun fetchChatList(page: Int, pageSize: Int): Observable<MsgListModel> = api.getMsgList(page, pageSize)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())

    fun fetchChatListMsg(start: Int, count: Int, page: Int, time: Long, limit: Int): Observable<HistoryListModel> =
        api.getLatestMsg(start, count, page, time, limit)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    /**
     * Same endpoint as loadGirlsList but with a caller-chosen page size.
     */
    fun fetchSpin(page: Int, pageSize: Int, observer: Observer<GirlList>) {
        api.fetchGirls(page, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    fun loadConfig(observer: Observer<ConfigModel>) {
        api.fetchConfig()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    fun loadGirlsList(page: Int, observer: Observer<GirlList>) {
        // Page size is fixed at 4, so page 3 asks for items from the third block of four.
        api.fetchGirls(page, 4)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    fun loadGirlsVideo(
        girlId: Int,
        page: Int,
        pageSize: Int,
        observer: Observer<VideoListModel>,
        type: Int
    ) {
        // Arguments go to the API as girlId, page, pageSize, type, in the same order as the
        // parameters.
        api.fetchVideoList(girlId, page, pageSize, type)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    fun loadVideoCallList(page: Int, pageSize: Int, observer: Observer<VideoCallListModel>) {
        api.fetchCallVideoList(page, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    fun reportAuthor(id: Int, reason: String, extra: String?) {
        api.reportAuthor(id, reason, extra)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<CommonResponse> {
                override fun onComplete() {

                }

                override fun onSubscribe(d: Disposable) {
                }

                // Because of observeOn, the toast is shown on the main thread; a nonzero code or
                // an error shows nothing.
                override fun onNext(t: CommonResponse) {
                    if (t.code == 0) {
                        MessageUtils.showToast("report success ~")
                    }
                }

                override fun onError(e: Throwable) {

                }


            })
    }

    /**
     * The udid is inserted first and toId moves ahead of type and content, so the API's argument
     * order differs from this method's.
     */
    fun sendMsg(content: String, type: String, toId: Int): Observable<SendModel> =
        api.sendMsg(UdidUtils.udid(),
            toId,
            type,
            content)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

    fun unlockGirl(girlId: Int, observer: Observer<CommonResponse>) {
        api.unlockGirl(UdidUtils.udid(), girlId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(observer)
    }

    // Rebuilds the HTTP client and API against a new base URL
    fun update(str: String) {
        // BASE_URL must change before the builder runs because baseUrl reads it; if the string
        // cannot be parsed, baseUrl throws after BASE_URL has changed, and api stays on the old
        // client.
        BASE_URL = str
        val httpClientBuilder = OkHttpClient.Builder()
            .addInterceptor(BaseInterceptor())
            .eventListenerFactory(HttpEventListener.FACTORY)
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.MILLISECONDS)
        // Mirrors the chain in init; both must stay in step, or requests made after update will
        // behave differently from those made at startup.
        api = Retrofit.Builder()
            .baseUrl(BASE_URL)
            .client(httpClientBuilder.build())
            .addConverterFactory(NullOnEmptyConverterFactory())
            .addConverterFactory(GsonConverterFactory.create(CustomGson.getGson()))
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(Api::class.java)
    }
}
