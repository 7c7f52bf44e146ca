/*
 * Binds each Girl of the list to an item_history row. Each row shows a round, cross-faded avatar
 * loaded through GlideUtil and the nickname, and its taps pass the girl to an optional listener. A
 * tap on the row or on its time text goes to onItemClick, the message icon goes to onChatClick and
 * the video-call icon goes to onVideoCallClick. With a null listener every tap does nothing.
 */
package lover.heart.date.sweet.sweetdate.call

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.GlideUtil

/**
 * [RecyclerView.Adapter] that shows the girls of the call history.
 */
class GirlHistoryAdapter(
        private val girls: ArrayList<Girl>,
        private val listener: GirlHistoryFragment.ItemListener?
) : RecyclerView.Adapter<GirlHistoryAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_history, parent, false)
        return ViewHolder(view)
    }

    /**
     * Runs for each visible position. Every click listener is set again on each bind, so a
     * recycled holder reports the girl at its current position. The status icon is hidden on every
     * row.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val girl = girls[position]

        GlideUtil.getRequests(holder.iconView)
            .load(girl.avatar)
            .transition(
                DrawableTransitionOptions
                    .withCrossFade()
            )
            .transform(
                CircleCrop()
            )
            .into(holder.iconView)
        holder.nameView.text = girl.nickname
        holder.statusView.visibility = View.GONE
        // The time text and the whole row both go to the same onItemClick, so either tap has the
        // same effect.
        holder.timeView.setOnClickListener { listener?.onItemClick(girl) }
        holder.itemView.setOnClickListener {
            listener?.onItemClick(
                    girl
            )
        }
        holder.msgIconView.setOnClickListener {
            listener?.onChatClick(girl)
        }
        holder.videoCallIconView.setOnClickListener {
            listener?.onVideoCallClick(girl)
        }
    }

    override fun getItemCount(): Int = girls.size

    /**
     * Looks up the child views once for each holder. Each !! throws when the holder is created if
     * item_history lacks that id.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: ImageView = itemView.findViewById(R.id.icon)!!
        val msgIconView: ImageView = itemView.findViewById(R.id.msg_icon)!!

        val videoCallIconView: ImageView = itemView.findViewById(R.id.video_call_icon)!!

        val statusView: ImageView = itemView.findViewById(R.id.status)!!
        val nameView: AppCompatTextView = itemView.findViewById(R.id.name)!!
        private val msgView: AppCompatTextView = itemView.findViewById(R.id.msg)!!

        val timeView: AppCompatTextView = itemView.findViewById(R.id.time)!!
    }
}
