/*
 * Rewrites each outgoing OkHttp request before handing it down the chain. It first replaces the
 * User-Agent header, then adds device, app, locale and timestamp values chosen by the HTTP method
 * and the URL. URLs containing "buggyjs" also get an MD5 checksum over those values. The "kaiyan"
 * URLs, a fixed IP host and the host of ApiManager.BASE_URL get a longer device description, which
 * goes into the form body for POST. Other methods or URLs only get the header change, and the
 * companion holds the parameter names plus a helper that renders a request body as text.
 */
package lover.heart.date.sweet.sweetdate.net

import android.os.Build
import android.os.LocaleList
import com.umeng.analytics.MobclickAgent
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.utils.DeviceId
import lover.heart.date.sweet.sweetdate.utils.Md5Util
import okhttp3.FormBody
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import java.io.IOException
import java.util.Locale

class BaseInterceptor: Interceptor{
    override fun intercept(chain: Interceptor.Chain): Response {
        val orig = chain.request()

        // From API 24 up, the first entry of the user's locale list is used; below that, the
        // single default Locale. Every branch sends it as lower-case language and country joined
        // by "-", so en_US becomes "en-us".
        val locale: Locale
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            locale=LocaleList.getDefault()[0]
        }
        else{
            locale = Locale.getDefault()
        }

