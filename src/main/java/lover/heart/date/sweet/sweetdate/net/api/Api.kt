/*
 * Declares the app's HTTP endpoints as a Retrofit interface, with each method returning an RxJava
 * Observable. Methods marked @FormUrlEncoded send their @Field arguments as a form-encoded POST
 * body, while @Query arguments are appended to the url of GET requests. Methods with a bare @GET
 * take the full target through @Url, so callers can fetch arbitrary files or pages. The companion
 * holds a base address and a set of paths that only the companion itself can reassign.
 */
package lover.heart.date.sweet.sweetdate.net.api

import io.reactivex.Observable
import lover.heart.date.sweet.sweetdate.model.AuthorMsgListModel
import lover.heart.date.sweet.sweetdate.model.CommonResponse
import lover.heart.date.sweet.sweetdate.model.ConfigModel
import lover.heart.date.sweet.sweetdate.model.DetailRequest
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.GirlList
import lover.heart.date.sweet.sweetdate.model.HistoryListModel
import lover.heart.date.sweet.sweetdate.model.MsgListModel
import lover.heart.date.sweet.sweetdate.model.SendModel
import lover.heart.date.sweet.sweetdate.model.VideoCallListModel
import lover.heart.date.sweet.sweetdate.model.VideoListModel
import okhttp3.ResponseBody
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

interface Api {

    companion object {
        /**
         * Public getter and private setter: other code can read the base address, but only the
         * companion can change it.
         */
        var API_ = "https://api.example"
            private set

        /**
         * Each path begins with "/", so joining it to API_ gives a full url such as API_ +
         * "/v1/settings".
         */
        var SETTING = "/v1/settings"
            private set
        var FREE_COINS = "/v1/task/free_coins"
            private set
        var DAILY_CHECK = "/v1/task/daily_check_in"
            private set
        var DAILY_CHECK_PROGRESS = "/v1/task/daily_check_in/progress"
            private set
        var WITHDRAW_HISTORY = "/v1/withdrawal/history"
            private set
        var WITHDRAW = "/v1/withdrawal"
            private set
        var SHARE_TASK = "/v1/task/share"
            private set
        var AD_TASK = "/v1/task/ad"
            private set
    }

    /**
     * The path starts with "/", so Retrofit resolves it against the host root of the base url and
     * drops any path the base url carries.
     */
    @FormUrlEncoded
    @POST("/api/v1/device/token/dateU/refresh")
    fun refreshToken(@Field("token") token: String,
                     @Field("clientId") clientId: String): Observable<CommonResponse>

    @GET("/api/v1/device/chat/load")
    fun fetchConfig(): Observable<ConfigModel>


    @GET("/api/v1/chat/girl/list")
    fun fetchGirls(@Query("start") start: Int,
                   @Query("num") num: Int): Observable<GirlList>


    @GET("/api/v1/girl/info")
    fun fetchVideoList(@Query("start") start: Int,
                       @Query("num") num: Int,
                       @Query("authorId") authorId: Int,
                       @Query("videoId") videoId: Int): Observable<VideoListModel>

    @FormUrlEncoded
    @POST("/api/v1/chat/girl/unlock")
    fun unlockGirl(@Field("clientId") clientId: String,
                   @Field("authorId") authorId: Int): Observable<CommonResponse>

    @Streaming
    @GET
    fun downloadPicFromNet(@Url fileUrl: String): Observable<ResponseBody>

    @Streaming
    @GET
    fun fetchVideoInfo(@Url fileUrl: String): Observable<ResponseBody>

    @FormUrlEncoded
    @POST("/api/v1/chat/msg/receive")
    fun msgAuthor(@Field("clientId") clientId: String,
                  @Field("authorId") authorId: String,
                  @Field("msg") msg: String): Observable<CommonResponse>

    @FormUrlEncoded
    @POST("/api/v1/chat/block/author")
    fun reportAuthor(@Field("authorId") authorId: Int,
                     @Field("blockType") blockType: String,
                     @Field("msg") msg: String?): Observable<CommonResponse>

    /**
     * The Kotlin parameter curCoin is sent under the form name "curCoins"; the server receives the
     * field names, not the parameter names.
     */
    @FormUrlEncoded
    @POST("/api/v1/chat/update/num")
    fun updateNum(@Field("clientId") clientId: String, @Field("num") num: Int, @Field("curCoins") curCoin: Int, @Field("action") action: String, @Field("orderId") orderId: String,
                  @Field("coinType") coinType: String): Observable<CommonResponse>

    @GET("/api/third/account/data")
    fun fetchAuthorList(@Query("channel") channel: String): Observable<AuthorMsgListModel>

    /**
     * Overloads the four-argument sendMsg below by argument count; the two post to different paths
     * and return different types.
     */
    @FormUrlEncoded
    @POST("/api/third/account/crawlData")
    fun sendMsg(@Field("clientId") clientId: String,
                @Field("authorId") authorId: Int,
                @Field("data") data: String): Observable<CommonResponse>

    @GET
    fun getDetail(@Url url: String): Observable<ResponseBody>

    /**
     * Same bare-url GET as getDetail, but the body is converted into DetailRequest instead of
     * being returned raw.
     */
    @GET
    fun getInsDetail(@Url url: String): Observable<DetailRequest>

    @GET("/api/v1/chat/video/list")
    fun fetchCallVideoList(@Query("start") start: Int,
                           @Query("num") num: Int): Observable<VideoCallListModel>

    /**
     * Returns the nested Girl.ResourceListBean type directly rather than a list wrapper.
     */
    @GET("/api/v1/chat/girl/videoCall")
    fun getVideoCallGirl(@Query("authorId") authorId: Int,
                         @Query("outerVideoId") outerVideoId: Int): Observable<Girl.ResourceListBean>


    @GET("/api/v1/message/list")
    fun getMsgList(@Query("start") start: Int,
                   @Query("num") num: Int): Observable<MsgListModel>


    @GET("/api/v1/message/user/historyDetail")
    fun getHistoryDetail(): Observable<HistoryListModel>

    /**
     * start and num page the results; lastMsgId is a Long, so ids beyond Int range can be passed
     * here.
     */
    @GET("/api/v1/message/user/latestMsg")
    fun getLatestMsg(@Query("start") start: Int,
                     @Query("num") num: Int,
                     @Query("chatId") chatId: Int,
                     @Query("lastMsgId") lastMsgId: Long,
                     @Query("anotherId") anotherId: Int): Observable<HistoryListModel>


    @FormUrlEncoded
    @POST("/api/v1/message/user/sendMsg")
    fun sendMsg(@Field("clientId") clientId: String,
                @Field("anotherId") anotherId: Int,
                @Field("type") type: String,
                @Field("content") content: String): Observable<SendModel>

    @FormUrlEncoded
    @POST("/api/v1/message/user/readMsg")
    fun readMsg(@Field("clientId") clientId: String,
                @Field("anotherId") anotherId: Int,
                @Field("chatId") chatId: Int,
                @Field("latestMsgId") latestMsgId: Int): Observable<CommonResponse>

}
