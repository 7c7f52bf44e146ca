/*
 * Shows a chat conversation in a RecyclerView from one in-memory list of ChatItem entries. Callers
 * fill the list through setMessages, addMessage, prependHistory or appendLatest, and each of these
 * sends the matching notify call. getItemViewType picks one of three row layouts for each entry.
 * onBindViewHolder then reads the entry's JSON content into a ChatContentModel and shows text, an
 * image or a video cover. Taps on avatars, images and videos go to the OnItemClickListener given
 * at construction, and updateAuthorAvatar redraws every row.
 */
package lover.heart.date.sweet.sweetdate.view.chat

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.umeng.analytics.MobclickAgent
import com.videochat.dateu.R
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.model.ChatContentModel
import lover.heart.date.sweet.sweetdate.model.ChatItem
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.ImagePool
import lover.heart.date.sweet.sweetdate.utils.VideoCacheManager
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * authorId decides which side a message is drawn on, and it must be numeric because binding an
 * author message converts it with toInt.
 */
class ChatAdapter(
    private val authorId: String,
    private var authorAvatar: String,
    val listener: OnItemClickListener
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The only backing list: an index in it is the adapter position of that row.
     */
    private val messages = ArrayList<ChatItem>()
    override fun getItemCount(): Int {
        return messages.size
    }

    /**
     * The view type maps to a layout: 1 is a right-side message, 2 is a left-side message and 3 is
     * a timestamp row; an unknown type falls back to the right-side message layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg, parent, false)
                return MessageViewHolder(view)
            }
            2 -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg_left, parent, false)
                return MessageViewHolder(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_timeline, parent, false)
                return TimelineViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_msg, parent, false)
                return MessageViewHolder(view)
            }
        }
    }

    /**
     * The new item takes index size - 1, so with 5 items it lands at 4 after the add, and only
     * that position is announced.
     */
    fun addMessage(msg: ChatItem) {
        messages.add(msg)
        notifyItemInserted(messages.size - 1)
    }

    /**
     * History goes to the front in its own order and existing rows shift down, so 3 history items
     * over 10 rows fill positions 0 to 2 and the old first row moves to 3.
     */
    fun prependHistory(historyList: ArrayList<ChatItem>) {
        messages.addAll(0, historyList)
        notifyItemRangeInserted(0, historyList.size)
    }

    fun appendLatest(latestList: List<ChatItem>) {
        // The size is taken before addAll so the announced range starts at the first new item:
        // with 4 rows and 2 new ones, the range is (4, 2).
        val lastPosition = messages.size
        messages.addAll(latestList)
        notifyItemRangeInserted(lastPosition, latestList.size)
    }

    fun updateAuthorAvatar(girlInfo: Girl) {
        // A null avatar throws here; the full refresh rebinds every author row so its icon reloads
        // with the new URL.
        authorAvatar = girlInfo.avatar!!
        notifyDataSetChanged()
    }


    // 3: timeline entry, 2: message from the author, 1: any other message
    override fun getItemViewType(position: Int): Int {
        // The timeline check comes first, so a timeline entry is type 3 even when fromId equals
        // authorId.
        if (messages[position].msgType == "timeline") {
            return 3
        } else if (messages[position].fromId == authorId) {
            return 2
        }
        return 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is read at the holder's adapter position while the view type comes from the
        // position argument.
        val item = messages[holder.getAdapterPosition()]
        when (getItemViewType(position)) {
            1, 2 -> {
                (holder as MessageViewHolder).also {
                    // Author rows get the author avatar and a tap handler; other rows get the
                    // default icon and the no-op handler, which replaces any author handler left
                    // on a recycled holder.
                    if (item.fromId == authorId) {
                        val authorAvatarUrl = ImagePool.getInstance().getOrCacheUrl(authorId.toInt(), authorAvatar)
                        loadAuthorAvatar(holder, authorAvatarUrl, it)
                        it.icon.setOnClickListener { view ->
                            listener.onAvatarClick(item)
                        }
                    } else {
                        loadDefaultAvatar(holder, it)
                        it.icon.setOnClickListener(Companion.NoOpClickListener)
                    }
                    // Empty content gives an empty model without parsing; a parse failure is
                    // logged, reported to analytics and also gives an empty model, so the row
                    // still binds.
                    val model = try {
                        if (item.content.isNotEmpty()) {
                            AppConfigManager.instance.gson.fromJson(
                                item.content,
                                ChatContentModel::class.java
                            )
                        } else {
                            ChatContentModel()
                        }
                    } catch (e: Exception) {
                        Log.e("msg_error",item.content,e)
                        MobclickAgent.reportError(App.instance, "chat msg:" + item.content)
                        ChatContentModel()
                    }
                    // Each branch sets the visibility of all three views because the holder may
                    // have shown another type. Any other msgType leaves the views as last bound.
                    // Taps set by an earlier video or image bind of this holder are cleared first.
                    holder.itemView.setOnClickListener(null)
                    it.image.setOnClickListener(null)
                    it.image.isClickable = false
                    when (item.msgType) {
                        "text" -> {
                            // Only the text branch trims the message before showing it.
                            val content = model.text?.trim()
                            it.msgText.text = "" + content
                            it.msgText.visibility = View.VISIBLE
                            it.playIcon.visibility = View.GONE
                            it.image.visibility = View.GONE
                        }
                        "like" -> {
                            it.msgText.text = "" + model.text
                            it.msgText.visibility = View.VISIBLE
                            it.playIcon.visibility = View.GONE
                            it.image.visibility = View.GONE
                        }
                        "video" -> {
                            it.image.visibility = View.VISIBLE
                            it.playIcon.visibility = View.VISIBLE
                            it.msgText.visibility = View.GONE
                            // The video cover is requested at 130 dp square, so every cover loads
                            // at the same size.
                            GlideUtil.getRequests(holder.itemView)
                                .load(model.cover)
                                .override(
                                    AutoSizeUtils.dp2px(
                                        App.instance,
                                        130f
                                    ),
                                    AutoSizeUtils.dp2px(
                                        App.instance,
                                        130f
                                    )
                                )
                                .transition(DrawableTransitionOptions.withCrossFade())
                                .into(it.image)
                            // For video the whole row opens the player, while for image only the
                            // image view takes the tap.
                            holder.itemView.setOnClickListener { view ->
                                listener.onVideoClick(item)
                            }
                            // The callback writes the ready play URL into this bind's model, which
                            // is parsed anew on every bind.
                            VideoCacheManager.getInstance().loadVideoUrl(
                                App.instance,
                                model.playUrl,
                                model.link,
                                null,
                                PlayUrlCallback(model)
                            )
                        }
                        "image" -> {
                            it.image.visibility = View.VISIBLE
                            it.msgText.visibility = View.GONE
                            it.playIcon.visibility = View.GONE
                            GlideUtil.getRequests(holder.itemView)
                                .load(model.imageUrl)
                                .transition(
                                    DrawableTransitionOptions.withCrossFade()
                                )
                                .into(it.image)
                            // The tap handler set here is cleared at the start of the next bind of
                            // this holder.
                            it.image.setOnClickListener { view ->
                                listener.onImageClick(item)
                            }
                        }
                    }
                }
            }
            3 -> {
                (holder as TimelineViewHolder).also {
                    val simpleDateFormat =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
                    // The timeline content is an epoch-millisecond number stored as a string.
                    val date = simpleDateFormat.format(java.lang.Long.valueOf(item.content))

                    val calendar = Calendar.getInstance()
                    // This builds local midnight of the current day from the calendar's year,
                    // month (made 1-based) and day.
                    val format =
                        SimpleDateFormat("yyyy-MM-dd-hh:mm:ss").parse("${calendar.get(Calendar.YEAR)}-${calendar.get(Calendar.MONTH) + 1}-${calendar.get(Calendar.DATE)}-00:00:00")
                    // For entries from today or later, subSequence(11) drops the "yyyy-MM-dd "
                    // prefix (10 date characters plus the space) and leaves HH:mm:ss; older
                    // entries show the full date and time.
                    if (java.lang.Long.valueOf(item.content) >= format.time) {
                        it.timeline.text = date.subSequence(11, date.length)
                    } else {
                        it.timeline.text = date
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole list and redraws every row, unlike the range inserts above.
     */
    fun setMessages(itemList: List<ChatItem>) {
        messages.clear()
        messages.addAll(itemList)
        notifyDataSetChanged()
    }

    private fun loadAuthorAvatar(holder: MessageViewHolder, authorAvatarUrl: String, it: MessageViewHolder) {
        // Loads the author avatar as a 40 dp circle and keeps the fetched source data in the disk
        // cache; callers pass the same holder as both holder and it.
        GlideUtil.getRequests(holder.itemView)
            .load(authorAvatarUrl)
            .skipMemoryCache(false)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .transition(DrawableTransitionOptions.withCrossFade())
            .override(
                AutoSizeUtils.dp2px(
                    App.instance,
                    40f
                ),
                AutoSizeUtils.dp2px(App.instance, 40f)
            )
            .transform(CircleCrop())
            .into(it.icon)
    }

    private fun loadDefaultAvatar(holder: MessageViewHolder, it: MessageViewHolder) {
        // The default icon uses the same 40 dp size and circle crop, so both kinds of avatar line
        // up.
        GlideUtil.getRequests(holder.itemView)
            .load(R.drawable.default_icon)
            .transition(DrawableTransitionOptions.withCrossFade())
            .skipMemoryCache(false)
            .override(
                AutoSizeUtils.dp2px(
                    App.instance,
                    40f
                ),
                AutoSizeUtils.dp2px(App.instance, 40f)
            )
            .transform(CircleCrop())
            .into(it.icon)
    }

    /**
     * Each callback gets the ChatItem of the tapped row.
     */
    interface OnItemClickListener {
        fun onImageClick(item: ChatItem)
        fun onVideoClick(item: ChatItem)
        fun onAvatarClick(item: ChatItem)
    }

    /**
     * Stores the URL that VideoCacheManager reports; a null URL throws at the !!.
     */
    private class PlayUrlCallback(val model: ChatContentModel) : VideoCacheManager.UrlCallback {
        override fun onPlayUrlReady(playUrl: String?) {
            model.playUrl = playUrl!!
        }
    }

    companion object {
        /**
         * One shared listener that ignores taps, set on non-author avatars.
         */
        object NoOpClickListener : View.OnClickListener {
            override fun onClick(v: View?) {
            }

        }
    }


}