        val request: Request
        val builder: Request.Builder = orig.newBuilder()
        // If setting the header throws, for instance when the http.agent property is null and !!
        // fails, the error is reported to analytics and the request still goes out. By then
        // removeHeader has already run, so the original User-Agent is gone.
        try {
            // Only URLs containing the youtube get_video_info path get the fixed desktop browser
            // string; every other URL gets the platform's http.agent value.
            if (orig.url().toString().contains("www.youtube.com/get_video_info")) {
                builder.removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_6) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/74.0.3729.169 Safari/537.36")
            } else {
                builder.removeHeader("User-Agent").addHeader("User-Agent", System.getProperty("http.agent")!!)
            }
        } catch (e: Exception) {
            MobclickAgent.reportError(App.instance, e)
        }
        // The method check is an exact string match, so only GET and POST are rewritten; any other
        // method reaches the last else with just the header change.
        if (orig.method() == "GET") {
            if (orig.url().toString().contains("buggyjs")) {
                // One timestamp is read and reused, so the ts query value and the value hashed
                // into the checksum are identical.
                val ts =System.currentTimeMillis()
                // checksum source: method, path, device, bundle, version, locale, timestamp and salt
                val str = (("get"+orig.url().encodedPath()
                        +DeviceId.getDeviceId() +App.instance.getString(R.string.hel_name)+"1.0.11" +locale.language.toLowerCase()+"-"+locale.country.toLowerCase()
                        +ts.toString())
                        + "42")
                // The hashed input concatenates "get", the encoded path, device id, the hel_name
                // resource, "1.0.11", the locale, ts and the literal "42", e.g. "get/x" + id +
                // name + "1.0.11" + "en-us" + ts + "42".
                val checkSum = Md5Util.md5(str)
                // addQueryParameter appends, so a parameter of the same name already in the URL
                // stays and the name then appears twice.
                val requestUrl = orig.url().newBuilder()
                        .addQueryParameter(PARAM_VN, "1.0.11")
                        .addQueryParameter(PARAM_CLIENT_ID, DeviceId.getDeviceId().toString())
                        .addQueryParameter(PARAM_BUNDLEID, App.instance.getString(R.string.hel_name))
                        .addQueryParameter(PARAM_LOCALE, locale.language.toLowerCase()+"-"+locale.country.toLowerCase())
                        .addQueryParameter(PARAM_TS,ts.toString())
                        .addQueryParameter(PARAM_CHECKSUM, checkSum)
                        .build()
               request = builder.url(requestUrl).build()
            } else if (orig.url().toString().contains("kaiyan") || orig.url().toString().contains("203.0.113.200")
                    || orig.url().host() == HttpUrl.get(ApiManager.BASE_URL).host()) {
                // This branch adds no checksum, sends the package name as bundleId instead of the
                // hel_name resource, and uses clientId rather than deviceId. "Connection=close" is
                // added as a query parameter, so the HTTP Connection header is left as it was.
                val requestUrl = orig.url().newBuilder()
                        .addQueryParameter(KY_PARAM_VC, 11.toString())
                        .addQueryParameter(PARAM_VN, "1.0.11")
                        .addQueryParameter("deviceType", "android")
                        .addQueryParameter("deviceModel", Build.MODEL)
                        .addQueryParameter("deviceBrand", Build.BRAND)
                        .addQueryParameter("sdk", Build.VERSION.SDK_INT.toString())
                        .addQueryParameter(KY_PARAM_CLIENT_ID, DeviceId.getDeviceId().toString())
                        .addQueryParameter(PARAM_BUNDLEID, App.instance.getPackageName().toString())
                        .addQueryParameter(PARAM_LOCALE, String.format("%s-%s", locale.language.toLowerCase(), locale.country.toLowerCase()))
                        .addQueryParameter("Connection", "close")
                        .addQueryParameter(PARAM_TS, System.currentTimeMillis().toString())
                        .build()
                request = builder.url(requestUrl).build()
            } else {
                // GET URLs matching neither group keep their original query.
                request = builder.build()
            }
        } else if (orig.method() == "POST") {
            if (orig.url().toString().contains("buggyjs")) {
                val ts =System.currentTimeMillis()
                // checksum source: method, path, device, bundle, version, locale, timestamp and salt
                val str =(("post"+orig.url().encodedPath() ) +DeviceId.getDeviceId() +App.instance.getString(R.string.hel_name)+"1.0.11" +locale.language.toLowerCase()+"-"+locale.country.toLowerCase()
                        +ts.toString()) + App.instance.getString(R.string.sfs)
                // Unlike the GET checksum, the input here starts with "post" and ends with the sfs
                // string resource instead of "42".
                val checkSum = Md5Util.md5(str)
                // The original body is reused unchanged and is not part of the checksum; only the
                // URL gains the parameters.
                val requestbody = orig.body()
                val requestUrl = orig.url().newBuilder()
                        .addQueryParameter(PARAM_VN, "1.0.11")
                        .addQueryParameter(PARAM_CLIENT_ID, DeviceId.getDeviceId())
                        .addQueryParameter(PARAM_BUNDLEID, App.instance.getString(R.string.hel_name))
                        .addQueryParameter(PARAM_LOCALE, String.format("%s-%s", locale.language.toLowerCase(), locale.country.toLowerCase()))
                        .addQueryParameter(PARAM_TS, ts.toString())
                        .addQueryParameter(PARAM_CHECKSUM, checkSum)
                        .build()
                request = builder.url(requestUrl).post(requestbody).build()
            } else if (orig.url().toString().contains("kaiyan") || orig.url().toString().contains("203.0.113.200")
                    || orig.url().host() == HttpUrl.get(ApiManager.BASE_URL).host()) {
                val requestbody = orig.body()
                // Only form bodies are extended; JSON, multipart or other bodies to these hosts
                // are sent without the common fields.
                if (requestbody is FormBody) {
                    // copy the original form fields before appending the common ones
                    val newFormBody = FormBody.Builder()
                    // Names and values are copied in their already-encoded form, so they are not
                    // percent-encoded a second time.
                    for (i in 0 until requestbody.size()) {
                        newFormBody.addEncoded(requestbody.encodedName(i), requestbody.encodedValue(i))
                    }
                    // The common fields come after the copied ones, so a field the caller already
                    // sent appears twice in the body.
                    val requestUrl = newFormBody
                            .addEncoded(KY_PARAM_VC, 11.toString())
                            .addEncoded(PARAM_VN, "1.0.11")
                            .addEncoded("deviceType", "android")
                            .addEncoded("deviceModel", Build.MODEL)
                            .addEncoded("deviceBrand", Build.BRAND)
                            .addEncoded("sdk", Build.VERSION.SDK_INT.toString())
                            .addEncoded(KY_PARAM_CLIENT_ID, DeviceId.getDeviceId().toString())
                            .addEncoded(PARAM_BUNDLEID, App.instance.getPackageName().toString())
                            .addEncoded(PARAM_LOCALE, String.format("%s-%s", locale.language.toLowerCase(), locale.country.toLowerCase()))
                            .addEncoded("Connection", "close")
                            .addEncoded(PARAM_TS, System.currentTimeMillis().toString())
                            .build()
                    // post() swaps in the rebuilt body while the URL stays as it was.
                    request = builder.post(requestUrl).build()
                } else {
                    request = builder.build()
                }
            } else {
                request = builder.build()
            }
        } else {
            request = builder.build()
        }
        return chain.proceed(request)
    }

    companion object {
        internal val TAG = BaseInterceptor::class.java.simpleName
        internal val PARAM_VN = "vn"
        internal val PARAM_CHECKSUM = "checksum"
        internal val PARAM_BUNDLEID = "bundleId"
        internal val PARAM_CLIENT_ID = "deviceId"
        internal val PARAM_LOCALE = "locale"
        internal val PARAM_TS = "ts"
        /**
         * The vc and clientId names are used only for the kaiyan-style hosts; deviceId and
         * checksum only for "buggyjs" URLs.
         */
        internal val KY_PARAM_VC = "vc"
        internal val KY_PARAM_CLIENT_ID = "clientId"

        /**
         * Writes the body into an okio Buffer and reads it back as UTF-8. A null body gives "",
         * and an IOException gives the fixed text "did not work". The buffer is closed in finally,
         * after readUtf8 has already produced the string.
         */
        fun bodyToString(requestbody: RequestBody?): String {
            val mBuffer = Buffer()
            try {
                if (requestbody != null) {
                    requestbody.writeTo(mBuffer)
                } else {
                    return ""
                }
                return mBuffer.readUtf8()
            } catch (e: IOException) {
                return "did not work"
            } finally {
                mBuffer.close()
            }
        }
    }

}
