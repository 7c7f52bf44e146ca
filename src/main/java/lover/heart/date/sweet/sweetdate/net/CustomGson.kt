/*
 * Provides one lazily built Gson whose DetailModel deserializer reads the "__typename" field to
 * pick a concrete class. Video and picture-slide types are parsed as VideoDetailModel or
 * PicSlideCarDetailModel, and every other type as a plain DetailModel. The first getGson call
 * builds and caches the instance, and later calls return it.
 */
package lover.heart.date.sweet.sweetdate.net

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.reflect.TypeToken
import lover.heart.date.sweet.sweetdate.model.DetailModel
import lover.heart.date.sweet.sweetdate.model.PicSlideCarDetailModel
import lover.heart.date.sweet.sweetdate.model.VideoDetailModel
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import java.lang.reflect.Type

object CustomGson {
    private var gson: Gson? = null

    fun getGson(): Gson {
        if (gson == null) {
            val builder = GsonBuilder()
            val type = TypeToken.get(DetailModel::class.java).type
            builder.registerTypeAdapter(type, object : JsonDeserializer<DetailModel> {
                @Throws(JsonParseException::class)
                override fun deserialize(json: JsonElement?, typeOfT: Type, context: JsonDeserializationContext): DetailModel? {
                    // A JSON value that is not an object makes asJsonObject throw an
                    // IllegalStateException instead of returning null.
                    if (json == null) return null
                    // A missing "__typename" gives a null type. targetClass is local, so parses on
                    // other threads don't change it.
                    val type = json.asJsonObject.get("__typename")?.asString
                    var targetClass: Class<*>? = DetailModel::class.java
                    // A missing or empty type, "GraphImage" or any unlisted type falls through and
                    // is parsed as a plain DetailModel.
                    if (!TextUtils.isEmpty(type) && type != null) {
                        when (type) {
                            DetailModel.VIDEO -> {
                                targetClass = VideoDetailModel::class.java
                                // Calling getGson() again does not loop back into this adapter,
                                // because registerTypeAdapter binds it to DetailModel's exact type
                                // only, so subclasses use Gson's reflective parsing.
                                return getGson().fromJson(json, targetClass!!) as VideoDetailModel
                            }
                            DetailModel.PIC_SLIDE_CAR -> {
                                targetClass = PicSlideCarDetailModel::class.java
                                return getGson().fromJson(json, targetClass!!) as PicSlideCarDetailModel
                            }

                            DetailModel.PIC -> {

                            }
                        }

                    }

                    // plain DetailModel is parsed without this adapter to avoid re-entering it
                    return AppConfigManager.instance.gson.fromJson(json, targetClass!!) as DetailModel
                }
            })
            // Once created, the instance is cached in gson, so the adapter is registered only
            // once.
            gson = builder.create()
        }
        return gson!!
    }
}
