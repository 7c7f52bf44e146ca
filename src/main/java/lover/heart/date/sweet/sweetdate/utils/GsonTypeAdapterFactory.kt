package lover.heart.date.sweet.sweetdate.utils

import com.google.gson.Gson
import com.google.gson.TypeAdapter
import com.google.gson.TypeAdapterFactory
import com.google.gson.reflect.TypeToken

/**
 * Registered on AppConfigManager's Gson. It adds no adapter of its own: returning null for a type
 * leaves that type to Gson's built-in adapters.
 */
class GsonTypeAdapterFactory<T> : TypeAdapterFactory {
    override fun <R : Any?> create(gson: Gson, type: TypeToken<R>): TypeAdapter<R>? = null
}
