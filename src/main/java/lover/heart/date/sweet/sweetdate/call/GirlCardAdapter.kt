/*
 * Binds a growing list of Girl records to cards inflated from item_hunt_girl. Each card loads the
 * avatar twice, once as a cross-faded cover and once as a circle-cropped icon, and shows the
 * nickname and an age while hiding the like and pass labels. A tap on the cover or the icon first
 * reports a click event to UiLogReporter and then hands the girl to OnGirlClickListener. The list
 * grows only through addGirls, which notifies the exact inserted range. The holder exposes
 * showLike, showPass and hideActions for code that drives swipe feedback.
 */
package lover.heart.date.sweet.sweetdate.call

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.model.Girl
import lover.heart.date.sweet.sweetdate.utils.GlideUtil
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import lover.heart.date.sweet.sweetdate.view.AutoScrollRecyclerView
import lover.heart.date.sweet.sweetdate.view.NoLoadVideo
import org.json.JSONObject
import kotlin.random.Random

/**
 * The list passed in is the adapter's backing store, and addGirls appends to that same list in
 * place.
 */
class GirlCardAdapter(
    private val girls: ArrayList<Girl>,
    val listener: OnGirlClickListener
) : RecyclerView.Adapter<GirlCardAdapter.CardViewHolder>() {
    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        val girl = girls[position]
        holder.apply {
            // Both labels start fully transparent on every bind, because a recycled holder may
            // still carry the alpha that showLike or showPass set.
            likeButton.alpha = 0f
            passButton.alpha = 0f

            GlideUtil.getRequests(avatarImage)
                .load(girl.avatar)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(avatarImage)

            GlideUtil.getRequests(iconImage)
                .load(girl.avatar)
                .transform(CircleCrop())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(iconImage)
            nameText.text = girl.nickname

            // The upper bound of nextInt is exclusive, so the age falls in 21..30. The age is
            // written back into the Girl, so rebinding the same position replaces the age that
            // other screens read from that object.
            val age = Random.nextInt(21, 31)
            girl.age = age
            ageText.text = "${girl.age}"
            statusText.visibility = View.GONE

            // Logging sits inside try, so a JSON failure is only printed and the listener still
            // receives the girl.
            coverClick.setOnClickListener {
                val obj = JSONObject()
                try {
                    obj.put(PropertyKeys.clickElementKey, "CARD")
                    obj.put(PropertyKeys.clickNameKey, "video_player")
                    obj.put(PropertyKeys.clickActionKey, "REDIRECT")
                    obj.put("page_url", "video_call")
                    obj.put("author_id", girl.authorId)
                    UiLogReporter
                        .instance
                        .trackClick(obj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                listener.onGirlClick(girl)
            }

            // An icon tap logs the element AVATOR without a click-name key and then takes the same
            // route as a cover tap.
            iconImage.setOnClickListener {

                val obj = JSONObject()
                try {
                    obj.put(PropertyKeys.clickElementKey, "AVATOR")
                    obj.put(PropertyKeys.clickActionKey, "REDIRECT")
                    obj.put("page_url", "video_call")
                    obj.put("author_id", girl.authorId)
                    UiLogReporter
                        .instance
                        .trackClick(obj)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                listener.onGirlClick(girl)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {
        return CardViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_hunt_girl,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return girls.size
    }

    /**
     * start is read before addAll, so the notified range begins at the old size. For example, 10
     * existing items plus 5 new ones notify positions 10..14, and an empty list notifies a
     * zero-length range.
     */
    fun addGirls(list: List<Girl>) {
        val start = girls.size
        girls.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    inner class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val avatarImage: ImageView
        val coverClick: View
        val likeButton: AppCompatTextView
        val passButton: AppCompatTextView
        val iconImage: ImageView
        val authorPhotos: AutoScrollRecyclerView
        val nameText: AppCompatTextView
        val ageText: AppCompatTextView
        val videoPlayer: NoLoadVideo
        val statusText: AppCompatTextView
        val heart: LottieAnimationView
        val thumbConnect: ImageView
        val videoCover: AppCompatImageView
        val connecting: LottieAnimationView

        /**
         * Each of the fourteen lookups is asserted non-null with !!, so the layout must contain
         * every id or holder creation throws.
         */
        init {
            heart = itemView.findViewById(R.id.heart)!!
            avatarImage = itemView.findViewById(R.id.thumb)!!
            thumbConnect = itemView.findViewById(R.id.connect)!!
            coverClick = itemView.findViewById(R.id.author_cover_click)!!
            likeButton = itemView.findViewById(R.id.like)!!
            passButton = itemView.findViewById(R.id.pass)!!
            iconImage = itemView.findViewById(R.id.icon)!!
            authorPhotos = itemView.findViewById(R.id.author_img)!!
            nameText = itemView.findViewById(R.id.author)!!
            ageText = itemView.findViewById(R.id.age)!!
            videoPlayer = itemView.findViewById(R.id.author_player)!!
            videoCover = itemView.findViewById(R.id.author_player_cover)!!
            statusText = itemView.findViewById(R.id.author_status)!!
            connecting = itemView.findViewById(R.id.connecting)!!
        }

        fun hideActions(alpha: Float) {
            likeButton.visibility = View.GONE
            passButton.visibility = View.GONE
        }

        fun showLike(alpha: Float) {

            passButton.visibility = View.GONE
            likeButton.visibility = View.VISIBLE
            likeButton.alpha = alpha
        }

        /**
         * Unlike showLike, this uses the absolute value of alpha, so a negative amount such as
         * -0.4 gives the pass label an alpha of 0.4.
         */
        fun showPass(alpha: Float) {
            likeButton.visibility = View.GONE
            passButton.visibility = View.VISIBLE
            passButton.alpha = Math.abs(alpha)
        }
    }

    interface OnGirlClickListener {
        fun onGirlClick(girl: Girl)
    }
}
