/*
 * Shows a list of AddCoinModel rows in a RecyclerView, where each row's type picks its look: type
 * 1 is a section title, and types 2, 3 and 4 are coin offers with different icons. Tapping an
 * offer passes its model to the OnCoinAddListener and then reports a click event with pageUrl
 * through UiLogReporter. The adapter works on the caller's list directly, and removeLastItem edits
 * that list and refreshes the whole view.
 */
package lover.heart.date.sweet.sweetdate.coin

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.videochat.dateu.R
import lover.heart.date.sweet.sweetdate.model.AddCoinModel
import lover.heart.date.sweet.sweetdate.utils.log.PropertyKeys
import lover.heart.date.sweet.sweetdate.utils.log.UiLogReporter
import org.json.JSONObject

/**
 * layoutStyle 1 selects the large item_coin row, and any other value selects item_coin_small.
 */
class CoinAdapter(private val layoutStyle:Int, val list:ArrayList<AddCoinModel>, val callback : OnCoinAddListener, val pageUrl:String) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Implemented by the host to act on the offer the user picked.
     */
    interface OnCoinAddListener {
        fun onCoinAdded(model: AddCoinModel)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> SelectionViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_coin_selection, parent, false)
            )
            2, 3, 4 -> CoinViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    if (layoutStyle == 1) R.layout.item_coin else R.layout.item_coin_small, parent, false
                )
            )
            else -> CoinViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    if (layoutStyle == 1) R.layout.item_coin else R.layout.item_coin_small, parent, false
                )
            )
        }
    }

    // Drops the last item and, if the new last item is a section title (type 1), that one too
    fun removeLastItem() {
        val lastIndex = list.size - 1
        if (lastIndex >= 0) {
            list.removeAt(lastIndex)
            val count = list.size
            // After the removal, the new last item sits at lastIndex - 1. For example, [title,
            // coin, title, coin] loses the last coin, finds the title at index 2 and removes it
            // too, leaving [title, coin].
            if (count > 0 && list[lastIndex - 1].type == 1) {
                list.removeAt(lastIndex-1)
            }
            // Up to two items may have gone, so the whole list is redrawn.
            notifyDataSetChanged()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return list[position].type
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (getItemViewType(position)) {
            1 -> {
                val selectionViewHolder = holder as SelectionViewHolder
                selectionViewHolder.titleView.text = list[position].title
            }
            2, 3, 4 -> {
                val coinViewHolder = holder as CoinViewHolder
                coinViewHolder.nameView.text = list[position].title
                coinViewHolder.buyView.text = list[position].btn
                // One JSON object is made per bind and reused by every tap on this row, so repeat
                // taps overwrite the same keys.
                val json = JSONObject()

                when (getItemViewType(position)) {
                    2 -> {
                        coinViewHolder.iconView.setImageResource(R.drawable.coins)
                        // The listener reads list[position] at tap time, using the position
                        // captured at bind time.
                        holder.itemView.setOnClickListener {
                            // The callback runs before tracking, so a failure while building or
                            // sending the event does not stop the callback.
                            callback.onCoinAdded(list[position])
                            try {
                                json.put(PropertyKeys.clickElementKey, "BUTTON")
                                json.put(PropertyKeys.clickNameKey, list[position].title)
                                json.put(PropertyKeys.clickActionKey, "ADD")
                                json.put("page_url", pageUrl)
                                UiLogReporter.instance.trackClick(json)
                            }catch (e:Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    3 -> {
                        // Type 3 differs from type 2 only in its icon.
                        coinViewHolder.iconView.setImageResource(R.drawable.coin_icon_zan)
                        holder.itemView.setOnClickListener {
                            callback.onCoinAdded(list[position])
                            try {
                                json.put(PropertyKeys.clickElementKey, "BUTTON")
                                json.put(PropertyKeys.clickNameKey, list[position].title)
                                json.put(PropertyKeys.clickActionKey, "ADD")
                                json.put("page_url", pageUrl)
                                UiLogReporter.instance.trackClick(json)
                            }catch (e:Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    4 -> {
                        // Type 4 likewise changes only the icon.
                        coinViewHolder.iconView.setImageResource(R.drawable.coin_icon_video)
                        holder.itemView.setOnClickListener {
                            callback.onCoinAdded(list[position])
                            try {
                                json.put(PropertyKeys.clickElementKey, "BUTTON")
                                json.put(PropertyKeys.clickNameKey, list[position].title)
                                json.put(PropertyKeys.clickActionKey, "ADD")
                                json.put("page_url", pageUrl)
                                UiLogReporter.instance.trackClick(json)
                            }catch (e:Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

            }
        }
    }
}
