/*
 * Binds an author's list of pictures and videos to thumbnail rows and reports taps through
 * VideoClickListener. When the Girl is locked, the list shows at most six rows. Rows from
 * coinsPerHistory on show a blurred cover under a mask and send taps to onAuthorClick. Other rows
 * log a card-show event and route taps by type to the picture or video callback. appendVideos and
 * setGirl change the data and notify the RecyclerView to match.
 */
package lover.heart.date.sweet.sweetdate.view.chat

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.videochat.dateu.R
import java.util.ArrayList
import lover.heart.date.sweet.sweetdate.App
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.model.Video
import lover.heart.date.sweet.sweetdate.utils.BlurTransformation
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.AppConfigManager
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import org.json.JSONArray
import org.json.JSONObject

class VideoAdapter(data: ArrayList<Video>, girlData: Girl, val callback: VideoClickListener): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is the caller's list object itself, not a copy, so appendVideos also grows the caller's
     * list.
     */
    private val videos: ArrayList<Video> = data

    var girl: Girl = girlData
        /**
         * The setter is private, so outside changes go through setGirl, which also refreshes every
         * row.
         */
        private set

    override fun getItemCount(): Int {
        // When locked, 10 videos give 6 rows and 4 videos give 4. When unlocked, 10 give 10.
        return if (girl.locked) {
            if (videos.size > 6) {
                6
            } else {
                videos.size
            }
        } else {
            videos.size
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VideoViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The bound row comes from holder.adapterPosition, not from position.
        val index = holder.adapterPosition
        val video = videos[index]
        val viewHolder = holder as VideoViewHolder
        // Locked rows at or past coinsPerHistory get the mask and a blurred cover, and both taps
        // go to the author instead of opening the item. These rows are not reported as shown.
        if (girl.locked && index >= AppConfigManager.instance.coinsPerHistory) {
            // The mask and lock icon are set here and cleared in the other branch, since holders
            // are reused between locked and open rows.
            viewHolder.maskView.visibility = View.VISIBLE
            viewHolder.actionIcon.setImageResource(R.drawable.me_icon_locking)
            viewHolder.actionIcon.visibility = View.VISIBLE
            viewHolder.actionIcon.setOnClickListener {
                callback.onAuthorClick(girl.authorId)
            }
            viewHolder.thumbView.setOnClickListener {
                callback.onAuthorClick(girl.authorId)
            }
            GlideUtil.getRequests(viewHolder.thumbView).load(video.cover)
                .apply(RequestOptions.bitmapTransform(BlurTransformation(App.instance)))
                .into(viewHolder.thumbView)
        } else {
            // The event carries video_id, page_url "detail", card_type "video_card" and
            // author_name. It adds tag_name, as an array of tag names, only when the video has
            // tags. Any exception is printed and the row still binds.
            val params = JSONObject()
            try {
                params.put("video_id", video.id)
                params.put("page_url", "detail")
                val tagsArray = JSONArray()
                if (video.tagList != null && video.tagList.size > 0) {
                    for (i in 0 until video.tagList.size) {
                        tagsArray.put(video.tagList[i].name)
                    }
                    params.put("tag_name", tagsArray)
                }
                params.put("card_type", "video_card")
                params.put("author_name", video.author.username)
                UiLogReporter.instance.trackCardShow(params)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            viewHolder.maskView.visibility = View.GONE
            if (video.type == "picture") {
                viewHolder.actionIcon.visibility = View.GONE
                viewHolder.thumbView.setOnClickListener {
                    callback.onPictureClick(video)
                }
            } else if (video.type == "video") {
                // The play icon is set on every bind, so a holder that last showed the lock icon
                // gets it back.
                viewHolder.actionIcon.setImageResource(R.drawable.coin_play)
                viewHolder.actionIcon.setOnClickListener {
                    callback.onVideoClick(video)
                }
                viewHolder.thumbView.setOnClickListener {
                    callback.onVideoClick(video)
                }
                viewHolder.actionIcon.visibility = View.VISIBLE
            }
            // Loading without the blur transform replaces any blurred cover left in a reused
            // holder.
            GlideUtil.getRequests(viewHolder.thumbView).load(video.cover).into(viewHolder.thumbView)
        }
    }

    fun appendVideos(t: ArrayList<Video>) {
        // start is read before addAll, so it is the index of the first new item: 4 existing plus 3
        // new gives notifyItemRangeInserted(4, 3).
        val start = videos.size
        videos.addAll(t)
        notifyItemRangeInserted(start, t.size)
    }

    fun setGirl(girl: Girl) {
        this.girl = girl
        // Every row is rebound because the lock state changes both the row count and how each row
        // is drawn.
        notifyDataSetChanged()
    }

    interface VideoClickListener {
        fun onPictureClick(video: Video)
        fun onVideoClick(video: Video)
        fun onAuthorClick(id: Int)
    }
}
